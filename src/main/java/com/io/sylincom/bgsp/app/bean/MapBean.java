package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of appGetData: the state of the user's bike.
 */
public class MapBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 0 armed, 1-3 rideable, 4 power off */
        private String status;
        /** 1 charging allowed, 0 not */
        private String chargeallow;
        private String temperature;
        private String electricQuantity;
        /** yyyy-MM-dd HH:mm:ss */
        private String lastupdatetime;

        public String getStatus() {
            return status;
        }

        public String getChargeallow() {
            return chargeallow;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getElectricQuantity() {
            return electricQuantity;
        }

        public String getLastupdatetime() {
            return lastupdatetime;
        }
    }
}
