/*
 * Stand-in for Braintree's PayPal one-time payment (the buyer's approval in PayPal's page). Being a
 * payment stand-in it answers unpaid: the buyer approves nothing and no nonce is created. Only test
 * code sets approved, and then a nonce for the request reaches the fragment's listeners.
 */
package com.braintreepayments.api;

import android.util.Log;

import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.UUID;

public class PayPal {
    public static boolean approved;

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        Log.d("PayPal", "one-time payment of " + request.getAmount() + " " + request.getCurrencyCode()
                + " (" + request.getIntent() + "), approved=" + approved);
        if (fragment != null && approved) {
            fragment.postNonce(new PaymentMethodNonce("paypal-" + UUID.randomUUID()));
        }
    }
}
