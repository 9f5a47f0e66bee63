package com.jalbenex.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Locale;

/** Amounts (in cents) and points as shown, the SIM's operator, toasts and remembered input. */
public final class AmountFormatter {
	public static String formatAmount(long cents) {
		return String.format(Locale.US, "%.2f", cents / 100.0);
	}

	public static String formatPoints(long points) {
		return String.format(Locale.US, "%,d", points);
	}

	/** The SIM operator's MCC and MNC, sent as the carrier code. */
	public static String getCarrierCode(Context context) {
		return telephony(context).getSimOperator();
	}

	/** The MCC and MNC of the network in use. */
	public static String getNetworkOperator(Context context) {
		return telephony(context).getNetworkOperator();
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** The value stored under key in the preferences file, or "". */
	public static String readPreference(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreference(Context context, String value, String file, String key) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
