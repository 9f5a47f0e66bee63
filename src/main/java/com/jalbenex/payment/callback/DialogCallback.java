package com.jalbenex.payment.callback;

import com.android.network.HttpResponse;

/**
 * What the payment dialogs report to their flow: onCancel is a message dialog's affirm (OK, RETRY)
 * button, onStart its cancel button and the back key, onInput an input dialog's values and submit
 * the pay button or a wallet choice. onResponse returns true once the response is fully handled.
 */
public abstract interface DialogCallback {
	public abstract void onCancel();

	public abstract void onInput(String first, String second);

	public abstract boolean onResponse(HttpResponse response);

	public abstract void onStart();

	public abstract void submit();
}
