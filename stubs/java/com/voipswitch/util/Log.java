// Stand-in for the maker's SDK logger com.voipswitch.util.Log: forwards to android.util.Log.
package com.voipswitch.util;

public final class Log {
	private static final String TAG = "Dialer";

	private Log() {
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable t) {
		android.util.Log.d(TAG, msg, t);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(Throwable t) {
		android.util.Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String msg, Throwable t) {
		android.util.Log.e(TAG, msg, t);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable t) {
		android.util.Log.w(TAG, msg, t);
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
