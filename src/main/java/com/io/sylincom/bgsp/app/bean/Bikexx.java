/*
 * Holds the reply of the bike lookup for a user: one nested UserBike with identity fields (id,
 * imei, no) and descriptive fields (model, manufacturer, color, batterType, voltage, emName,
 * emCardno). Every field is a string with a getter and setter pair, so numeric values such as
 * voltage arrive as text.
 */
package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of getBikeInfoByUserId: the user's bike under the key userBike.
 */
public class Bikexx {
    /**
     * Has no initializer, so it stays null until something fills it from the reply's userBike key;
     * readers must check before use.
     */
    private UserBike userBike;

    /**
     * Declared static, so it can be created on its own without an enclosing Bikexx instance.
     */
    public static class UserBike {
        private String id;
        private String imei;
        private String no;
        private String model;
        private String manufacturer;
        private String color;
        private String batterType;
        private String voltage;
        private String emName;
        private String emCardno;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getBatterType() {
            return batterType;
        }

        public void setBatterType(String batterType) {
            this.batterType = batterType;
        }

        public String getVoltage() {
            return voltage;
        }

        public void setVoltage(String voltage) {
            this.voltage = voltage;
        }

        public String getEmName() {
            return emName;
        }

        public void setEmName(String emName) {
            this.emName = emName;
        }

        public String getEmCardno() {
            return emCardno;
        }

        public void setEmCardno(String emCardno) {
            this.emCardno = emCardno;
        }
    }
}
