/*
 * Parses a JSON payment-details response into scalar fields and a list of WalletOption objects,
 * and turns the scalars back into a parameter map. The superclass constructor first reads the
 * shared fields from the same string. This constructor then reads payment id, amount, customer,
 * token, username, currency and the wallets array. If no wallet arrives flagged as preferred, the
 * first one is marked preferred, so getPreferredWallet returns null only when the list is empty.
 * Parsing stops at the first error and keeps whatever was read before it.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentDetails extends BaseRequest {
    private String paymentId;
    private String customerId;
    private String authToken;
    /**
     * A raw list that holds only WalletOption objects. getWallets returns this same list, so
     * changes made by callers affect getPreferredWallet.
     */
    private ArrayList wallets = new ArrayList();

    private long amount;
    private String username;
    private String currencyCode;

    public PaymentDetails(String data) {
        super(data);
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.has("paymentId")) {
                this.paymentId = jo.getString("paymentId");
            }
            if (jo.has("amount")) {
                this.amount = jo.getLong("amount");
            }
            if (jo.has("customerId")) {
                this.customerId = jo.getString("customerId");
            }
            if (jo.has("authToken")) {
                this.authToken = jo.getString("authToken");
            }
            if (jo.has("username")) {
                this.username = jo.getString("username");
            }
            if (jo.has("currencyCode")) {
                this.currencyCode = jo.getString("currencyCode");
            }
            // Every element must be a JSON object. A failing element ends the loop and skips the
            // preferred-wallet step, because one catch covers the whole block.
            if (jo.has("wallets")) {
                JSONArray ja = jo.getJSONArray("wallets");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        this.wallets.add(new WalletOption(obj));
                    }
                }
            }
            // Without a preferred wallet, the first one becomes preferred.
            if (this.getPreferredWallet() == null && this.wallets.size() > 0) {
                WalletOption wo = (WalletOption)wallets.get(0);
                if (wo != null)
                    wo.setPreferred(true);
            }
        } catch (Exception e) {}
    }

    /**
     * Wallets are not put into the map. amount is always sent, for example "0" when the JSON had
     * none.
     */
    @Override
    public final HashMap toParams() {
        try {
            HashMap params = super.toParams();
            if (params != null) {
                if (!TextUtils.isEmpty(paymentId)) {
                    params.put("paymentId", paymentId);
                }
                params.put("amount", "" + amount);
                if (!TextUtils.isEmpty(customerId)) {
                    params.put("customerId", customerId);
                }
                if (!TextUtils.isEmpty(authToken)) {
                    params.put("authToken", authToken);
                }
                if (!TextUtils.isEmpty(username)) {
                    params.put("username", username);
                }
                if (!TextUtils.isEmpty(currencyCode)) {
                    params.put("currencyCode", currencyCode);
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final ArrayList getWallets() {
        return wallets;
    }

    public final long getAmount() {
        return amount;
    }

    public final String getUsername() {
        return username;
    }

    public final String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Returns the first wallet flagged as preferred, in list order, or null if none is flagged. If
     * the JSON flagged several, the later ones are never returned.
     */
    public final WalletOption getPreferredWallet() {
        if (wallets != null) {
            for (Object obj : wallets) {
                WalletOption w = (WalletOption)obj;
                if (w.isPreferred()) {
                    return w;
                }
            }
        }
        return null;
    }
}
