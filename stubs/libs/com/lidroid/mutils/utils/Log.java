// Stand-in for mutils' Log: i() writes to android.util.Log, mem() logs the heap in use.
package com.lidroid.mutils.utils;

public class Log {
	private static final String TAG = "MUtils";

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void mem() {
		Runtime rt = Runtime.getRuntime();
		long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
		android.util.Log.i(TAG, "memory in use " + used + " KB of " + rt.maxMemory() / 1024 + " KB");
	}
}
