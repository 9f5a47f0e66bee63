/*
 * Wallet balance read from a JSON object: region id, name, currency, and amount and points
 * balances. Absent keys leave strings null and balances 0; a value of the wrong type stops parsing
 * at that key, and the exception is swallowed, so fields read before it keep their values.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public class Wallet {
	private long amountBalance, pointsBalance;
	private String regionId, name, currencyCode;

	public Wallet(final JSONObject jsonObject) {
		try {
			if (jsonObject.has("regionId")) this.regionId = jsonObject.getString("regionId");
			if (jsonObject.has("name")) this.name = jsonObject.getString("name");
			if (jsonObject.has("currencyCode")) this.currencyCode = jsonObject.getString("currencyCode");
			if (jsonObject.has("amountBalance")) this.amountBalance = jsonObject.getLong("amountBalance");
			if (jsonObject.has("pointsBalance")) this.pointsBalance = jsonObject.getLong("pointsBalance");
		}
		catch (final Exception ignore) {}
	}

	public final String getCurrencyCode() {
		return this.currencyCode;
	}

	public final long getPointsBalance() {
		return this.pointsBalance;
	}

	public final long getAmountBalance() {
		return this.amountBalance;
	}

	public final String getRegionId() {
		return this.regionId;
	}

	public final String getName() {
		return this.name;
	}
}
