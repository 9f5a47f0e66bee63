package com.jalbenex.payment.callback;

import com.android.network.HttpResponse;

/**
 * onResponse returns true once the response is fully handled.
 */
public abstract interface DialogCallback {
	public abstract void onCancel();

	public abstract void onInput(String password, String pin);

	public abstract boolean onResponse(HttpResponse response);

	public abstract void onStart();

	public abstract void submit();
}
