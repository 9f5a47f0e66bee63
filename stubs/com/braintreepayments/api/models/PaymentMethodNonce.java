/* Stand-in for Braintree's PaymentMethodNonce (see BraintreeFragment). */
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    @Override
    public String toString() {
        return nonce;
    }
}
