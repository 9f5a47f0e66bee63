package com.jalbenex.payment.util;

import android.util.Log;

/** Debug output of the payment SDK, written only while enabled (the test key turns it on). */
public final class DebugLog {
	public static boolean enabled;

	public static void log(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
