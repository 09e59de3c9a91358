package com.io.sylincom.bgsp.app.bean;

/**
 * Plain reply of the platform: code ("0" done), msg and, for a registration, status ("200" done).
 */
public class BaseBean {
    private String code;
    private String status;

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
