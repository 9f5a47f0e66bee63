/*
 * Parses a payment-status JSON response into payment id, currency, amount, status code, status
 * date and customer. It then rebuilds these into parameter maps and a Bundle. As in the other
 * response models, BaseRequest's string constructor first reads the shared fields from the same
 * JSON. toParams and toRequestParams add the same keys through addFields, while putToBundle
 * exports a smaller set.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.util.DebugLog;

public final class PaymentStatus extends BaseRequest {

    private String paymentId, currencyCode;
    private String paymentStatusCode, paymentStatusDate, customerId;
    private long amount;

    public PaymentStatus(final String data) {
        super(data);
        // Fields are read in a fixed order. The first failing get ends parsing quietly and leaves
        // the later fields null or 0.
        try {
            final JSONObject jo = new JSONObject(data);
            if (jo.has("paymentId")) {
                this.paymentId = jo.getString("paymentId");
            }
            if (jo.has("currencyCode")) {
                this.currencyCode = jo.getString("currencyCode");
            }
            if (jo.has("amount")) {
                this.amount = jo.getLong("amount");
            }
            if (jo.has("paymentStatusCode")) {
                this.paymentStatusCode = jo.getString("paymentStatusCode");
            }
            if (jo.has("paymentStatusDate")) {

                this.paymentStatusDate = jo.getString("paymentStatusDate");
                // Drop the fractional seconds, keeping the trailing "Z".
                int sep = paymentStatusDate.indexOf(".");
                // Everything from the first dot onward, including any zone suffix, is replaced by
                // "Z". For example, "T10:15:30.250Z" becomes "T10:15:30Z". A value with no dot, or
                // with a dot at index 0, is kept unchanged.
                if (sep > 0) {
                    this.paymentStatusDate = this.paymentStatusDate.substring(0, sep) + "Z";
                }
                DebugLog.log("=====update date===", paymentStatusDate);
            }
            if (jo.has("customerId")) {
                this.customerId = jo.getString("customerId");
            }
        } catch (Exception ex) {}
    }

    @Override
    public final HashMap toParams() {
        try {
            final HashMap params = super.toParams();
            addFields(params);
            return params;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

    @Override
    public final HashMap toRequestParams() {
        try {
            final HashMap params = super.toRequestParams();
            addFields(params);
            return params;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

    /**
     * amount is always added, as a decimal string. The other fields are added only when non-empty.
     */
    private void addFields(final HashMap params) {
        if (params == null)
            return;

        if (!TextUtils.isEmpty(paymentId)) {
            params.put("paymentId", paymentId);
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("currencyCode", currencyCode);
        }
        params.put("amount", "" + amount);
        if (!TextUtils.isEmpty(paymentStatusCode)) {
            params.put("paymentStatusCode", paymentStatusCode);
        }
        if (!TextUtils.isEmpty(paymentStatusDate)) {
            params.put("paymentStatusDate", paymentStatusDate);
        }
        if (!TextUtils.isEmpty(customerId)) {
            params.put("customerId", customerId);
        }
    }

    /**
     * amount is always stored, here as a long rather than the string used in the maps. The status
     * code and customerId are not exported.
     */
    public final void putToBundle(final Bundle bundle) {
        if (bundle == null)
            return;
        bundle.putLong("amount", amount);
        if (!TextUtils.isEmpty(paymentId)) {
            bundle.putString("paymentId", paymentId);
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            bundle.putString("currencyCode", currencyCode);
        }
        if (!TextUtils.isEmpty(paymentStatusDate)) {
            bundle.putString("paymentStatusDate", paymentStatusDate);
        }
    }

    public final long getAmount() {
        return amount;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    public final String getPaymentStatusCode() {
        return paymentStatusCode;
    }

}
