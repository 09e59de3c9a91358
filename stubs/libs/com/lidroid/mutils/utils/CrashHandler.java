// Stand-in for mutils' CrashHandler: an uncaught-exception handler that logs the crash and then hands
// it on to the handler that was installed before it.
package com.lidroid.mutils.utils;

import android.content.Context;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** Installs the handler once; later calls only refresh the context. */
	public synchronized void init(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String app = context == null ? "" : context.getPackageName() + " ";
		android.util.Log.e("CrashHandler", app + "crashed in thread " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
