/*
 * Builds the parameter map for an account payment. The constructor copies the shared request
 * fields from a BaseRequest and reads amount, description, customerId and currencyCode from a
 * Bundle. setCredentials then adds a username and a hashed password, so it must run before
 * toParams or toRequestParams for the credentials to be sent. Both map methods start from the
 * BaseRequest map and pass it through addFields, so they carry the same payment keys. putToBundle
 * writes back only referenceId and customerId.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.util.PasswordHelper;

public final class AccountPaymentRequest extends BaseRequest {
    private long amount;
    private String description;
    private String customerId;
    private String currencyCode;
    private JSONObject clientInfo;
    private String username, hashedPassword;

    /**
     * bundle must not be null. Bundle.getLong returns 0 when "amount" is absent, so a missing
     * amount is sent as "0".
     */
    public AccountPaymentRequest(final BaseRequest baseRequest, final Bundle bundle, final JSONObject clientInfo) {
        super(baseRequest);
        this.clientInfo = clientInfo;
        amount = bundle.getLong("amount");
        description = bundle.getString("description");
        customerId = bundle.getString("customerId");
        currencyCode = bundle.getString("currencyCode");
    }

    /**
     * Any exception while building is printed and becomes a null return, so callers must check the
     * result for null.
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
     * Optional strings are added only when non-empty, while amount is always written as a decimal
     * string, for example 1500 becomes "1500". clientInfo is sent as its JSON text. A null map,
     * such as one the base class could not build, is left alone.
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
        if (!TextUtils.isEmpty(username)) {
            params.put("username", username);
        }
        if (!TextUtils.isEmpty(hashedPassword)) {
            params.put("hashedPassword", hashedPassword);
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("currencyCode", currencyCode);
        }
        params.put("amount", "" + amount);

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
     * The plain password is not kept. Only the value from PasswordHelper.hashPassword is stored,
     * and it is later sent under "hashedPassword".
     */
    public final void setCredentials(final String username, final String password) {
        this.username = username;
        hashedPassword = PasswordHelper.hashPassword(password);
    }

    /**
     * Returns "" rather than null, so callers can display the value directly.
     */
    public final String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description;
    }
}
