/*
 * Starts in-game purchases. init reads the amount rate and sets up each payment backend from the
 * same SdkConfig. startPay throttles calls and sets the currency, then treats the order's
 * productId as a JSON payload. It unquotes that text, keeps the whole JSON as the extension, reads
 * the pay-way list and options from it, and replaces productId with the inner productId. Depending
 * on show, the role level and a notice message, it then goes straight to GooglePlayPayer, or shows
 * a notice or confirmation before the pay-way list.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.cw.sdk.pay.ApkPayManager;
import com.cw.sdk.pay.CreditCardAltPayer;
import com.cw.sdk.pay.GooglePlayPayer;
import com.cw.sdk.pay.MolPayManager;
import com.cw.sdk.pay.PayPalPayment;
import com.cw.sdk.pay.StripePayManager;
import com.cw.sdk.pay.bean.PayWay;
import com.cw.sdk.service.CustomerService;
import com.cw.sdk.view.pay.PayConfirmDialog;
import com.cw.sdk.view.pay.PayListDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PayManager {
    private static PayManager instance;
    /**
     * Reused across payments while it belongs to the same activity, and rebuilt when the activity
     * changes.
     */
    private PayListDialog payListDialog;
    private final String logTag = this.getClass().getName();
    /**
     * Time in milliseconds of the last startPay call that got through. Starting at 0 lets the
     * first call pass.
     */
    private long lastPayTime;
    private Double defaultRate;

    private PayManager() {
        lastPayTime = 0;
        defaultRate = 1d;
    }

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * If reading the rate throws, 1 is used instead. Every backend is given the same config, and
     * PayPalPayment is set up through its INSTANCE.
     */
    public void init(SdkConfig sdkConfig) {
        try {
            defaultRate = sdkConfig.getDouble("default_amount_rate");
        } catch (Exception e) {
            defaultRate = 1d;
        }
        GooglePlayPayer.getInstance().init(sdkConfig);
        MolPayManager.getInstance().init(sdkConfig);
        PayPalPayment.INSTANCE.configure(sdkConfig);
        ApkPayManager.getInstance().init(sdkConfig);
        StripePayManager.getInstance().init(sdkConfig);
        CreditCardAltPayer.getInstance().init(sdkConfig);

    }

    /** The config's default_amount_rate (1 without one): an order's price times it is the amount shown. */
    public double getDefaultRate() {
        return defaultRate;
    }

    public void startPay(final PayParams payParams) {
        // Calls within two seconds of the last accepted one are dropped silently, with no result
        // reported.
        if (System.currentTimeMillis() - lastPayTime < 2000) {
            return;
        }
        lastPayTime = System.currentTimeMillis();
        Log.d("CWSDK", payParams.toString());
        // The order's own currency is always replaced: by default_currency when it is set, and by
        // USD otherwise.
        String currencyCode = CwSdk.getInstance().getSdkConfig().getString("default_currency");
        String pay_show_pravicy = CwSdk.getInstance().getSdkConfig().getString("pay_show_pravicy");
        if (!TextUtils.isEmpty(currencyCode)) {
            payParams.setCurrencyCode(currencyCode);
        } else {
            payParams.setCurrencyCode("USD");
        }
        try {
            String payExtension = payParams.getProductId();
            // A productId longer than two characters that starts with a quote is unescaped. For
            // example "{\"level\":3}" loses its backslashes to become "{"level":3}", and cutting
            // the first and last characters leaves {"level":3}.
            if (payExtension != null && payExtension.length() > 2 && payExtension.startsWith("\"")) {
                payExtension = payExtension.replace("\\", "");
                payExtension = payExtension.substring(1, payExtension.length());
                payExtension = payExtension.substring(0, payExtension.length() - 1);
                payParams.setProductId(payExtension);
            }
            // Set whether or not unquoting happened, so the extension always holds the full JSON
            // text.
            payParams.setExtension(payExtension);
            Log.d("CWSDK", payExtension);
            final PayWay payWay = new Gson().fromJson(payExtension, PayWay.class);
            // A productId that is not a JSON object makes JSONObject throw, and the catch below
            // reports code 11.
            JSONObject json = new JSONObject(payParams.getProductId());
            String productId = json.optString("productId");
            // opt* falls back to an empty string, 0 and false, so a payload without show always
            // goes straight to GooglePlayPayer.
            int level = json.optInt("level");
            boolean show = json.optBoolean("show");
            final String tip = json.optString("pay_notice_msg");
            payParams.setProductId(productId);
            // Buys directly from the store when show is false or the role is below level. For
            // example, level 10 with a role at level 7 skips every dialog. onPayStarted is called
            // only on this branch.
            if (!show || payParams.getRoleLevel() < level) {
                GooglePlayPayer.getInstance().pay(payParams);
                CwSdk.getInstance().onPayStarted(payParams);
            } else if (!TextUtils.isEmpty(tip)) {
                Log.d(logTag, "游戏处于公测阶段。。。");
                final Activity activity = CwSdk.getInstance().getActivity();

                AlertDialog tipDialog = new AlertDialog.Builder(activity).setMessage(tip).setNegativeButton(activity.getResources().getString(R.string.cw_contact_service), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CustomerService.getInstance().openService();
                    }
                }).setPositiveButton(activity.getResources().getString(R.string.cw_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showPayDialog(activity,payParams,payWay,pay_show_pravicy);
                    }
                }).create();
                // Touches outside cannot close the notice.
                tipDialog.setCanceledOnTouchOutside(false);
                tipDialog.show();

            } else {
                // No notice message, so the order goes straight to the pay dialogs.
                showPayDialog(CwSdk.getInstance().getActivity(), payParams,payWay, pay_show_pravicy);
            }
        } catch (Exception e) {
            // Any parsing or dialog failure reports code 11 with a fixed message through
            // CwSdk.notifyResult.
            e.printStackTrace();
            CwSdk.getInstance().notifyResult(11, "pay failed");
        }
    }

    /**
     * Only the exact string true in pay_show_pravicy puts PayConfirmDialog first. Null, empty or
     * any other value opens the pay-way list directly. The list dialog is rebuilt when its base
     * context is not this activity, for example after the game recreates its activity.
     */
    private  void showPayDialog(Activity activity,PayParams payParams,PayWay payWay,String pay_show_pravicy){
        if(pay_show_pravicy==null||pay_show_pravicy.isEmpty()||!"true".equals(pay_show_pravicy)){
            if (null == payListDialog || ((ContextWrapper) payListDialog.getContext()).getBaseContext() != activity) {
                payListDialog = new PayListDialog(activity);
            }
            payListDialog.setPayWayItems(payWay.getList())
                    .setPayParams(payParams)
                    .show();
        }else{
            // Shows the amount using defaultRate. On confirm it closes and the same list logic as
            // above runs.
            final PayConfirmDialog payConfirmDialog =new PayConfirmDialog(activity, payParams, this.defaultRate);
            payConfirmDialog.setListener(new PayConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    payConfirmDialog.dismiss();
                    if (null == payListDialog || ((ContextWrapper) payListDialog.getContext()).getBaseContext() != activity) {
                        payListDialog = new PayListDialog(activity);
                    }
                    payListDialog.setPayWayItems(payWay.getList())
                            .setPayParams(payParams)
                            .show();
                }
            });
            payConfirmDialog.show();
        }
    }

}
