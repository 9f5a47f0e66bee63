/*
 * Request that adds wallet fields to a BaseRequest built from PaymentDetails: the auth token and,
 * when a preferred wallet is set, its region id. Both parameter methods add the same two fields,
 * each only when non-empty, to the parent's map.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

public final class WalletRequest extends BaseRequest {
	private WalletOption preferredWallet;
	private String authToken, walletRegionId;

	public WalletRequest(final PaymentDetails details) {
		super(details);
		this.authToken = details.getAuthToken();
		this.preferredWallet = details.getPreferredWallet();
		if (this.preferredWallet != null) this.walletRegionId = this.preferredWallet.getRegionId();
	}

	private void addWalletFields(final HashMap<String, String> params) {
		if (params != null) {
			if (!TextUtils.isEmpty(this.walletRegionId)) params.put("walletRegionId", this.walletRegionId);
			if (!TextUtils.isEmpty(this.authToken)) params.put("authToken", this.authToken);
		}
	}

	@Override
	public final HashMap<String, String> toParams() {
		try {
			final HashMap<String, String> params = super.toParams();
			addWalletFields(params);
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		// Null when the parent throws.
		return null;
	}

	@Override
	public final HashMap<String, String> toRequestParams() {
		try {
			final HashMap<String, String> params = super.toRequestParams();
			addWalletFields(params);
			return params;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * False when no preferred wallet is set; otherwise the answer comes from hasEnoughPoints.
	 */
	public final boolean isReady() {
		return this.preferredWallet != null && this.preferredWallet.hasEnoughPoints();
	}
}
