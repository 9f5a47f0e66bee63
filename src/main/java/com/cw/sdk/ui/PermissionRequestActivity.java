/*
 * Acts as the launch gate in front of the game. It asks for the external storage permissions, then
 * posts the app ID, device ID and a SHA-1 key hash to a remote IP-check URL. The reply decides
 * whether to run a version check, open FirstActivity directly, or show an error that ends the
 * process. The version check can show an update dialog, hand off to another installed package, or
 * start the game activity named in config. Both URLs are static fields read from the CwSdk config
 * when the class loads, so that config must be ready before this class is first used.
 */
package com.cw.sdk.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.c.g.l.FirstActivity;
import com.cw.sdk.CwSdk;
import com.cw.sdk.R;
import com.cw.sdk.cccc;
import com.cw.sdk.http.HttpClientHolder;
import com.cw.sdk.http.Remark;
import com.cw.sdk.http.TextCallback;
import com.cw.sdk.http.UpdateData;
import com.cw.sdk.http.VersionData;
import com.cw.sdk.log.Logger;
import com.cw.sdk.ui.bean.CheckIpData;
import com.cw.sdk.ui.bean.Data;
import com.cw.sdk.update.UptActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequestActivity extends AppCompatActivity {

    /**
     * Built once, the first time it is needed, and cached; onDestroy drops the reference.
     */
    private AlertDialog updateDialog = null;
    //远程配置的版本检查Url；
    public static final String versionCheckUrl = CwSdk.getInstance().getSdkConfig().getString("app_version_check_url");
    //远程配置的检查IP地址Url；
    public static final String checkIpUrl = CwSdk.getInstance().getSdkConfig().getString("app_check_ip_url");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉主题中Activity默认的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_permission_request);

        // Only a grant of both storage permissions moves on to the IP check; denial shows the
        // dialog below, which always ends the process.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.debug("CWSDK", "allowed");
                        Logger.debug("CWSDK", TextUtils.join(",", permissions));

                        requestCheckIp();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Logger.debug("CWSDK", "not allowed");
                        Logger.debug("CWSDK", TextUtils.join(",", permissions));

                        // The dialog is non-cancelable, so the user must press a button. Either
                        // button dismisses it, and the dismiss listener then kills the process,
                        // which also happens right after the settings screen is opened.
                        new AlertDialog.Builder(PermissionRequestActivity.this)
                                .setMessage(R.string.cw_permission_request_message)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 100);
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        System.exit(0);
                                        Process.killProcess(Process.myPid());
                                    }
                                }).create().show();
                    }
                })
                .start();
    }

    /**
     * Compute the SHA-1 digest of the data as colon-separated hex.
     *
     * @param data The byte data array.
     * @return The sha1 string.
     */
    private String sha1Hex(byte[] data) {
        // A null input returns null, which requestCheckIp turns into the value default.
        if (data == null) {
            return null;
        }

        try {
            // "SHA" is the standard JCA name for SHA-1, so the digest is 20 bytes and the text is
            // 59 characters long: 20 hex pairs plus 19 colons.
            MessageDigest digester = MessageDigest.getInstance("SHA");
            digester.update(data);
            byte[] digest = digester.digest();
            return toColonHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Format the bytes as two-digit hex values separated by colons.
     *
     * @param key The key hash byte array.
     * @return The final string key hash.
     */
    private String toColonHex(byte[] key) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < key.length; i++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 prints as ff rather than
            // ffffffff, and single-digit values get a leading zero; for example, bytes {0x0A,
            // 0xFF} give 0a:ff.
            if (Integer.toHexString(key[i] & 0xFF).length() == 1) {
                builder.append("0").append(Integer.toHexString(key[i] & 0xFF));
            } else {
                builder.append(Integer.toHexString(key[i] & 0xFF));
            }

            // A colon follows every byte except the last; an empty array gives an empty string.
            if (key.length - 1 != i) {
                builder.append(":");
            }
        }
        return builder.toString();
    }

    private void requestCheckIp() {

        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appID", "" + CwSdk.getInstance().getAppID());
        paramsMap.put("deviceID", CwSdk.getInstance().getDeviceID());

        // Hashes the bytes returned by cccc.bytesFromJNI and sends them in colon hex form; a null
        // or empty hash is sent as default.
        String keyHash = sha1Hex(cccc.bytesFromJNI());
        paramsMap.put("keyHash", TextUtils.isEmpty(keyHash) ? "default" : keyHash);
        Logger.info("CWSDK", paramsMap.toString());
        // A missing checkIpUrl shows the -202 toast and returns, leaving this screen up with no
        // further step.
        if (TextUtils.isEmpty(checkIpUrl)) {
            Toast.makeText(this, "loading fail -202", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpClientHolder.getInstance().postForm(checkIpUrl, paramsMap, new TextCallback() {
            // A failed request shows the loading failure and closes this screen.
            @Override
            public void handleError(String code) {
                loadFail(code);
            }

            @Override
            public void handleSuccess(String result) {
                // handleCheckIpResponse parses on the callback's thread and posts its UI work to
                // the main thread; a reply that is not JSON fails like a failed request.
                try {
                    handleCheckIpResponse(result);
                } catch (JsonSyntaxException e) {
                    handleError("invalid reply");
                }
            }
        });
    }

    /**
     * Reached only from a check-IP reply with state 1; it sends appID, channelID, deviceID and the
     * clientVersion from config.
     */
    private void checkVersion() {

        final Map<String, String> paramsMap = new HashMap<>();
        CwSdk cwSdk = CwSdk.getInstance();
        paramsMap.put("appID", "" + cwSdk.getAppID());
        paramsMap.put("channelID", "" + cwSdk.getChannelID());
        paramsMap.put("clientVersion", cwSdk.getSdkConfig().getString("clientVersion"));
        paramsMap.put("deviceID", cwSdk.getDeviceID());

        // Created before the URL check and dismissed in both callbacks; this method never shows
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // A missing versionCheckUrl shows a toast and returns without launching anything.
        if (TextUtils.isEmpty(versionCheckUrl)) {
            Toast.makeText(this, "loading fail -201", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpClientHolder.getInstance().postForm(versionCheckUrl, paramsMap, new TextCallback() {
            @Override
            public void handleError(String code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                loadFail(code);
            }

            @Override
            public void handleSuccess(String result) {
                Gson gson = new Gson();
                // Parsing runs on the callback's thread; only the UI work below is posted to the
                // main thread. A reply that is not JSON, or an empty one (parsed to null), fails
                // like a failed request.
                final UpdateData data;
                try {
                    data = gson.fromJson(result, UpdateData.class);
                } catch (JsonSyntaxException e) {
                    handleError("invalid reply");
                    return;
                }
                if (data == null) {
                    handleError("empty reply");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Any state other than 1 goes straight to launchGame.
                        if (data.getState() == 1) {//有更新
                            com.cw.sdk.update.storage.Logger.logDebug("state=" + data.getState() + "，需要更新！");
                            final VersionData version = data.getData();

                            try {
                                // A null package name matches neither branch, so no dialog or
                                // launch follows and the activity stays open.
                                if (version.getApkPackageName() != null) {
                                    String currentPackageName = getApplicationInfo().packageName;
                                    // When the package matches this app, the update is offered in
                                    // place; otherwise the other app's launcher activity is opened
                                    // and this process exits.
                                    if (currentPackageName.equals(version.getApkPackageName())) {
                                        showUpdateDialog(version);
                                    } else {
                                        // getLaunchIntentForPackage returns null when the package
                                        // isn't installed, so startActivity throws and the catch
                                        // shows the update dialog instead.
                                        Intent intent = getPackageManager()
                                                .getLaunchIntentForPackage(version.getApkPackageName());
                                        startActivity(intent);
                                        System.exit(0);
                                    }
                                }
                            } catch (Exception e) {
                                com.cw.sdk.update.storage.Logger.logDebug("未安装，跳转更新页面");
                                showUpdateDialog(version);
                            }
                        } else {
                            launchGame();
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects JSON shaped like CheckIpData, and a missing state is read as 0. With data present,
     * state 1 runs the version check; otherwise enterGame true opens FirstActivity and anything
     * else shows the IP error dialog. For example, {"state":0,"data":{"enterGame":true}} skips the
     * version check and opens FirstActivity. A null data always shows the error dialog, and an
     * empty reply fails like a failed request.
     */
    private void handleCheckIpResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            final CheckIpData checkIpData = gson.fromJson(result, CheckIpData.class);
            final int state = (checkIpData.getState() == null) ? 0 : checkIpData.getState();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Data data = checkIpData.getData();
                    if (null != data && state == 1) {
                        checkVersion();
                    } else if (null != data) {
                        Boolean enterGame = data.isEnterGame();
                        if (null != enterGame && enterGame) {
                            //进入游戏
                            Intent intent = new Intent(PermissionRequestActivity.this, FirstActivity.class);//要跳转到的活动
                            startActivity(intent);
                            // Zero animations make the switch to FirstActivity happen without a
                            // transition.
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            //isEnter == false || null
                            showIpErrorDialog();
                        }
                    } else {
                        //data == null;
                        showIpErrorDialog();
                    }
                }
            });
        } else {
            com.cw.sdk.update.storage.Logger.logError("检查IP接口返回数据为空");
            loadFail("empty reply");
        }
    }

    /**
     * A check that got no usable reply shows the loading failure and closes this screen, which
     * ends the app; the next start checks again. Safe to call from the callback's thread.
     */
    private void loadFail(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PermissionRequestActivity.this, "loading fail " + code, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Non-cancelable, and its only button exits, so once shown this dialog always ends the
     * process.
     */
    private void showIpErrorDialog() {
        new AlertDialog.Builder(PermissionRequestActivity.this)
                .setCancelable(false)
                .setMessage(R.string.ip_dialog_message)
                .setPositiveButton(R.string.ip_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .create().show();
    }

    private void showUpdateDialog(final VersionData versionData) {
        // Built only once, so later calls show the same dialog, whose buttons still hold the
        // VersionData from the first call.
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(PermissionRequestActivity.this)
                    .setMessage(R.string.cw_update_msg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isForce is a Boolean and null counts as not forced, so cancel then
                            // launches the game.
                            Boolean force = versionData.isForce();
                            if(force != null && force){
                                System.exit(0);
                            }else {
                                launchGame();
                            }
                        }
                    })
                    .setPositiveButton(R.string.cw_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Remark> remarkList = versionData.getRemarkList();
                            final String apkUrl = versionData.getApkUrl();

                            // A URL ending in .apk goes to UptActivity with request code 1, so
                            // onActivityResult can tell its result apart; any other URL is opened
                            // in an external viewer.
                            if (apkUrl != null && apkUrl.endsWith(".apk")) {
                                Intent intent = new Intent(PermissionRequestActivity.this, UptActivity.class);
                                intent.putExtra("key_apk_url", apkUrl);
                                // The authority is this app's package name plus
                                // .provider.UpdateProvider; for package com.example.game it
                                // becomes com.example.game.provider.UpdateProvider.
                                String fileProvider = getApplicationInfo().packageName + ".provider.UpdateProvider";
                                intent.putExtra("key_file_provider", fileProvider);

                                // The first remark's message becomes the update text, and every
                                // remark's image URL goes into the background list; an empty list
                                // adds neither extra.
                                if (remarkList.size() > 0) {
                                    intent.putExtra("key_update_info", remarkList.get(0).getMsg());
                                    ArrayList<String> imgList = new ArrayList<String>();
                                    for (Remark remark : remarkList) {
                                        imgList.add(remark.getImgUrl());
                                    }
                                    intent.putStringArrayListExtra("key_background_list", imgList);
                                }
                                startActivityForResult(intent, 1);
                            } else {
                                // Any failure parsing or opening the URL, including a null apkUrl,
                                // is printed, and the dialog closes with nothing else happening.
                                try {
                                    //指定网址
                                    Uri uri = Uri.parse(apkUrl);
                                    //定义Intent为ACTION_VIEW
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    //将uri赋值给Intent
                                    intent.setData(uri);
                                    //启动Intent
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .create();
        }

        updateDialog.show();
    }

    private void launchGame() {
        //直接进入游戏
        try {
            // The game activity is loaded by reflection from the gameLaunchActivityClass config
            // key; an unknown class name is printed and this screen stays open.
            String launchActivityClass = CwSdk.getInstance().getSdkConfig().getString("gameLaunchActivityClass");
            Logger.debug("CWSDK", "launchActivityClass:" + launchActivityClass);
            startActivity(new Intent(this, Class.forName(launchActivityClass)));
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Clearing the close animation here covers every finish call in this class, including the
        // one in launchGame.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateDialog != null){
            updateDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //从更新页面回来，resultCode==2表示安装包下载并安装完成，requestCode用来标记ActivityResult，
        if (requestCode == 1) {
            // Whatever the result (2, 3, or backing out of the update page), the update dialog
            // shows again: update once more, or cancel as before.
            if (resultCode == 2) {
                com.cw.sdk.update.storage.Logger.logDebug("安装完成，resultCode=" + resultCode);
            } else if (resultCode == 3) {
                com.cw.sdk.update.storage.Logger.logError("安装信息出错");
            }
            if (updateDialog != null) {
                updateDialog.show();
            }
        } else {
            // Any other request code, such as 100 from the permission settings screen, ends the
            // process.
            System.exit(0);
        }
    }
}
