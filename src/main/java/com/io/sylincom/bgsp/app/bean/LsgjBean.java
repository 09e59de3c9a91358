package com.io.sylincom.bgsp.app.bean;

import java.util.List;

/**
 * Reply of getAnalysisofHis: one entry per day the bike moved.
 */
public class LsgjBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
