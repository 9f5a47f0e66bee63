/*
 * A Wallet read from JSON that also holds a paid amount and paid points; absent keys leave them 0,
 * and a badly typed value ends parsing silently.
 */
package com.jalbenex.payment.model;

import org.json.JSONObject;

public final class PaidWallet extends Wallet {
	private long paidAmount, paidPoints;

	public PaidWallet(final JSONObject jsonObject) {
		super(jsonObject);
		try {
			if (jsonObject.has("paidAmount")) this.paidAmount = jsonObject.getLong("paidAmount");
			if (jsonObject.has("paidPoints")) this.paidPoints = jsonObject.getLong("paidPoints");
		}
		catch (final Exception ignore) {}
	}
}
