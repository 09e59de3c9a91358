package com.io.sylincom.bgsp.app.bean;

import java.util.List;

/**
 * Reply of getHisGpsMin: the points of the bike's track in the asked time span.
 */
public class HisGpsBean {
    private List<DataBean> data;

    public static class DataBean {
    }
}
