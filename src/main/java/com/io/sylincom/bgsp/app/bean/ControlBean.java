package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of cmdDown: the bike's state and position after the command.
 */
public class ControlBean {
    private String code;
    private String msg;
    private DataBean data;
    private GpsBean gps;

    public DataBean getData() {
        return data;
    }

    public GpsBean getGps() {
        return gps;
    }

    public static class DataBean {
        private String status;
        private String chargeallow;
        private String temperature;
        private String electricQuantity;
        private String lastupdatetime;
    }

    public static class GpsBean {
        private String lat;
        private String longitude;
    }
}
