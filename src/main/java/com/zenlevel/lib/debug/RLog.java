package com.zenlevel.lib.debug;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument forms log under a fixed tag.
 */
public class RLog {
	public static final String TAG = "ZenLevel";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}
}
