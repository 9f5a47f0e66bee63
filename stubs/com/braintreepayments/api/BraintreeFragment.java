/*
 * Stand-in for Braintree's client (com.braintreepayments.api), which no registry here serves: only the
 * members PayPalPayment calls. It holds the client token the SDK server handed out and the listeners
 * that PayPal's approval reaches.
 */
package com.braintreepayments.api;

import android.app.Activity;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {
    final Activity activity;
    private final List<PaymentMethodNonceCreatedListener> listeners = new ArrayList<>();
    private boolean fetchedNonces;

    private BraintreeFragment(Activity activity) {
        this.activity = activity;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        // Any non-empty string is accepted here, whereas Braintree's client parses the
        // authorization as a tokenization key or client token and throws on one that is malformed.
        if (activity == null || TextUtils.isEmpty(authorization)) {
            throw new InvalidArgumentException("A client token is required");
        }
        return new BraintreeFragment(activity);
    }

    public void addListener(PaymentMethodNonceCreatedListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public String getReturnUrlScheme() {
        return activity.getPackageName() + ".braintree";
    }

    public boolean hasFetchedPaymentMethodNonces() {
        return fetchedNonces;
    }

    void postNonce(final PaymentMethodNonce nonce) {
        fetchedNonces = true;
        activity.runOnUiThread(() -> {
            for (PaymentMethodNonceCreatedListener listener : new ArrayList<>(listeners)) {
                listener.onPaymentMethodNonceCreated(nonce);
            }
        });
    }
}
