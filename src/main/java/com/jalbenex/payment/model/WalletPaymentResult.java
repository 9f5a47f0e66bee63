/*
 * Parses a wallet payment JSON reply into fields, then writes them back out as string maps for
 * requests or into an Android Bundle. The constructor passes the raw string to the base class and
 * reads each known key only if present. Any parse failure is swallowed, leaving fields at null or
 * zero. Both map builders start from the base class map and add this class's fields through one
 * shared helper.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class WalletPaymentResult extends BaseRequest {
	private long amount;
	private PaidWallet wallet;
	private String currencyCode, customerId, paymentId, paymentStatusCode, paymentStatusDate, username;

	/**
	 * For example, {"amount":500} gives amount 500 with every string field and the wallet left
	 * null.
	 */
	public WalletPaymentResult(final String rawString) {
		super(rawString);
		try {
			final JSONObject jsonObject = new JSONObject(rawString);
			if (jsonObject.has("paymentId")) this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("amount")) this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("currencyCode")) this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("paymentStatusCode")) this.paymentStatusCode = jsonObject.getString("paymentStatusCode");
			if (jsonObject.has("paymentStatusDate")) this.paymentStatusDate = jsonObject.getString("paymentStatusDate");
			if (jsonObject.has("customerId")) this.customerId = jsonObject.getString("customerId");
			if (jsonObject.has("username")) this.username = jsonObject.getString("username");
			if (jsonObject.has("wallet")) this.wallet = new PaidWallet(jsonObject.getJSONObject("wallet"));
		}
		catch (final Exception ignore) {}
	}

	/**
	 * Null or empty strings are skipped, but amount is always written, as "0" when the JSON lacked
	 * it. The wallet is never added, and a null map is ignored.
	 */
	private void addFields(final HashMap<String, String> params) {
		if (params != null) {
			if (!TextUtils.isEmpty(this.paymentId)) params.put("paymentId", this.paymentId);
			params.put("amount", "" + this.amount);
			if (!TextUtils.isEmpty(this.currencyCode)) params.put("currencyCode", this.currencyCode);
			if (!TextUtils.isEmpty(this.paymentStatusCode)) params.put("paymentStatusCode", this.paymentStatusCode);
			if (!TextUtils.isEmpty(this.paymentStatusDate)) params.put("paymentStatusDate", this.paymentStatusDate);
			if (!TextUtils.isEmpty(this.customerId)) params.put("customerId", this.customerId);
			if (!TextUtils.isEmpty(this.username)) params.put("username", this.username);
		}
	}

	@Override
	public final HashMap<String, String> toParams() {
		// If the base call or the helper throws, the trace is printed and null is returned, so
		// callers must check for null.
		try {
			final HashMap<String, String> params = super.toParams();
			addFields(params);
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only amount, paymentId, currencyCode and paymentStatusDate are copied. Status code,
	 * customer, username and wallet stay out of the Bundle.
	 */
	public final void fillBundle(final Bundle b) {
		if (b != null) {
			b.putLong("amount", this.amount);
			if (!TextUtils.isEmpty(this.paymentId)) b.putString("paymentId", this.paymentId);
			if (!TextUtils.isEmpty(this.currencyCode)) b.putString("currencyCode", this.currencyCode);
			if (!TextUtils.isEmpty(this.paymentStatusDate)) b.putString("paymentStatusDate", this.paymentStatusDate);
		}
	}

	@Override
	public final HashMap<String, String> toRequestParams() {
		// Falls back the same way as toParams, returning null on any exception.
		try {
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

	public final PaidWallet getWallet() {
		return this.wallet;
	}
}
