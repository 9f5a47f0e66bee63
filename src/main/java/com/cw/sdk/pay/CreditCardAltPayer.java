/*
 * The pay list's second card item (id 9): the same card form and charge as the Stripe item.
 */
package com.cw.sdk.pay;

import com.cw.sdk.PayParams;
import com.cw.sdk.SdkConfig;

public class CreditCardAltPayer {
    private static CreditCardAltPayer instance;

    private CreditCardAltPayer() {
    }

    public static CreditCardAltPayer getInstance() {
        if (instance == null) {
            instance = new CreditCardAltPayer();
        }
        return instance;
    }

    public void init(SdkConfig config) {
        StripePayManager.getInstance().init(config);
    }

    public void pay(PayParams params) {
        StripePayManager.getInstance().startPayment(params);
    }
}
