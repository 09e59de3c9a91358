package com.io.sylincom.bgsp.app.bean;

/**
 * Reply of getVersion: the newest app version and where to download it.
 */
public class ApkBean {
    private String code;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String appUrl;

    public String getCode() {
        return code;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
