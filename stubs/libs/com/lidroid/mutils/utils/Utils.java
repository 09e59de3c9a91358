// Stand-in for mutils' Utils: isNetworkConnected() asks ConnectivityManager of the Application handed
// to MUtils.
package com.lidroid.mutils.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.mutils.MUtils;

public class Utils {
	private static final Utils UTILS = new Utils();

	public static Utils getUtils() {
		return UTILS;
	}

	public boolean isNetworkConnected() {
		Application app = MUtils.getMUtils().getApplication();
		if (app == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
