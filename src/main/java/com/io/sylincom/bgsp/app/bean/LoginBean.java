package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of tologin. The screens read the same keys straight from the JSON.
 */
public class LoginBean {
    private String code;
    private String msg;
    private String token;
    private String userId;
    private String imei;
    private String bluetooth;
    private String status;
    private boolean hasBindDevice;
}
