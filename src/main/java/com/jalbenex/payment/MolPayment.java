/*
 * Builds one BaseRequest from the application code and secret key and reuses it for every pay
 * call. Each call wraps the callback in a new PaymentListener, validates the request, stores the
 * order's referenceId and constructs the flow object for the channel. The flow object is not kept.
 */
package com.jalbenex.payment;

import android.app.Activity;
import android.os.Bundle;

import com.jalbenex.payment.callback.PayToGoCallback;
import com.jalbenex.payment.callback.PaymentEnvironment;
import com.jalbenex.payment.callback.PaymentListener;
import com.jalbenex.payment.callback.PinPayment;
import com.jalbenex.payment.callback.PointsPayment;
import com.jalbenex.payment.callback.WalletPayment;
import com.jalbenex.payment.model.BaseRequest;

/**
 * Entry of the payment SDK: holds the application's keys and starts the flow that the Bundle's
 * channelId names (4 PIN card, 5 wallet, 8 carrier billing, any other the hosted payment page).
 */
public final class MolPayment {
	private final BaseRequest baseRequest;

	public static void setTestMode(boolean testMode) {
		// This is a static switch, so it applies to every instance.
		PaymentEnvironment.setSandbox(testMode);
	}

	public MolPayment(Activity activity, String secretKey, String applicationCode) {
		baseRequest = new BaseRequest(applicationCode, secretKey);
		// The secret key is also stored process-wide in PaymentEnvironment.
		PaymentEnvironment.setTestKey(secretKey);
	}

	public void pay(Activity activity, Bundle bundle, MolPaymentCallback callback) throws Exception {
		PaymentListener listener = new PaymentListener();
		listener.setListener(activity, callback);
		// Runs before the referenceId is set and before any flow object is created.
		baseRequest.validate(listener);
		// The shared request is overwritten on each call. A missing referenceId is stored as null.
		baseRequest.setReferenceId(bundle.getString("referenceId"));
		// A missing channelId reads as 0, which falls through to the hosted payment page.
		switch (bundle.getInt("channelId", 0)) {
		case 4:
			new PinPayment(activity, baseRequest, bundle, listener);
			break;
		case 5:
			new WalletPayment(activity, baseRequest, bundle, listener);
			break;
		case 8:
			new PayToGoCallback(activity, baseRequest, bundle, listener);
			break;
		default:
			new PointsPayment(activity, baseRequest, bundle, listener);
		}
	}
}
