/*
 * Builds the parameter map for a carrier-billing payment. Amount, description and customer come
 * from a Bundle on top of a copied BaseRequest. The carrier code and phone number are then set
 * through setters before the map is built. toParams and toRequestParams both extend the base maps
 * through addFields with the same keys. In sandbox mode isTestMsisdn recognises one fixed test
 * number, and getDescription supplies fixed text when no description was given.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.callback.PaymentEnvironment;

public final class CarrierBillingRequest extends BaseRequest {

    private long amount;
    private String description;
    private String customerId;
    /**
     * No method here changes this field, so every request sends this currency.
     */
    private String currencyCode = "MYR";
    private String carrierCode;
    private String msisdn;

    private JSONObject clientInfo;

    /**
     * Unlike amount and description, the currency is not read from the Bundle. A missing "amount"
     * key yields 0.
     */
    public CarrierBillingRequest(final BaseRequest baseRequest, final Bundle bundle, final JSONObject clientInfo) {
        super(baseRequest);
        this.clientInfo = clientInfo;
        amount = bundle.getLong("amount");
        description = bundle.getString("description");
        customerId = bundle.getString("customerId");
    }

    /**
     * Exceptions are printed and produce a null return.
     */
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
     * carrierCode and msisdn are sent only after setCarrierCode and setMsisdn have stored
     * non-empty values. amount is always written as a decimal string.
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
        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("currencyCode", currencyCode);
        }

        if (!TextUtils.isEmpty(carrierCode)) {
            params.put("carrierCode", carrierCode);
        }

        if (!TextUtils.isEmpty(msisdn)) {
            params.put("msisdn", msisdn);
        }
        params.put("amount", "" + amount);
        if (clientInfo != null) {
            params.put("clientInfo", clientInfo.toString());
        }

    }

    public final void setAmount(final long amount) {
        this.amount = amount;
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
     * True only when the environment is sandbox and msisdn equals the fixed test number. Outside
     * sandbox it is always false.
     */
    public final boolean isTestMsisdn() {
        if (PaymentEnvironment.isSandbox()) {
            return "12345678".equals(msisdn);
        }
        return false;
    }

    public final void setMsisdn(final String msisdn) {
        this.msisdn = msisdn;
    }

    public final void setCarrierCode(final String carrierCode) {
        this.carrierCode = carrierCode;
    }

    public final long getAmount() {
        return amount;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Falls back to fixed text when description is null or empty.
     */
    public final String getDescription() {
        return TextUtils.isEmpty(description) ? "Easy2Pay Confirmation" : description;
    }

}
