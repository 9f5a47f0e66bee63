/*
 * Builds a payment order from a base request, a Bundle of caller options and optional client info,
 * and writes it out as request parameters. Missing Bundle values are held as sentinels, 0 for
 * channelId, -99999 for amount and -1 for virtualCurrencyRate, so addFields can leave those keys
 * out; toParams and toRequestParams both use addFields. fillBundle writes back only the reference
 * id and customer id.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public final class PaymentOrder extends BaseRequest {
	private JSONObject clientInfo;
	private long amount;
	private int channelId;
	private String customerId, currencyCode, description, returnUrl, virtualCurrencyName;
	private float virtualCurrencyRate;

	public PaymentOrder(final BaseRequest baseRequest, final Bundle b, final JSONObject clientInfo) {
		super(baseRequest);
		this.clientInfo = clientInfo;
		this.channelId = b.getInt("channelId", 0);
		// -99999 marks a missing amount
		this.amount = b.getLong("amount", -99999L);
		this.currencyCode = b.getString("currencyCode");
		// Fixed here, so returnUrl is always sent.
		this.returnUrl = "http://payment-return.example";
		this.description = b.getString("description");
		this.customerId = b.getString("customerId");
		this.virtualCurrencyName = b.getString("virtualCurrencyName");
		// -1 means no rate; a rate passed as exactly -1 is dropped as well.
		this.virtualCurrencyRate = b.getFloat("virtualCurrencyRate", -1.0F);
	}

	private void addFields(final HashMap<String, String> params) {
		if (params != null) {
			if (this.channelId != 0) params.put("channelId", "" + this.channelId);
			if (this.amount != -99999L) params.put("amount", "" + this.amount);
			if (!TextUtils.isEmpty(this.currencyCode)) params.put("currencyCode", this.currencyCode);
			if (!TextUtils.isEmpty(this.customerId)) params.put("customerId", this.customerId);
			if (!TextUtils.isEmpty(this.description)) params.put("description", this.description);
			if (!TextUtils.isEmpty(this.returnUrl)) params.put("returnUrl", this.returnUrl);
			// Sent as the JSON text of the client info object.
			if (this.clientInfo != null) params.put("clientInfo", this.clientInfo.toString());
			// Locale.US keeps a dot as separator, and the pattern always gives at least one
			// integer digit and two decimals: 1.5 becomes "1.50".
			if (this.virtualCurrencyRate != -1.0F) params.put("virtualCurrencyRate", new DecimalFormat("#####0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(this.virtualCurrencyRate));
			if (!TextUtils.isEmpty(this.virtualCurrencyName)) params.put("virtualCurrencyName", this.virtualCurrencyName);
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

		// Null when the parent's map building throws.
		return null;
	}

	public final void fillBundle(final Bundle b) {
		if (b != null) {
			if (!TextUtils.isEmpty(getReferenceId())) b.putString("referenceId", getReferenceId());
			if (!TextUtils.isEmpty(this.customerId)) b.putString("customerId", this.customerId);
		}
	}

	@Override
	public final HashMap<String, String> toRequestParams() {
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
}
