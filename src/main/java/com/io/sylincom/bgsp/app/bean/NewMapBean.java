/*
 * Holds the bike's current position as latitude and longitude strings inside a nested gps object,
 * so readers must parse them to numbers.
 */
package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of getNowGps: the bike's position (WGS-84).
 */
public class NewMapBean {
    private GpsBean gps;

    public GpsBean getGps() {
        return gps;
    }

    public static class GpsBean {
        private String lat;
        private String longitude;

        public String getLat() {
            return lat;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
