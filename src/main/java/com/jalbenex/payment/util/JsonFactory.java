package com.jalbenex.payment.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the clientInfo sent with each payment: the device and its system. */
public final class JsonFactory {
	public static JSONObject create() {
		JSONObject json = new JSONObject();
		try {
			json.put("platform", "android");
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("deviceModel", Build.MODEL);
		} catch (JSONException ignore) {
		}
		return json;
	}
}
