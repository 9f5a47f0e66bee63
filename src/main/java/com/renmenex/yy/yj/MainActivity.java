/*
 * Hosts the Unity player full screen and connects it to the CwSdk login, payment, role-report and
 * account services. Unity calls the public methods such as Init, Login, Pay and SubmitGameInfo.
 * Most of them hand SDK work to CwSdk.runOnMainThread, and results go back to Unity through
 * UnitySendMessage, addressed to the GameObject name that Init stores in m_UnityCallback. Login
 * finishes asynchronously in the auth listener registered in onCreate, which also caches the token
 * in static state that Logout clears. Lifecycle and input callbacks are forwarded to the SDK and
 * to the player, and a separate path downloads an update APK on a worker thread and launches the
 * installer.
 */
package com.renmenex.yy.yj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cw.sdk.PayParams;
import com.cw.sdk.RoleExtraData;
import com.cw.sdk.plugin.GameTracker;
import com.cw.sdk.plugin.PaymentManager;
import com.cw.sdk.CwSdk;
import com.cw.sdk.service.CustomerService;
import com.cw.sdk.service.ServiceManager;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.DefaultSdkListener;
import com.cw.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used as the context for the download progress dialog; because it is
     * static, it refers to the most recently created instance.
     */
    private static MainActivity m_CurrentActivity;
    private static boolean m_autoLogin = false;
    private static boolean m_cLoginCall = false;
    /**
     * Token from the last auth result; Logout clears it.
     */
    private static String m_token = "";
    private static boolean m_IsLogin = false;
    /**
     * Cached login reply; when it is non-empty, Login sends it to Unity directly and clears it
     * instead of starting a new SDK login.
     */
    private static String m_loginInfo = "";
    /**
     * Guards SubmitGameInfo so that role info is submitted only once per process.
     */
    private static boolean m_IsOpenFloat = false;
    /**
     * Name of the Unity GameObject that receives every callback; Init sets it, so Init must run
     * before any call that reports back.
     */
    public static String m_UnityCallback;
    private static final String LOGIN_CALLBACK = "Android_LoginCallback";
    private static final String PAY_CALLBACK = "Android_PayCallback";
    public static final String LOGOUT_CALLBACK = "Android_LogoutCallback";
    private static final String INIT_CALLBACK = "Android_InitCallback";
    protected UnityPlayer mUnityPlayer = null;
    private static final int GET_UNDATAINFO_ERROR = 1;
    private static final int DOWN_ERROR = 0;
    // 中心公钥
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl8peiP2pGmtUOhT0kdsNDD++KkUo430BtKjItiPZKLBHYtoEKANgIqIbs8ZO1Rvm1T0F93ERQBMlI3kuwL1NI2Z2JgG7Yms2VYbOWzd31vd03+7gfI0VetyFmH2lXITDVrKLNf9Sqt0GKVWzlFaoCNanyKLMpXVT8hzzp6SjfnxX4stJu8ZN8YFDKKDqAbj5/m/ax/35HMTf+4DjwgVgh9Em8Oo0TSRUeMy4tXnHfSvdKCOYrT5Mc5z4Yh7Njs6Rgu0BqqOvCLHB5rHOxSBX06+GqziOo8DtUZqVtt9AJk7xPtDLFTTiZo4yiPBKbtFsxOgXgwKgcLu+1zwEBShqzwIDAQAB";

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Unity", "rt");
        super.onCreate(savedInstanceState);
        m_CurrentActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The SDK is initialised before the listener is set; the auth listener is what turns a
        // later Login into a Unity callback.
        CwSdk.getInstance().init(this);
        CwSdk.getInstance().initialize();
        CwSdk.getInstance().setSdkListener(new DefaultSdkListener(){
            @Override
            public void onAuthResult(UToken uToken) {
                String token = uToken.getToken();
                m_token = token;
                // The reply is a success flag, the user id and the token joined by '#', e.g.
                // "1#42#abc".
                String info = 1 + "#" + uToken.getUserID() + "#" + token;
                UnityPlayer.UnitySendMessage(m_UnityCallback, LOGIN_CALLBACK, info);
                Log.d("Unity", "Login: " + info);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The SDK sees the intent first, and setIntent then makes getIntent return this newest
        // intent instead of the launch intent.
        CwSdk.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded so the Unity player tracks window focus.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CwSdk.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CwSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    // Resume Unity
    @Override
    protected void onResume() {
        // The SDK is notified before super and the Unity player after it, the same order that
        // onPause uses.
        CwSdk.getInstance().onResume();
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        CwSdk.getInstance().onStart();
        super.onStart();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        CwSdk.getInstance().onPause();
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onStop() {
        CwSdk.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        CwSdk.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        CwSdk.getInstance().onDestroy();
        // The Unity player shuts down after the SDK is told and before super.onDestroy.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        CwSdk.getInstance().onBackPressed();
        // The SDK handles back first, and super then performs the default back handling.
        super.onBackPressed();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Other actions go through normal dispatch, which ends in onKeyDown or onKeyUp below and
        // so still reaches Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key and motion events go to the Unity player, and its return value decides whether the
        // event counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public void PackageUpgrade(String url) {
        // Unity's entry point for an update; it passes the APK URL to downLoadApk.
        downLoadApk(url);
    }

    public void ExitGame(String info, String separator) {
        // Unity calls in on its own thread, so the dialog is built on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage("Are you sure to exit game?")
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Only Confirm ends the activity; Cancel just closes the dialog.
                                MainActivity.this.finish();
                            }
                        }).setNegativeButton("Cancel", null).show();
            }
        });
    }

    /**
     * 下载新版本
     */
    protected void downLoadApk(final String path) {
        //由于软件升级是一个耗时操作,因此创建一个线程来处理下载
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pd; // 进度条对话框
                //进度条,在下载的时候实时更新进度
                pd = new ProgressDialog(m_CurrentActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog is not cancelable, so the user cannot dismiss it during the download;
                // it closes only on success or in the error handler.
                pd.setCancelable(false);
                pd.setMessage("正在下载更新");
                pd.show();
                // Network I/O runs on this worker thread, off the UI thread where the dialog was
                // created.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            File file = getFileFromServer(path, pd);
                            // Waits 3 seconds after the download before launching the installer,
                            // and the dialog stays on screen meanwhile.
                            sleep(3000);
                            installApk(file);
                            pd.dismiss(); //结束掉进度条对话框
                        } catch (Exception e) {
                            // Toast只能在UI线程里弹出
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
    }

    //安装apk
    protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".provider.UpdateProvider" and must match a
        // FileProvider declared in the manifest that covers the cache directory; the read-grant
        // flag lets the installer open the resulting content URI.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider.UpdateProvider", file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Downloads path into the cache file hunter_updata.apk, overwriting any earlier copy, and
     * reports progress in whole MiB. It returns null without connecting when external storage is
     * not mounted.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase has a 5 s limit; no read timeout is set.
            conn.setConnectTimeout(5000);
            conn.connect();
            // Max and progress both use whole MiB by integer division, e.g. a 25,165,824-byte file
            // gives max 24 and one progress step per MiB; a file under 1 MiB or an unknown length
            // (-1) gives max 0.
            pd.setMax(conn.getContentLength() / (1024 * 1024));
            InputStream is = conn.getInputStream();
            // The cache directory comes from the dialog's context, so this static method needs no
            // activity reference.
            File file = new File(pd.getContext().getCacheDir(),
                    "hunter_updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total / (1024 * 1024)); //这里就是关键的实时更新进度了
                }
            } finally {
                // The streams are closed even if a read or write throws, and the exception then
                // propagates to the handler in downLoadApk.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * With no cached reply, starts the SDK login on its main thread, and the result arrives later
     * through onAuthResult; otherwise it replays m_loginInfo to Unity at once and clears it, so
     * the next call logs in again.
     */
    public void Login() {
        Log.d("Unity", "Login: ");
        if (m_loginInfo.equals("")) {
            // Records that Unity asked for a login.
            m_cLoginCall = true;
            CwSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Unity", "CWUser.getInstance().login");
                    ServiceManager.getInstance().login();
                }
            });
        } else {
            UnityPlayer.UnitySendMessage(m_UnityCallback, LOGIN_CALLBACK, m_loginInfo);
            m_loginInfo = "";
        }
    }

    public void Logout() {
        Log.d("Unity", "Logout: ");
        // The cached login data and token are cleared first, so any Login after this goes to the
        // SDK; Unity receives "1" only after the SDK logout call returns.
        m_loginInfo = "";
        m_token = "";
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().logout();
                UnityPlayer.UnitySendMessage(m_UnityCallback, MainActivity.LOGOUT_CALLBACK, "1");
            }
        });
    }

    /**
     * Splits payInfo with String.split, so separator is a regular expression, and needs at least
     * 15 fields or it throws ArrayIndexOutOfBoundsException. The order is created synchronously on
     * the calling thread through an HTTP post, and only the SDK pay call moves to the main thread.
     */
    public void Pay(String payInfo, String separator) {
        Log.d("Unity", "Pay: ");
        Log.d("Unity", "pas = " + payInfo);
        final String[] pas = payInfo.split(separator);
        String money = pas[0];
        String money_cent = pas[1];
        final String goodsID = pas[2];
        final String goodsName = pas[3];
        final String roleID = pas[4];
        final String roleName = pas[5];
        final String severID = pas[6];
        String lookOn = pas[7];
        String debug = pas[8];
        String debugPrice = pas[9];
        String occupation = pas[10];
        String level = pas[11];
        final String severName = pas[12];
        final String roleLv = pas[13];
        final String roleVip = pas[14];

        // Converts the tier sent by Unity into a USD amount in cents, as the comments show, e.g.
        // "6" becomes "99" for 0.99. Any other value passes through unchanged and must still parse
        // as an int later.
        switch (money){
            case "6": money="99";break;//0.99
            case "30": money="499";break;//4.99
            case "50": money="1999";break;//19.99
            case "98": money="999";break;//9.99
            case "198": money="1999";break;//19.99
            case "328": money="3999";break;//39.99
            case "648": money="9999";break;//99.99
        }
        Log.d("Unity", "goodsId = " + goodsID);
        // Builds a compact reference from seven numbers in base 61 joined by 'Z'. Base-61 digits
        // stop at 'Y', so 'Z' never appears inside a field, e.g. server 100 and lookOn 0 begin
        // "1DZ0Z". A non-numeric field throws NumberFormatException here, before any request is
        // sent.
        final String extInfo = _10to61(Integer.parseInt(severID))
                + 'Z' + _10to61(Integer.parseInt(lookOn))
                + 'Z' + _10to61(Long.parseLong(roleID))
                + 'Z' + _10to61(Integer.parseInt(debug))
                + 'Z' + _10to61(Integer.parseInt(goodsID))
                + 'Z' + _10to61(Integer.parseInt(debugPrice))
                + 'Z' + _10to61(System.currentTimeMillis());
        Log.d("Unity", "extInfo = " + extInfo);
        String res = "";
        String orderID = "";
        String extension = "";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userID", CwSdk.getInstance().getUser().getUserID() + "");
        paramsMap.put("productID", goodsID);
        paramsMap.put("productName", goodsName);
        paramsMap.put("productDesc", goodsName);
        paramsMap.put("money", money);
        paramsMap.put("currency", "USD");
        paramsMap.put("roleID", roleID);
        paramsMap.put("roleName", roleName);
        paramsMap.put("roleLevel", roleLv);
        // extInfo is sent both as the order reference and as the extension.
        paramsMap.put("cpOrderID", extInfo);
        paramsMap.put("serverID", severID);
        paramsMap.put("serverName", severName);
        paramsMap.put("extension", extInfo);

        // Blocks until the server answers and expects JSON whose data object holds orderID and
        // extension.
        res = HttpClient.post("http://orders.example:30098/cwserver/pay/getOrderID", paramsMap);
        try {
            JSONObject resjsonObject = new JSONObject(res);
            JSONObject data = resjsonObject.getJSONObject("data");
            orderID = data.optString("orderID");
            extension = data.optString("extension");
            Log.d("Unity", "res = " + res);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Unity", "httpPost请求失败");
            // If the reply cannot be parsed, Pay ends without starting a payment and without a
            // Unity callback.
            return;
        }

        // Copied into final locals so the Runnable can capture them; the server's extension
        // becomes the SDK product id.
        final String sdkProductIDF = extension;
        final String orderIDF = orderID;
        final String finalMoney = money;
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PayParams payParams = new PayParams();
                payParams.setProductId(sdkProductIDF);
                payParams.setProductName(goodsName);
                // The price is the cent amount from the tier table, so it must fit in an int.
                payParams.setPrice(Integer.parseInt(finalMoney));
                payParams.setServerId(severID);
                payParams.setServerName(severName);
                payParams.setRoleId(roleID);
                payParams.setRoleName(roleName);
                payParams.setRoleLevel(Integer.parseInt(roleLv));
                payParams.setVip(Integer.parseInt(roleVip));
                payParams.setOrderID(orderIDF);
                payParams.setCurrencyCode("USD");
                // Here cpOrderID is the goods id, whereas the HTTP request sent extInfo as
                // cpOrderID.
                payParams.setCpOrderID(goodsID);
                payParams.setExtension(extInfo);
                PaymentManager.getInstance().pay(payParams);
            }
        });


    }

    /**
     * Expects at least 10 fields. After the first call the flag stays set, so later calls still
     * split and index their input but submit nothing.
     */
    public void SubmitGameInfo(String gInfo, final String separator) {
        Log.d("Unity", "SubmitGameInfo: ");
        String[] gameInfo = gInfo.split(separator);
        String type = gameInfo[0];
        final String severID = gameInfo[1];
        final String roleID = gameInfo[2];
        final String unionId = gameInfo[3];
        final String rolename = gameInfo[4];
        final String roleLV = gameInfo[5];
        final String serverName = gameInfo[6];
        final String guild = gameInfo[7];
        final String power = gameInfo[8];
        final String roleVip = gameInfo[9];
        if (!m_IsOpenFloat) {
            m_IsOpenFloat = true;
            CwSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Level, power and VIP are parsed on the main thread, so bad numbers fail
                    // there rather than in the caller.
                    RoleExtraData roleExtra = new RoleExtraData(roleID, rolename, Integer.parseInt(roleLV),
                            unionId, severID, serverName, guild,
                            Integer.parseInt(power),
                            Integer.parseInt(roleVip));
                    CwSdk.getInstance().submitRoleInfo(roleExtra);
                }
            });
        }
    }

    public void ShowAccountCenter(String info, String separator) {
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ServiceManager.getInstance().showAccountCenter();
            }
        });
    }

    public void ShowCustomService(String info, String separator) {
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CustomerService.getInstance().openService();//打开客服接口
            }
        });
    }

    public void LevelUp(String info, String separator) {
        // Passes a constant 1 rather than a value taken from info.
        GameTracker.getInstance().levelUp(1);
    }

    public void CompleteTutorial(String info, String separator) {
        GameTracker.getInstance().completeTutorial();
    }

    /**
     * Stores the callback GameObject name that every later UnitySendMessage uses, then confirms to
     * Unity with "1".
     */
    public void Init(String info, String separator, String callbakName) {
        Log.d("Unity", "Init: ");
        m_UnityCallback = callbakName;
        UnityPlayer.UnitySendMessage(m_UnityCallback, INIT_CALLBACK, "1");
    }

    public void UpgradeRes(String des, String separator) {
        // Only logs the description.
        Log.d("Unity", "UpgradeRes: " + des);
    }

    /**
     * Converts a non-negative number to base 61 with digits 0-9, a-z and A-Y, most significant
     * digit first, e.g. 61 gives "10" and 100 gives "1D" (1*61 + 39). Zero returns "0"; a negative
     * input skips the loop and returns an empty string.
     */
    public static String _10to61(long n) {
        if (n == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        while (n > 0) {
            sb.insert(0, _10to61_(n % 61));
            n /= 61;
        }
        return sb.toString();
    }

    /**
     * Maps a digit from 0 to 60 to its character: 0-9 to '0'-'9', 10-35 to 'a'-'z' and 36-60 to
     * 'A'-'Y'. _10to61 passes only n % 61 of a positive number, so it never reaches the final
     * cast.
     */
    private static char _10to61_(long n) {
        if (n >= 0 && n <= 9) {
            return (char) (n + '0');
        } else if (n >= 10 && n <= 35) {
            return (char) (n - 10 + 'a');
        } else if (n >= 36 && n <= 60) {
            return (char) (n - 36 + 'A');
        }
        return (char) n;
    }
}
