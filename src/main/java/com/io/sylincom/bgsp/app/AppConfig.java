package com.io.sylincom.bgsp.app;

import com.io.sylincom.bgsp.app.utils.SpUtil;

/**
 * The session: imei and token in memory, optionally saved through SpUtil for the next start.
 */
public class AppConfig {

    private static AppConfig sInstance;
    private String mImei = "";
    private String mToken = "";
    private boolean mLaunched;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    public String getmImei() {
        return mImei;
    }

    public String getmToken() {
        return mToken;
    }

    /**
     * Keeps imei and token; with save true they are also stored under "imei" and "token".
     */
    public void setImeiAndTokenInfo(String imei, String token, boolean save) {
        mImei = imei == null ? "" : imei;
        mToken = token == null ? "" : token;
        if (save) {
            SpUtil.getInstance().setStringValue(SpUtil.IMEI, mImei);
            SpUtil.getInstance().setStringValue(SpUtil.TOKEN, mToken);
        }
    }

    /**
     * Forgets the session in memory and in SpUtil, so the next start routes to login.
     */
    public void clearLoginInfo() {
        mImei = "";
        mToken = "";
        SpUtil.getInstance().removeValue(SpUtil.IMEI, SpUtil.TOKEN);
    }

    public void setLaunched(boolean launched) {
        mLaunched = launched;
    }
}
