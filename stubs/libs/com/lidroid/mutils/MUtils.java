// Stand-in for the mutils helper library's entry point: a main-thread Handler and the Application
// that MyApplication hands over (Utils reads the network state through it).
package com.lidroid.mutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class MUtils {
	private static final MUtils M_UTILS = new MUtils();
	private Handler handler;
	private Application application;

	public static MUtils getMUtils() {
		return M_UTILS;
	}

	/** A Handler on the main looper: posted work runs on the UI thread. */
	public synchronized Handler getHandler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}
}
