/*
 * Pays an order through Google Play's billing service (a stand-in, stubs/billing). A purchase is then
 * checked by the SDK server at config callback_url_google, and its answer reaches the SDK's listeners.
 */
package com.cw.sdk.pay;

import com.cw.sdk.CwSdk;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.SdkConfig;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.util.Md5Util;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import billing.BillingService;

public class GooglePlayPayer {
    private static GooglePlayPayer instance;
    private String notifyUrl;

    private GooglePlayPayer() {
    }

    public static GooglePlayPayer getInstance() {
        if (instance == null) {
            instance = new GooglePlayPayer();
        }
        return instance;
    }

    /**
     * Must run before verify, since notifyUrl stays null until then.
     */
    public void init(SdkConfig config) {
        notifyUrl = config.getString("callback_url_google");
    }

    public void pay(final PayParams params) {
        BillingService.purchase(params.getProductId(), new BillingService.PurchaseListener() {
            @Override
            public void onPurchased(String productId, final String purchaseToken) {
                // The verify post runs on its own thread; verify moves its answer back to the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        verify(params, purchaseToken);
                    }
                }).start();
            }

            @Override
            public void onUnpaid(String productId) {
                // Result type 11 marks a failed Google payment, both here and when verification
                // fails; 10 marks success.
                CwSdk.getInstance().notifyResult(11, "google pay failed");
            }
        });
    }

    private void verify(final PayParams params, String purchaseToken) {
        Map<String, String> map = new HashMap<>();
        map.put("orderID", params.getOrderID());
        map.put("productID", params.getProductId());
        map.put("purchaseToken", purchaseToken);
        // The sign is the MD5 of purchaseToken, orderID and the app key, joined in that order with
        // no separator. For example, token "t", order "o" and key "k" hash the text "tok".
        map.put("sign", Md5Util.md5(purchaseToken + params.getOrderID() + CwSdk.getInstance().getAppKey()));
        final String reply = HttpClient.post(notifyUrl, map);
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    // A null or non-JSON reply throws here and leaves json null, which leads to
                    // the failure branch.
                    json = new JSONObject(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only state 1 counts as paid. In that case the listeners get the PayResult first,
                // then the success result 10.
                if (json != null && json.optInt("state") == 1) {
                    PayResult payResult = new PayResult();
                    payResult.setProductID(params.getProductId());
                    payResult.setProductName(params.getProductName());
                    payResult.setExtension(new Gson().toJson(params));
                    CwSdk.getInstance().notifyPayResult(payResult);
                    CwSdk.getInstance().notifyResult(10, "google pay success");
                } else {
                    CwSdk.getInstance().notifyResult(11, "google pay failed");
                }
            }
        });
    }
}
