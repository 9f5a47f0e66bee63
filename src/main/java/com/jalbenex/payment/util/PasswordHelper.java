package com.jalbenex.payment.util;

import android.net.Uri;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests and checks replies with the application's secret key: the signature is the
 * HMAC-SHA256 (hex) of the fields as "name=value" pairs sorted by name and joined with "&amp;".
 */
public final class PasswordHelper {
	public static String hashPassword(String password) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The params as a URL-encoded query, with the signature over data added. */
	public static String sign(Map data, Map params, String secretKey) throws Exception {
		Uri.Builder query = new Uri.Builder();
		for (Object entry : new TreeMap(params).entrySet()) {
			Map.Entry field = (Map.Entry) entry;
			query.appendQueryParameter(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
		}
		query.appendQueryParameter("signature", signature(data, secretKey));
		return query.build().getEncodedQuery();
	}

	public static boolean verifySignature(Map data, String secretKey, String signature) {
		try {
			return data != null && signature != null && signature.equalsIgnoreCase(signature(data, secretKey));
		} catch (Exception e) {
			return false;
		}
	}

	private static String signature(Map data, String secretKey) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Object entry : new TreeMap(data).entrySet()) {
			Map.Entry field = (Map.Entry) entry;
			text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
		return hex(mac.doFinal(text.toString().getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}
}
