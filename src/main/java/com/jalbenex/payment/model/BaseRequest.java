/*
 * Holds the fields every payment request and response model shares: application code, reference
 * id, version, signature and platform id. It turns them into the string maps that subclasses
 * extend. A subclass either copies an existing BaseRequest or parses a JSON string, and it
 * overrides toParams and toRequestParams by calling up to these methods and then adding its own
 * keys. The secret key is static, so the latest call of the two-argument constructor sets it for
 * every instance. validate checks the secret key together with the application code.
 */
package com.jalbenex.payment.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.android.network.NetworkManager;
import com.jalbenex.payment.callback.PaymentListener;

public class BaseRequest {
    private String applicationCode;
    private String referenceId;
    private String version = "v1";
    private String signature;
    /**
     * Defaults to 1. The value -9999 marks it as unset and keeps it out of toParams.
     */
    private int platformId = 1;

    /**
     * Static and shared: each new BaseRequest(applicationCode, secretKey) overwrites it for all
     * requests.
     */
    private static String secretKey;

    public BaseRequest(final String applicationCode, final String secretKey) {
        this.applicationCode = applicationCode;
        BaseRequest.secretKey = secretKey;
    }

    /*
     * Copies the request fields; platformId keeps its default.
     */
    public BaseRequest(final BaseRequest baseRequest) {
        // A null source leaves the defaults in place: version "v1", platformId 1, and every other
        // field null.
        if (baseRequest == null)
            return;
        applicationCode = baseRequest.applicationCode;
        referenceId = baseRequest.referenceId;
        version = baseRequest.version;
        signature = baseRequest.signature;
    }

    /**
     * Reads the request fields from a JSON string. The platformId stays unset (-9999) unless the JSON carries one;
     * parse errors are ignored.
     * 
     * @param str
     */
    public BaseRequest(final String str) {
        platformId = -9999;
        try {
            final JSONObject json = new JSONObject(str);
            if (json.has("applicationCode")) {
                applicationCode = json.getString("applicationCode");
            }
            if (json.has("referenceId")) {
                referenceId = json.getString("referenceId");
            }
            if (json.has("signature")) {
                signature = json.getString("signature");
            }
            if (json.has("version")) {
                version = json.getString("version");
            }

            if (json.has("platformId")) {
                platformId = json.getInt("platformId");
            }
        } catch (final Exception e) {}
    }

    public final HashMap toBaseParams() {
        return getBaseParams();
    }

    /**
     * For example, platformId 1 adds "platformId" with the value "1", while -9999 adds nothing.
     * Subclasses put their own keys on top of this map.
     */
    public HashMap toParams() {
        final HashMap params = getBaseParams();
        if (platformId != -9999) {
            params.put("platformId", "" + platformId);
        }
        return params;
    }

    /**
     * Returns the same map as toParams here. It stays a separate hook so that subclasses can
     * override the two methods independently.
     */
    public HashMap toRequestParams() {
        return toParams();
    }

    public final String getSignature() {
        return signature;
    }

    public final void setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
    }

    public final String getReferenceId() {
        return referenceId;
    }

    /**
     * Initializes NetworkManager with the context on every call, then reports whether its current
     * network state is available.
     */
    public static boolean isNetworkAvailable(final Context context) {
        NetworkManager.init(context);
        return NetworkManager.getNetworkInfo(context).state.isAvailable();
    }

    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * Never returns false. Every failure throws an Exception, so callers must catch it rather than
     * test the result. applicationCode and secretKey must each be 1 to 50 characters long; for
     * example, a 51-character code is rejected.
     */
    public final boolean validate(final PaymentListener paymentListener) throws Exception {
        if (paymentListener == null) {
            throw new Exception("The paymentListener is null.");
        }

        if (TextUtils.isEmpty(applicationCode) || applicationCode.length() > 50) {
            throw new Exception(" Invalid Application Code.");
        }

        if (TextUtils.isEmpty(secretKey) || secretKey.length() > 50) {
            throw new Exception("Invalid  SecretKey.");
        }

        return true;
    }

    /**
     * applicationCode and version are always put, even when null, and referenceId only when
     * non-empty. platformId is never included here.
     */
    public final HashMap getBaseParams() {
        final HashMap baseParams = new HashMap();
        baseParams.put("applicationCode", applicationCode);
        if (!TextUtils.isEmpty(referenceId)) {
            baseParams.put("referenceId", referenceId);
        }

        baseParams.put("version", version);

        return baseParams;
    }

    /**
     * Same as getBaseParams, but referenceId is never included.
     */
    public final HashMap getMinimalParams() {
        final HashMap baseParams = new HashMap();
        baseParams.put("applicationCode", applicationCode);
        baseParams.put("version", version);
        return baseParams;
    }
}
