/*
 * Keeps a result code and its text as public strings. They can be rewritten from a JSON error body
 * or normalized for certain codes, and then copied into a Bundle.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Payment result code and its message.
 */
public final class PaymentResult {

    public String result, resultInfo;
    private Bundle bundle; // reused by toBundle()

    public PaymentResult(final String result, final String resultInfo) {
        setResultAndInfo(result, resultInfo);
    }

    public final void setResultAndInfo(final String result, final String resultInfo) {
        this.result = result;
        this.resultInfo = resultInfo;
    }

    /**
     * result must be non-null, because equals is called on it. Four codes are folded into one code
     * with a fixed message. One other code only has its message replaced and keeps its code, and
     * all other codes are left unchanged.
     */
    public final void normalizeError() {
        if (result.equals("40002") || result.equals("40005") || result.equals("40006") || result.equals("40104")) {
            this.resultInfo = "MOL SDK error.";
            this.result = "A10020";
        } else if (result.equals("40103")) {
            this.resultInfo = "Invalid secret key.";
        }
    }

    /**
     * Reads the "message" field of a JSON response, formatted as "(code) info", into result and resultInfo.
     * 
     * @param message
     */
    public final void parseMessage(final String message) {
        // Example: "(123) Bad" has ")" at index 4, so result becomes "123" and resultInfo becomes
        // "Bad". If there is no ")" or the body is not a JSON object, the exception is printed and
        // both fields keep their earlier values.
        final JSONTokener tokener = new JSONTokener(message);
        try {
            final JSONObject json = (JSONObject)tokener.nextValue();
            final String msg = json.getString("message");
            final int sep = msg.indexOf(")");
            result = msg.substring(1, sep);
            resultInfo = msg.substring(sep + 1).trim();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same Bundle is reused and overwritten on every call, so anyone holding an earlier
     * returned Bundle sees the later values.
     */
    public final Bundle toBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("result", result);
        bundle.putString("resultInfo", resultInfo);
        return bundle;
    }
}
