/*
 * Implements every DialogCallback method as a no-op, and onResponse returns false, which reports a
 * reply as not handled.
 */
package com.jalbenex.payment.callback;

import com.android.network.HttpResponse;

public class EmptyPaymentHandler implements DialogCallback {
	@Override
	public void onCancel() {
	}

	@Override
	public void onInput(String first, String second) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean onResponse(HttpResponse result) {
		return false;
	}

	@Override
	public void submit() {
	}
}
