/*
 * Builds the map for a payment made with a code and PIN. Currency, description and customer come
 * from a Bundle at construction, setCodeAndPin supplies the code and PIN, and toParams and
 * toRequestParams both extend the base maps through addFields. No amount is sent; instead every
 * map carries a fixed channelId.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PinPaymentRequest extends BaseRequest {

    private String description;
    private String customerId;
    private String currencyCode;
    private JSONObject clientInfo;
    /**
     * Both stay null until setCodeAndPin is called, and until then neither key is sent.
     */
    private String pin, code;

    public PinPaymentRequest(final BaseRequest baseRequest, final Bundle bundle, final JSONObject clientInfo) {
        super(baseRequest);
        this.clientInfo = clientInfo;
        currencyCode = bundle.getString("currencyCode");
        description = bundle.getString("description");
        customerId = bundle.getString("customerId");
    }

    @Override
    public final HashMap toParams() {
        try {
            final HashMap params = super.toParams();
            addFields(params);
            return params;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final HashMap toRequestParams() {
        try {
            final HashMap requestParams = super.toRequestParams();
            addFields(requestParams);
            return requestParams;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Optional values are added only when non-empty. channelId is always put with the same fixed
     * value.
     */
    private void addFields(final HashMap params) {
        if (params == null)
            return;

        if (!TextUtils.isEmpty(description)) {
            params.put("description", description);
        }
        if (!TextUtils.isEmpty(customerId)) {
            params.put("customerId", customerId);
        }

        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        if (!TextUtils.isEmpty(pin)) {
            params.put("pin", pin);
        }

        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("currencyCode", currencyCode);
        }
        params.put("channelId", "4");

        if (clientInfo != null) {
            params.put("clientInfo", clientInfo.toString());
        }
    }

    public final void putToBundle(final Bundle bundle) {
        if (bundle == null)
            return;
        if (!TextUtils.isEmpty(getReferenceId())) {
            bundle.putString("referenceId", getReferenceId());
        }
        if (!TextUtils.isEmpty(customerId)) {
            bundle.putString("customerId", customerId);
        }
    }

    /**
     * The argument order is code first, then pin. Both are stored exactly as given.
     */
    public final void setCodeAndPin(final String code, final String pin) {
        this.pin = pin;
        this.code = code;
    }

    /**
     * Falls back to fixed text when description is null or empty.
     */
    public final String getDescription() {
        return TextUtils.isEmpty(description) ? "MOL Pin Input" : description;
    }
}
