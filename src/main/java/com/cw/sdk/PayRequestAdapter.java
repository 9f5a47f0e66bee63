/*
 * Adapts PayHandler to PayManager. Construction initialises PayManager from CwSdk's config, and
 * pay forwards each order to startPay.
 */
package com.cw.sdk;

import android.app.Activity;

public class PayRequestAdapter implements PayHandler {

    public PayRequestAdapter(Activity activity) {
        PayManager.getInstance().init(CwSdk.getInstance().getSdkConfig());
    }

    @Override
    public void pay(PayParams payParams) {
        PayManager.getInstance().startPay(payParams);
    }
}
