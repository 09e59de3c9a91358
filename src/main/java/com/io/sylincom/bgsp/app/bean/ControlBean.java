package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of cmdDown: the bike's state and position after the command.
 */
public class ControlBean {
    private DataBean data;
    private GpsBean gps;

    public DataBean getData() {
        return data;
    }

    public GpsBean getGps() {
        return gps;
    }

    public static class DataBean {
    }

    public static class GpsBean {
    }
}
