/*
 * Wraps the payment object held in molPayment behind a lazily created singleton. init reads test
 * mode, keys and currency from SdkConfig and builds that object for the SDK's current activity.
 * pay hands it a Bundle of order fields together with the shared callback. pay keeps its PayParams
 * in pendingParams so the callback, which receives only a result code and a Bundle, can rebuild a
 * PayResult for the SDK. If the payment call throws, pay asks for READ_PHONE_STATE and calls
 * itself again once it is granted, or points the user to the app settings page when it is denied.
 */
package com.cw.sdk.pay;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cw.sdk.R;
import com.cw.sdk.CwSdk;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.SdkConfig;
import com.google.gson.Gson;
import com.jalbenex.payment.MolPayment;
import com.jalbenex.payment.MolPaymentCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class MolPayManager {
    private static MolPayManager instance;

    /**
     * Stays null until init completes without an exception; pay checks it and calls init again
     * while it is null.
     */
    private MolPayment molPayment;
    private String currencyCode;
    private boolean testMode;
    private String secretKey;
    private String applicationCode;

    /**
     * Set only after the payment call returns without throwing, and read by the callback; it is
     * never cleared, so a later success report reuses the last order that was started.
     */
    private PayParams pendingParams;

    private MolPayManager() {
    }

    public static MolPayManager getInstance() {
        if (instance == null) {
            instance = new MolPayManager();
        }

        return instance;
    }

    /**
     * loadConfig must run before the static MolPayment.setTestMode call because that call takes testMode; any
     * exception is logged and leaves molPayment as it was, which is null on first use.
     */
    public void init(SdkConfig config) {
        loadConfig(config);

        try {
            MolPayment.setTestMode(testMode);
            molPayment = new MolPayment(CwSdk.getInstance().getActivity(), secretKey, applicationCode);
        } catch (Exception e) {
            log("mol sdk init failed with exception :" + e.getMessage());
        }
    }

    /**
     * Reads the four mol_ keys and keeps the values exactly as SdkConfig returns them; nothing
     * here checks for empty values.
     */
    private void loadConfig(SdkConfig config) {
        testMode = config.getBoolean("mol_test_mode");
        secretKey = config.getString("mol_secret_key");
        applicationCode = config.getString("mol_application_code");
        currencyCode = config.getString("mol_currency_code");
    }

    public void pay(final PayParams params) {
        // The Bundle carries referenceId, amount, currencyCode, customerId and description from
        // the order; amount is the raw price put as a long, with no unit conversion here.
        Bundle bundle = new Bundle();
        log(params.getOrderID());
        log(params.getPrice() + "");
        log(currencyCode);
        log(params.getRoleId());
        log(params.getProductDesc());
        bundle.putString("referenceId", params.getOrderID());
        bundle.putLong("amount", params.getPrice());
        bundle.putString("currencyCode", currencyCode);
        bundle.putString("customerId", params.getRoleId());
        bundle.putString("description", params.getProductDesc());

        try {
            // Lazy init covers pay being called before init; if init fails, molPayment stays null,
            // the next line throws, and control moves to the catch branch.
            if (molPayment == null) {
                init(CwSdk.getInstance().getSdkConfig());
            }

            molPayment.pay(CwSdk.getInstance().getActivity(), bundle, callback);
            // Stored only after the call returns, so a call that throws leaves the previous
            // pending order in place.
            pendingParams = params;
        } catch (Exception e) {
            e.printStackTrace();
            log("exception in mol pay :" + e.getMessage());
            // With READ_PHONE_STATE already granted a retry would fail the same way: report the failure.
            if (CwSdk.getInstance().getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                CwSdk.getInstance().notifyResult(11, "mol pay failed");
                return;
            }
            // Otherwise request READ_PHONE_STATE and retry the payment once it is granted.
            AndPermission.with(CwSdk.getInstance().getActivity())
                    .runtime()
                    .permission(Manifest.permission.READ_PHONE_STATE)
                    .onDenied(new Action<List<String>>() {
                        // On denial a non-cancelable dialog offers the app's system settings page;
                        // request code 100 is passed, but nothing in this class reads that result.
                        @Override
                        public void onAction(List<String> permissions) {
                            CwSdk.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(CwSdk.getInstance().getActivity())
                                            .setMessage(R.string.cw_permission_request_message_mol)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.cw_dialog_cancel, null)
                                            .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", CwSdk.getInstance().getActivity().getPackageName(), null);
                                                    intent.setData(uri);
                                                    CwSdk.getInstance().getActivity().startActivityForResult(intent, 100);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            });
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        // Retries pay with the same params on the main thread; a retry that
                        // throws again reports the failure, as the permission is then granted.
                        @Override
                        public void onAction(List<String> permissions) {
                            CwSdk.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    pay(params);
                                }
                            });
                        }
                    }).start();
        }
    }

    private void log(String message) {
        Log.d("MolSDK", message == null ? "null" : message);
    }

    /**
     * Only result code 1 leads to any notification. Within it, a result string of exactly "A10000"
     * counts as success. A null Bundle or a missing key leaves resultMsg null and falls into the
     * failed branch (notifyResult 11). On success the PayResult goes out only when pendingParams
     * is set, but notifyResult 10 is sent either way.
     */
    private MolPaymentCallback callback = new MolPaymentCallback() {
        @Override
        public void onResult(int result, Bundle responseData) {
            String resultMsg = null;
            try {
                resultMsg = responseData.getString("result");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == 1) {
                if (resultMsg != null && resultMsg.equals("A10000")) {
                    if (pendingParams != null) {
                        PayResult payResult = new PayResult();
                        payResult.setProductID(pendingParams.getProductId());
                        payResult.setProductName(pendingParams.getProductName());
                        payResult.setExtension(new Gson().toJson(pendingParams));

                        CwSdk.getInstance().notifyPayResult(payResult);
                    }
                    CwSdk.getInstance().notifyResult(10, "mol pay success");
                } else {
                    CwSdk.getInstance().notifyResult(11, "mol pay failed");
                }
            }
        }
    };
}
