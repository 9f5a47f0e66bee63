/*
 * Payment details parsed from a JSON response string, on top of what BaseRequest reads from the
 * same string. The fields go out two ways: as parameter maps, where toParams and toRequestParams
 * both add them through addFields, and into an Android Bundle through fillBundle. Absent keys
 * leave fields null or 0, and a badly typed value ends parsing there, keeping the fields read
 * before it.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentInfo extends BaseRequest {
	private long amount;
	private int channelId;
	private String currencyCode, customerId, paymentId, paymentStatusCode, paymentStatusDate, virtualCurrencyAmount;

	public PaymentInfo(String rawString) {
		super(rawString);
		try {
			JSONObject jsonObject = new JSONObject(rawString);
			if (jsonObject.has("amount")) this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("channelId")) this.channelId = jsonObject.getInt("channelId");
			if (jsonObject.has("currencyCode")) this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("customerId")) this.customerId = jsonObject.getString("customerId");
			if (jsonObject.has("paymentId")) this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("paymentStatusCode")) this.paymentStatusCode = jsonObject.getString("paymentStatusCode");
			if (jsonObject.has("paymentStatusDate")) this.paymentStatusDate = jsonObject.getString("paymentStatusDate");
			if (jsonObject.has("virtualCurrencyAmount")) this.virtualCurrencyAmount = jsonObject.getString("virtualCurrencyAmount");
		}
		catch (final Exception ignore) {}
	}

	/**
	 * Adds only non-empty strings and a positive channelId, but always puts amount, as "0" when it
	 * was absent.
	 */
	private void addFields(final HashMap<String, String> params) {
		if (params != null) {
			if (!TextUtils.isEmpty(this.paymentId)) params.put("paymentId", this.paymentId);
			if (!TextUtils.isEmpty(this.currencyCode)) params.put("currencyCode", this.currencyCode);
			params.put("amount", "" + this.amount);
			if (this.channelId > 0) params.put("channelId", "" + this.channelId);
			if (!TextUtils.isEmpty(this.paymentStatusCode)) params.put("paymentStatusCode", this.paymentStatusCode);
			if (!TextUtils.isEmpty(this.paymentStatusDate)) params.put("paymentStatusDate", this.paymentStatusDate);
			if (!TextUtils.isEmpty(this.virtualCurrencyAmount)) params.put("virtualCurrencyAmount", this.virtualCurrencyAmount);
			if (!TextUtils.isEmpty(this.customerId)) params.put("customerId", this.customerId);
		}
	}

	@Override
	public final HashMap<String, String> toParams() {
		try {
			final HashMap<String, String> params = super.toParams();
			addFields(params);
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		// Null when the parent's map building throws, so callers must handle a null map.
		return null;
	}

	/**
	 * Copies non-empty fields into b, always writes amount, writes channelId only when positive,
	 * and leaves out paymentStatusCode.
	 */
	public final void fillBundle(final Bundle b) {
		if (b != null) {
			b.putLong("amount", this.amount);
			if (this.channelId > 0) b.putInt("channelId", this.channelId);
			if (!TextUtils.isEmpty(this.currencyCode)) b.putString("currencyCode", this.currencyCode);
			if (!TextUtils.isEmpty(this.customerId)) b.putString("customerId", this.customerId);
			if (!TextUtils.isEmpty(this.paymentId)) b.putString("paymentId", this.paymentId);
			if (!TextUtils.isEmpty(this.paymentStatusDate)) b.putString("paymentStatusDate", this.paymentStatusDate);
			// Stored as a double, so "12.5" becomes 12.5; a non-numeric string throws
			// NumberFormatException out of fillBundle.
			if (!TextUtils.isEmpty(this.virtualCurrencyAmount)) b.putDouble("virtualCurrencyAmount", Double.parseDouble(this.virtualCurrencyAmount));
		}
	}

	@Override
	public final HashMap<String, String> toRequestParams() {
		try {
			// Same fields as toParams, added to the parent's request map instead of its plain map.
			final HashMap<String, String> params = super.toRequestParams();
			addFields(params);
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public final long getAmount() {
		return this.amount;
	}

	public final String getCurrencyCode() {
		return this.currencyCode;
	}

	public final String getPaymentStatusCode() {
		return this.paymentStatusCode;
	}
}
