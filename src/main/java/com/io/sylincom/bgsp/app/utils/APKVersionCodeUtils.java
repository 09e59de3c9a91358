/*
 * Both getters read this app's own PackageInfo through info(); if the lookup fails they return 0
 * and "" instead of throwing.
 */
package com.io.sylincom.bgsp.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version code and name from the manifest.
 */
public class APKVersionCodeUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo info(Context context) {
        try {
            // Flags 0 are enough here, because only versionCode and versionName are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
