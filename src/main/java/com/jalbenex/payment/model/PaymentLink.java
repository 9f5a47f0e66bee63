/*
 * Payment link parsed from a JSON response, holding amount, currency, payment id and the URL to
 * open. Both parameter methods return the same map: the parent's plain map plus these fields, with
 * amount always present and the rest only when non-empty.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentLink extends BaseRequest {
	private long amount;
	private String currencyCode, paymentId, paymentUrl;

	public PaymentLink(final String rawString) {
		super(rawString);
		try {
			final JSONObject jsonObject = new JSONObject(rawString);
			if (jsonObject.has("amount")) this.amount = jsonObject.getLong("amount");
			if (jsonObject.has("currencyCode")) this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("paymentId")) this.paymentId = jsonObject.getString("paymentId");
			if (jsonObject.has("paymentUrl")) this.paymentUrl = jsonObject.getString("paymentUrl");
		}
		catch (final Exception ignore) {}
	}

	@Override
	public final HashMap<String, String> toParams() {
		try {
			final HashMap<String, String> params = super.toParams();
			if (params != null) {
				if (!TextUtils.isEmpty(this.paymentId)) params.put("paymentId", this.paymentId);
				if (!TextUtils.isEmpty(this.currencyCode)) params.put("currencyCode", this.currencyCode);
				params.put("amount", "" + this.amount);
				if (!TextUtils.isEmpty(this.paymentUrl)) params.put("paymentUrl", this.paymentUrl);
			}
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		// Null when the parent throws; toRequestParams passes that null on.
		return null;
	}

	@Override
	public final HashMap<String, String> toRequestParams() {
		// Builds on the parent's toParams, not its toRequestParams.
		return toParams();
	}

	public final String getPaymentUrl() {
		return this.paymentUrl;
	}
}
