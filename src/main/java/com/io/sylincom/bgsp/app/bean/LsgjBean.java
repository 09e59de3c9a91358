package com.io.sylincom.bgsp.app.bean;

import java.util.List;

/**
 * Reply of getAnalysisofHis: one entry per day the bike moved.
 */
public class LsgjBean {
    private String code;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /** yyyy-MM-dd */
        private String ridingDay;
        /** km */
        private String mileage;
        /** minutes */
        private String ridingTime;
    }
}
