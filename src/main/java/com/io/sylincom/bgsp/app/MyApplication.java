/*
 * Sets up the process-wide application object. On start it stores itself in a static field, gives
 * itself to the network and utility helpers, and starts the JPush client. isWifiProxy first reads
 * the proxy from the JVM system properties. On API 23 and later it then asks the
 * ConnectivityManager for its default proxy, a check that needs sInstance to have been set by
 * onCreate.
 */
package com.io.sylincom.bgsp.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.utils.NetworkUtils;
import com.lidroid.mutils.MUtils;

public class MyApplication extends Application {

    public static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup so that isWifiProxy can reach the system service through it.
        sInstance = this;
        NetworkUtils.getNetworkUtils().setApplication(this);
        MUtils.getMUtils().setApplication(this);
        JPushInterface.init(this);
    }

    /**
     * True while the phone has an HTTP proxy set; the guarded network and Bluetooth actions then
     * return early, so traffic cannot be read through a proxy.
     */
    public static boolean isWifiProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
            return true;
        }
        // If onCreate has not run yet, or the device is below API 23, only the system properties
        // are checked.
        if (sInstance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
                ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
                return proxy != null && !TextUtils.isEmpty(proxy.getHost()) && proxy.getPort() > 0;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }
}
