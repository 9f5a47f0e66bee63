/*
 * Builds the map for querying one payment by its id, which comes from a Bundle or a plain string.
 * Both toParams and toRequestParams start from getBaseParams and add paymentId when it is
 * non-empty. putToBundle writes referenceId and paymentId back.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public final class PaymentQueryRequest extends BaseRequest {

    private String paymentId;

    public PaymentQueryRequest(final BaseRequest baseRequest, final Bundle bundle) {
        super(baseRequest);
        paymentId = bundle.getString("paymentId");
    }

    public PaymentQueryRequest(final BaseRequest baseRequest, final String paymentId) {
        super(baseRequest);
        this.paymentId = paymentId;
    }

    /**
     * Uses getBaseParams instead of super.toParams, so platformId is never sent with a query.
     */
    @Override
    public final HashMap toParams() {
        try {
            final HashMap params = super.getBaseParams();
            addPaymentId(params);
            return params;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * toBaseParams returns getBaseParams, so this map has the same contents as the one from
     * toParams.
     */
    @Override
    public final HashMap toRequestParams() {
        try {
            final HashMap params = super.toBaseParams();
            addPaymentId(params);
            return params;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addPaymentId(final HashMap params) {
        if (params != null && !TextUtils.isEmpty(paymentId)) {
            params.put("paymentId", paymentId);
        }
    }

    public final void putToBundle(final Bundle bundle) {
        if (bundle == null)
            return;
        if (!TextUtils.isEmpty(getReferenceId())) {
            bundle.putString("referenceId", getReferenceId());
        }
        if (!TextUtils.isEmpty(paymentId)) {
            bundle.putString("paymentId", paymentId);
        }
    }
}
