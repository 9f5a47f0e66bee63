/*
 * Runs a card payment in two stages. startPayment shows a CreditCardDialog, and on submit a Stripe
 * token is created from the card with publishKey. A StripeChargeTask then posts the token ID and
 * order ID to chargeUrl in the background. The JSON state in the reply decides the outcome: 1
 * closes the card dialog and reports a PayResult built from pendingParams, and anything else shows
 * a failure toast. The progress HUD, card dialog and pending order are fields shared between
 * startPayment and the task, so only the latest payment is tracked.
 */
package com.cw.sdk.pay;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cw.sdk.R;
import com.cw.sdk.CwSdk;
import com.cw.sdk.PayManager;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.SdkConfig;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.view.loading.KProgressHUD;
import com.cw.sdk.view.pay.CreditCardDialog;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.exception.AuthenticationException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StripePayManager {
    private static StripePayManager instance;
    /**
     * Built lazily on the first submit and reused for later payments.
     */
    private KProgressHUD progressHud;
    private CreditCardDialog cardDialog;
    private String publishKey;
    private String chargeUrl;
    private PayParams pendingParams;

    private StripePayManager() {

    }

    public static StripePayManager getInstance() {
        if (instance == null) {
            instance = new StripePayManager();
        }
        return instance;
    }

    public void init(SdkConfig config) {
        publishKey = config.getString("stripe_publish_key");
        chargeUrl = config.getString("stripe_charge_url");
    }

    public void startPayment(final PayParams params) {
        // Each call replaces cardDialog, so the charge task always dismisses the most recently
        // created dialog.
        cardDialog = new CreditCardDialog(CwSdk.getInstance().getActivity(), params, PayManager.getInstance().getDefaultRate(), new CreditCardDialog.SubmitListener() {
            @Override public void onSubmit(Card card) {
                if (progressHud == null) {
                    progressHud = KProgressHUD.create(CwSdk.getInstance().getActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                }

                CwSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        progressHud.show();
                    }
                });

                // An AuthenticationException from the Stripe calls is only printed; no toast is
                // shown and the HUD stays up.
                try {
                    new Stripe(CwSdk.getInstance().getActivity(), publishKey)
                            .createToken(card, new TokenCallback() {
                                @Override public void onSuccess(Token token) {
                                    String tokenId = token.getId();
                                    String orderId = params.getOrderID();
                                    new StripeChargeTask().execute(tokenId, orderId);
                                }

                                @Override public void onError(Exception e) {
                                    Toast.makeText(CwSdk.getInstance().getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                }
            }
        });

        cardDialog.show();

        // Assigned after show(), and the charge result reads this field rather than the params
        // captured by the listener.
        pendingParams = params;
    }

    /**
     * doInBackground performs the network post off the main thread, and onPostExecute handles the
     * reply back on the main thread.
     */
    private class StripeChargeTask extends AsyncTask<String, Integer, String> {

        @Override protected String doInBackground(String... params) {
            return requestCharge(params);
        }

        @Override protected void onPostExecute(String result) {
            handleChargeResult(result);
        }

        /**
         * Expects exactly two arguments in order, the token ID and then the order ID, which are
         * sent as the form fields tokenID and orderID.
         */
        protected String requestCharge(String... params) {
            String tokenId = params[0];
            String orderId = params[1];

            Map<String, String> map = new HashMap<>();
            map.put("tokenID", tokenId);
            map.put("orderID", orderId);

            return HttpClient.post(chargeUrl, map);
        }

        protected void handleChargeResult(String result) {
            try {
                if (progressHud.isShowing()) {
                    CwSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            progressHud.dismiss();
                        }
                    });
                }

                // Text that isn't JSON makes this constructor throw; the catch only prints it, so
                // no toast appears and the card dialog stays open.
                JSONObject jsonObject = new JSONObject(result);
                // optInt gives 0 for a missing or unparseable state, so a reply such as
                // {"ok":true} is treated as a failure.
                int state = jsonObject.optInt("state");
                if (state == 1) {
                    cardDialog.dismiss();

                    if (pendingParams != null) {
                        PayResult payResult = new PayResult();
                        payResult.setProductID(pendingParams.getProductId());
                        payResult.setProductName(pendingParams.getProductName());
                        payResult.setExtension(new Gson().toJson(pendingParams));

                        CwSdk.getInstance().notifyPayResult(payResult);
                    }
                } else {
                    CwSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(CwSdk.getInstance().getActivity(), R.string.cw_toast_stripe_pay_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
