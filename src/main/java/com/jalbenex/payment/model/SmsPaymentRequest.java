/*
 * Parses a JSON SMS-payment response. The shared fields are read through BaseRequest, then payment
 * id, currency, amount, carrier, phone number, order id, short code, message text and verification
 * code. toParams and toRequestParams send all of these through addFields. In sandbox mode,
 * getShortCode and getMoText return fixed values for three fixed test numbers in place of the
 * parsed ones.
 */
package com.jalbenex.payment.model;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.jalbenex.payment.callback.PaymentEnvironment;

public final class SmsPaymentRequest extends BaseRequest {

    private String paymentId, shortCode, msisdn, carrierCode, moText, orderId, currencyCode;
    private String verificationCode;
    private long amount;

    public SmsPaymentRequest(final String data) {
        super(data);
        // Any error ends parsing silently and leaves the remaining fields null or 0.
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
            if (jo.has("carrierCode")) {
                this.carrierCode = jo.getString("carrierCode");
            }
            if (jo.has("msisdn")) {
                this.msisdn = jo.getString("msisdn");
            }
            // Both spellings of the key are accepted. When both are present, "msIsdn" wins because
            // it is read second.
            if (jo.has("msIsdn")) {
                this.msisdn = jo.getString("msIsdn");
            }

            if (jo.has("orderId")) {
                this.orderId = jo.getString("orderId");
            }
            if (jo.has("shortCode")) {
                this.shortCode = jo.getString("shortCode");
            }
            if (jo.has("moText")) {
                this.moText = jo.getString("moText");
            }
            if (jo.has("verificationCode")) {
                this.verificationCode = jo.getString("verificationCode");
            }
        } catch (Exception ex) {}
    }

    @Override
    public final HashMap toParams() {
        try {
            HashMap params = super.toParams();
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
            HashMap params = super.toRequestParams();
            addFields(params);
            return params;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the raw shortCode and moText fields, not the sandbox values from getShortCode and
     * getMoText. amount is always sent.
     */
    private void addFields(final HashMap params) {
        if (params == null)
            return;

        params.put("amount", "" + amount);

        if (!TextUtils.isEmpty(currencyCode)) {
            params.put("currencyCode", currencyCode);
        }
        if (!TextUtils.isEmpty(paymentId)) {
            params.put("paymentId", paymentId);
        }
        if (!TextUtils.isEmpty(carrierCode)) {
            params.put("carrierCode", carrierCode);
        }
        if (!TextUtils.isEmpty(msisdn)) {
            params.put("msisdn", msisdn);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        if (!TextUtils.isEmpty(shortCode)) {
            params.put("shortCode", shortCode);
        }
        if (!TextUtils.isEmpty(moText)) {
            params.put("moText", moText);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            params.put("verificationCode", verificationCode);
        }
    }

    public final String getPaymentId() {
        return paymentId;
    }

    public final String getOrderId() {
        return orderId;
    }

    // In test mode, fixed test numbers get fixed short codes.
    public final String getShortCode() {
        // Outside sandbox, or for any other number, the parsed shortCode is returned, which may be
        // null.
        if (PaymentEnvironment.isSandbox()) {
            if ("22345678".equals(msisdn)) {
                return "10010";
            } else if ("32345678".equals(msisdn)) {
                return "10086";
            } else if ("42345678".equals(msisdn)) {
                return "10001";
            }
        }

        return shortCode;
    }

    // In test mode, fixed test numbers get fixed message texts.
    public final String getMoText() {
        // Each test number here maps to a text alongside the short code it gets in getShortCode.
        // Any other case returns the parsed moText.
        if (PaymentEnvironment.isSandbox()) {
            if ("22345678".equals(msisdn)) {
                return "102";
            } else if ("32345678".equals(msisdn)) {
                return "hf";
            } else if ("42345678".equals(msisdn)) {
                return "103";
            }
        }
        return moText;
    }
}
