/*
 * Single access point to one private SharedPreferences file, holding string and boolean values
 * under the key constants below. The instance is built lazily with double-checked locking. It
 * reads MyApplication.sInstance, so it can only be created after that static is set. Every write
 * goes through an Editor and apply(): the change is visible to this process at once, while the
 * disk write runs in the background. The multi-value setters batch all entries into one apply.
 * Getters return "" or false for missing keys.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.io.sylincom.bgsp.app.MyApplication;

import java.util.Iterator;
import java.util.Map;

public class SpUtil {

    /**
     * CONFIG is not the name of the preferences file; the constructor opens the file under its own
     * literal name.
     */
    public static final String CONFIG = "config";
    public static final String USER_ID = "userID";
    public static final String PHONE = "phone";
    public static final String TOKEN = "token";
    public static final String STATUS = "status";
    public static final String CHARGEALLOW = "chargeallow";
    public static final String IMEI = "imei";
    public static final String REGISTRATIONID = "registrationId";
    public static final String NICKNAME = "nickName";
    public static final String CARTYPE = "carType";
    public static final String PORTRAIT = "portrait";
    public static final String LOCATION_PROVINCE = "locationProvince";
    public static final String LOCATION_CITY = "locationCity";
    public static final String LOCATION_DISTRICT = "locationDistrict";
    public static final String LOCATION_LAT = "locationLat";
    public static final String LOCATION_LNG = "locationLng";
    public static final String BLUETOOTH = "bluetooth";
    public static final String HASBINDDEVICE = "hasBindDevice";
    public static final String HAS_SYSTEM_MSG = "hasSystemMsg";
    public static final String IM_LOGIN = "jimLogin";
    public static final String PUSH_LOGIN = "jpushLogin";


    private static SpUtil sInstance;
    private SharedPreferences mSharedPreferences;


    private SpUtil() {
        mSharedPreferences = MyApplication.sInstance.getSharedPreferences("jszx_user", Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }


    public void setStringValue(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringValue(String key) {
        // A missing key comes back as an empty string rather than null.
        return mSharedPreferences.getString(key, "");
    }

    public void setMultiStringValue(Map<String, String> map) {
        if (map == null || map.size() == 0) return;
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // Entries with an empty key or an empty value are skipped. For example, {phone: "",
            // token: "t"} writes only token, and this method can never blank out a stored value.
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                editor.putString(k, v);
            }
        }
        editor.apply();

    }

    public String[] getMultiStringValue(String... key) {
        // Returns null, not an empty array, when no keys are given.
        if (key == null || key.length == 0) return null;
        int k = key.length;
        String[] str = new String[k];
        for (int i = 0; i < k; i++) {
            String value = "";
            // The result stays index-aligned with the keys: an empty key yields "" in its slot.
            if (!TextUtils.isEmpty(key[i])) {
                value = mSharedPreferences.getString(key[i], "");
            }
            str[i] = value;
        }
        return str;
    }

    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanValue(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void setMultiBooleanValue(Map<String, Boolean> map) {
        if (map == null || map.size() == 0) return;
        Iterator<Map.Entry<String, Boolean>> iterator = map.entrySet().iterator();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            String k = entry.getKey();
            Boolean v = entry.getValue();
            // Unlike the string version, values are not checked here; only empty keys are skipped.
            if (!TextUtils.isEmpty(k)) {
                editor.putBoolean(k, v);
            }
        }
        editor.apply();
    }

    public boolean[] getMultiBooleanValue(String[] key) {
        // Same shape as getMultiStringValue: returns null when no keys are given, and false for
        // empty keys or missing values.
        if (key == null || key.length == 0) return null;
        int l = key.length;
        boolean[] b = new boolean[l];
        for (int i = 0; i < l; i++) {
            boolean bool = false;
            if (!TextUtils.isEmpty(key[i])) {
                bool = mSharedPreferences.getBoolean(key[i], false);
            }
            b[i] = bool;
        }
        return b;
    }


    public void clear() {
        // Removes every key in the file, including the user id, token and login flags.
        mSharedPreferences.edit().clear().apply();
    }

    public void removeValue(String... key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // With no keys, the editor is applied without changes.
        for (String k : key) {
            editor.remove(k);
        }
        editor.apply();
    }

}
