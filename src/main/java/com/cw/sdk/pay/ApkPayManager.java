/*
 * Hands a payment off to a separate installed app. pay reads the target package, activity class,
 * message and download link from the JSON in the PayParams extension. It then starts that activity
 * with the serialized order, user ID, channel ID and the notify URL loaded by init. If anything on
 * that path throws, such as the target app not being installed, the user gets a dialog that opens
 * apkUrl in a viewer, or there is only a debug log when no link is known.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cw.sdk.R;
import com.cw.sdk.CwSdk;
import com.cw.sdk.PayParams;
import com.cw.sdk.SdkConfig;
import com.cw.sdk.log.Logger;
import com.cw.sdk.view.pay.GPAlertDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ApkPayManager {
    private final static String TAG = "com.cw.sdk.pay.e";

    private static ApkPayManager instance;
    private String apkUrl;
    /**
     * Taken from callback_url_google in init; it is still null if pay runs before init.
     */
    private String notifyUrl;

    private ApkPayManager() {
    }

    public static ApkPayManager getInstance() {
        if (instance == null) {
            instance = new ApkPayManager();
        }

        return instance;
    }

    public void init(SdkConfig config) {
        notifyUrl = config.getString("callback_url_google");
    }

    public void pay(PayParams params) {
        String tip = null;
        try {
            // optString returns an empty string for missing keys, so a missing packageName or
            // payClassName only fails at startActivity, which lands in the catch.
            JSONObject json = new JSONObject(params.getExtension());
            String packageName = json.optString("packageName");
            String clazz = json.optString("payClassName");
            tip = json.optString("payMessage");
            String payParams = new Gson().toJson(params);
            // apkUrl is a field, so if parsing throws before this line, the catch sees the value
            // left by an earlier call.
            apkUrl = json.optString("apkUrl");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("payparams", payParams);
            intent.putExtra("userID", CwSdk.getInstance().getUser().getUserID());
            intent.putExtra("channelID", CwSdk.getInstance().getChannelID());
            intent.putExtra("notifyUrl", notifyUrl);
            intent.setComponent(new ComponentName(packageName, clazz));
            CwSdk.getInstance().getActivity().startActivity(intent);
        } catch (Exception ex) {
            // tip is null when parsing failed before it was read, and empty when payMessage was
            // absent; in both cases it falls back to the apk_pay_msg string.
            if (TextUtils.isEmpty(tip)) {
                tip = CwSdk.getInstance().getActivity().getString(R.string.apk_pay_msg);
            }

            Activity activity = CwSdk.getInstance().getActivity();
            if (!TextUtils.isEmpty(apkUrl)) {
                GPAlertDialog.Factory.create(
                        activity,
                        activity.getString(R.string.apk_pay_title),
                        tip,
                        activity.getString(R.string.apk_pay_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //指定网址
                                Uri uri = Uri.parse(apkUrl);
                                //定义Intent为ACTION_VIEW
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                //将uri赋值给Intent
                                intent.setData(uri);
                                //启动Intent
                                CwSdk.getInstance().getActivity().startActivity(intent);
                            }
                        }).show();
            } else {
                Logger.debug(TAG, "插件url为空");
            }
        }
    }
}
