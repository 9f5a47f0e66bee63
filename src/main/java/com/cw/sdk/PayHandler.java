/*
 * Contract for starting a payment from an order's PayParams.
 */
package com.cw.sdk;

public interface PayHandler {
    void pay(PayParams payParams);
}
