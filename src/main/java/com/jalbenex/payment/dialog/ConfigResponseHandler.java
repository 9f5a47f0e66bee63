/*
 * Handles the carrier-billing configuration response for a PayToGoDialog. On status 200 it builds
 * an MCC-to-sample-number map from the "configurations" array, takes the entry for the dialog's
 * carrier prefix, and hands the whole map to the dialog's cache. Whatever the status, a dialog
 * that is still showing swaps its loading bar for the sample number. The other callback methods do
 * nothing.
 */
package com.jalbenex.payment.dialog;

import android.text.TextUtils;
import android.view.View;

import com.android.network.HttpResponse;
import com.jalbenex.payment.callback.DialogCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler implements DialogCallback {
	final PayToGoDialog dialog;

	ConfigResponseHandler(final PayToGoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onInput(final String first, final String second) {
	}

	@Override
	public final boolean onResponse(final HttpResponse response) {
		if (response.statusCode == 200) {
			final Map<String, String> sampleMsisdns = new HashMap<String, String>();
			try {
				final JSONArray configArray = new JSONObject(response.body).getJSONArray("configurations");
				for (int i = 0; i < configArray.length(); i++) {
					final JSONObject configItem = configArray.getJSONObject(i);
					sampleMsisdns.put(configItem.getString("mcc"), configItem.getString("sampleMsisdn"));
				}
				// A missing or empty entry for this MCC keeps the dialog's existing sample number.
				if (!TextUtils.isEmpty(sampleMsisdns.get(dialog.carrierPrefix))) dialog.sampleMsisdn = sampleMsisdns.get(dialog.carrierPrefix);
				dialog.cacheConfigs(sampleMsisdns);
			}
			catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		if (this.dialog.isShowing()) {
			this.dialog.loadingBar.setVisibility(View.GONE);
			this.dialog.phoneNumText.setVisibility(View.VISIBLE);
			this.dialog.phoneNumText.setText(this.dialog.sampleMsisdn);
		}
		return false;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void submit() {
	}
}
