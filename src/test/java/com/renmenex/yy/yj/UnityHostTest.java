/*
 * Checks the calls Unity makes into MainActivity against a local SDK server, with
 * UnityPlayer.messages recording every callback that reaches Unity. Each test obtains the game
 * activity through launch(), which follows the launch gate with permissions granted and then calls
 * Init. Tests that need a signed-in user call login() and then feed a guest result into CwSdk. The
 * @Before method fixes the device id, starts the server and clears the messages; the @After method
 * stops the server. Results are read from the messages, from the server's recorded devices and
 * orders, and from the dialogs and intents that are shown or started.
 */
package com.renmenex.yy.yj;

import static com.cw.sdk.ui.LaunchGateTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.sdk.AppsFlyerSDK;
import com.cw.sdk.CwSdk;
import com.cw.sdk.ExitRunner;
import com.cw.sdk.R;
import com.cw.sdk.view.WebViewDialog;
import com.cw.sdk.ui.LaunchGateTest;
import com.cw.sdk.ui.SignInActivity;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatSdkTest;
import com.miraro.chatbot.FAQActivity;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.unity3d.player.UnityPlayer;

import io.moquette.broker.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import chatserver.ChatServer;
import sdkserver.SdkServer;

/** Unity's calls into MainActivity, the game activity as the launch gate starts it. */
@RunWith(ExitRunner.class)
public class UnityHostTest {

    @Before
    public void startServer() throws Exception {
        // ANDROID_ID is fixed to "device-1" so the device record the SDK reports can be looked up
        // under that key in c1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SdkServer.start();
        // Clearing the shared message list lets lastMessage() see only callbacks sent during this
        // test.
        UnityPlayer.messages.clear();
    }

    @After
    public void stopServer() {
        // Stops the server so the next test starts a fresh one; c4 also stops it partway through,
        // before this runs.
        SdkServer.stop();
    }

    /** The launch gate (no update) followed to the game activity; Unity then calls Init. */
    private static MainActivity launch() throws Exception {
        // The gate finishing means it has already started the game activity, whose intent is then
        // used to build MainActivity with the same extras.
        android.app.Activity gate = LaunchGateTest.launchGranted();
        waitFor(gate::isFinishing);
        MainActivity host = Robolectric.buildActivity(MainActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // "GameManager" is the Unity object name that appears as the first element of every
        // callback message, and "#" is the field separator used by the string-argument calls.
        host.Init("", "#", "GameManager");
        return host;
    }

    /** Unity's Login, a second after the last test's one (LoginManager ignores a second login within 1 s). */
    private static void login(MainActivity host) throws InterruptedException {
        Thread.sleep(1000);
        host.Login();
        // peekNextStartedActivity leaves the started intent in place, so a caller can still take
        // it with getNextStartedActivity.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
    }

    private static String[] lastMessage() {
        // Throws IndexOutOfBoundsException when no message has arrived yet, so callers wait for a
        // message before reading it.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void c1_initAnswersUnityAndTheSdkReportsTheDevice() throws Exception {
        MainActivity host = launch();
        assertArrayEquals(new String[]{"GameManager", "Android_InitCallback", "1"}, lastMessage());
        assertEquals(host, CwSdk.getInstance().getActivity());
        // The device report reaches the server asynchronously, so the test polls until the device
        // is there before reading its package name.
        waitFor(() -> SdkServer.devices.containsKey("device-1"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), SdkServer.devices.get("device-1").get("pkgName"));
    }

    /** Login opens the sign-in, whose checked result reaches Unity; Pay then takes an order id and opens the pay dialog.
     *  From that order's pay list: the APK way offers the pay app's download, the PaymentWall way opens its page. */
    @Test
    public void c2_c4_loginAnswersUnityAndPayTakesAnOrderIdIntoThePayDialog() throws Exception {
        MainActivity host = launch();
        login(host);
        assertEquals(SignInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Hands CwSdk a guest sign-in result directly instead of driving SignInActivity's screens.
        CwSdk.getInstance().onLoginResult("{\"openID\":\"guest-7\",\"loginType\":0}");
        waitFor(() -> "Android_LoginCallback".equals(lastMessage()[1]));
        // The login payload holds '#'-separated fields: a status of "1", then the SDK user's id,
        // then the user's token.
        String[] login = lastMessage()[2].split("#");
        assertEquals("1", login[0]);
        assertEquals(CwSdk.getInstance().getUser().getUserID() + "", login[1]);
        assertEquals(CwSdk.getInstance().getUser().getToken(), login[2]);

        // Pay is called from a separate thread and joined, so Pay has returned before the server's
        // orders are read.
        Thread unity = new Thread(() -> host.Pay("198#0#7#Gems#1001#Hero#2#0#0#0#1#5#Server 2#5#1", "#"));
        unity.start();
        unity.join();
        // This test creates exactly one order, so the map's first key is that order's id.
        String orderID = SdkServer.orders.keySet().iterator().next();
        // The server records money as "1999", while the confirm dialog shows the same amount as
        // "19.99 USD".
        assertEquals("1999", SdkServer.orders.get(orderID).get("money"));
        assertEquals("Gems", SdkServer.orders.get(orderID).get("productName"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("com.cw.sdk.view.pay.PayConfirmDialog", confirm.getClass().getName());
        assertEquals("19.99 USD", ((TextView) confirm.findViewById(R.id.text_pay_confirm_amount)).getText() + " "
                + ((TextView) confirm.findViewById(R.id.text_pay_confirm_unit)).getText());
        ((CheckBox) confirm.findViewById(R.id.check_pay_confirm_accept)).setChecked(true);
        confirm.findViewById(R.id.btn_pay_confirm_buy).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView ways = list.findViewById(R.id.recycler_pay_list);
        // The RecyclerView is measured and laid out at 600x600 so that its rows get view holders;
        // without layout, findViewHolderForAdapterPosition returns null.
        ways.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ways.layout(0, 0, 600, 600);

        // With activity checking on, startActivity throws for an intent that no installed app
        // resolves, so the pay app appears missing and the download offer is shown.
        shadowOf(host.getApplication()).checkActivities(true);  // the pay app is not installed
        ways.findViewHolderForAdapterPosition(4).itemView.performClick();  // 8:APK
        shadowOf(host.getApplication()).checkActivities(false);  // a browser takes the download link
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the offer dialog opens the download link, which becomes an
        // ACTION_VIEW intent carrying the server's apkUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(SdkServer.state.getProperty("apkUrl"), download.getDataString());

        // The pay list is shown again before the second pay way is tried.
        list.show();
        ways.findViewHolderForAdapterPosition(6).itemView.performClick();  // 51:T-money:tmoney
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog);
        // The PaymentWall page URL carries the order id and the psCode of the chosen way, and the
        // dialog title shows the way's name.
        assertEquals("http://127.0.0.1:30093/server/pay/wallpage?orderID=" + orderID + "&psCode=tmoney",
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_payment_wall)).getLastLoadedUrl());
        assertEquals("T-money", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void c4_payWithoutAnOrderIdOpensNoPayDialog() throws Exception {
        MainActivity host = launch();
        login(host);
        CwSdk.getInstance().onLoginResult("{\"openID\":\"guest-7\",\"loginType\":0}");
        waitFor(() -> "Android_LoginCallback".equals(lastMessage()[1]));
        SdkServer.stop();  // the order server does not answer
        host.Pay("198#0#7#Gems#1001#Hero#2#0#0#0#1#5#Server 2#5#1", "#");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The check passes either when no dialog was shown at all or when the latest dialog is not
        // the pay confirm dialog.
        assertTrue(shown == null || !"com.cw.sdk.view.pay.PayConfirmDialog".equals(shown.getClass().getName()));
    }

    @Test
    public void c3_logoutAnswersUnityAndAsksToConfirm() throws Exception {
        MainActivity host = launch();
        host.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout callback reaches Unity right away, while the confirm dialog is still open.
        assertArrayEquals(new String[]{"GameManager", "Android_LogoutCallback", "1"}, lastMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void c5_c6_submitGameInfoGivesTheSdkTheRoleAndShowAccountCenterOpensTheBindDialog() throws Exception {
        MainActivity host = launch();
        // Afterwards the SDK's role data holds the name "Hero", level 12 and server id "2", taken
        // from this '#'-separated string.
        host.SubmitGameInfo("1#2#1001#0#Hero#12#Server 2#Guild#300#3", "#");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hero", CwSdk.getInstance().getRoleData().getRoleName());
        assertEquals(12, (int) CwSdk.getInstance().getRoleData().getRoleLevel());
        assertEquals("2", CwSdk.getInstance().getRoleData().getServerID());
        host.ShowAccountCenter("", "#");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.cw.sdk.view.BindDialog", ShadowDialog.getLatestDialog().getClass().getName());
    }

    /**
     * ShowCustomService opens the FAQ list of the chat SDK that Init started, in the
     * config's language (its welcome fetched again over HTTPS); an answer's like is stored and reported, and the list
     * offers the chat, which logs the role in and replays its history.
     */
    @Test
    public void c7_showCustomServiceOpensTheFaqListWhoseChatLogsTheRoleIn() throws Exception {
        // The chat server on port 80 and its broker are stopped in the finally block even when an
        // assertion fails, so later tests can bind them again.
        ChatServer chat = new ChatServer(80);
        Server broker = ChatSdkTest.startBroker(chat);
        try {
            chat.putFaqs("faqs", "en", ChatSdkTest.faqs("How do I bind my account"));
            chat.putAiml("story", "en", "<aiml><category><pattern>DEFAULTWELCOMETEXT</pattern>"
                    + "<template>{\"msg\":\"Hi, I am the help bot\"}</template></category></aiml>");
            // Seeds the stored history for "elva/1/1001", which the chat screen later replays as
            // "agent: Welcome back".
            chat.chats.put("elva/1/1001", new JSONObject().put("1700000000000|Anna", "Welcome back"));
            long start = System.currentTimeMillis();
            MainActivity host = launch();
            host.SubmitGameInfo("1#2#1001#0#Hero#12#Server 2#Guild#300#3", "#");
            ChatSdkTest.await(() -> ChatManager.getInstance().isInitFinished());
            // The wait is measured from before launch(), so the sleep covers only whatever part of
            // the 3.1 s has not already passed.
            Thread.sleep(Math.max(0, start + 3100 - System.currentTimeMillis()));  // the chat SDK's init window
            host.ShowCustomService("", "#");
            // The first init request to the chat server carries appId "1" and the configured app
            // key.
            Map<String, String> handshake = chat.requests("/elva/api/init").get(0);
            assertEquals("1", handshake.get("appId"));
            assertEquals("standin", handshake.get("appKey"));
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
            // The FAQ screen's customData includes "vip:3,lv:12", built from the role submitted
            // above.
            assertTrue(intent.getStringExtra("customData").contains("vip:3,lv:12"));
            ChatSdkTest.await(() -> ChatHistory.getPendingMessages().contains("Hi, I am the help bot")
                    && "How do I bind my account".equals(ChatSdkTest.title(new FaqRepository().getAllItems())));

            FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
            ListView list = faq.findViewById(R.id.faq_list);
            // Clicking the first row twice and then the like button leaves FAQ "11" with a help
            // count of 1.
            shadowOf(list).performItemClick(0);
            shadowOf(list).performItemClick(0);
            faq.findViewById(R.id.faq_like).performClick();
            assertEquals(1, new FaqRepository().getItemById("11").getHelpCount());
            // The like is reported to /api/point asynchronously, so the test polls until exactly
            // one such request arrives.
            waitFor(() -> chat.requests("/api/point").size() == 1);
            Map<String, String> event = chat.requests("/api/point").get(0);
            assertEquals("11 4 1", event.get("id") + " " + event.get("type1") + " " + event.get("type2"));

            faq.findViewById(R.id.faq_chat).performClick();
            ChatMainActivity screen = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(faq).getNextStartedActivity()).setup().get();
            ChatSdkTest.await(() -> ChatSdkTest.shown(screen).contains("agent: Welcome back"));
            // The chat's MQTT login carries the game uid 1001 and the role's customData.
            assertTrue(ChatSdkTest.received(chat, "login", "\"gameUid\":\"1001\"") && ChatSdkTest.received(chat, "login", "vip:3,lv:12"));
        } finally {
            broker.stopServer();
            chat.stop();
        }
    }

    @Test
    public void c8_levelUpAndTutorialReachTheEventTracker() throws Exception {
        MainActivity host = launch();
        host.LevelUp("", "#");
        host.CompleteTutorial("", "#");
        // LevelUp and CompleteTutorial are called with empty arguments, and the tracker records
        // "role_level:1" and "tutorial_complete".
        assertTrue(AppsFlyerSDK.getInstance().events.contains("role_level:1"));
        assertTrue(AppsFlyerSDK.getInstance().events.contains("tutorial_complete"));
    }

    @Test
    public void c9_packageUpgradeDownloadsAndInstallsAndExitGameEndsAfterConfirm() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the device's storage
        MainActivity host = launch();
        // The APK comes from the local SDK server on port 30093.
        host.PackageUpgrade("http://127.0.0.1:30093/server/apk/game.apk");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A ProgressDialog is shown while the download runs; the install intent is started only
        // after the download finishes, hence the wait.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses a content URI from the app's own UpdateProvider authority and
        // the package-archive MIME type.
        assertEquals("com.renmenex.yy.yj.provider.UpdateProvider", install.getData().getAuthority());
        File apk = new File(host.getCacheDir(), "hunter_updata.apk");  // the app's own folder
        // The file's length matches the server's apkSize, so the whole file was written to the
        // cache directory.
        assertEquals(Long.parseLong(SdkServer.state.getProperty("apkSize")), apk.length());

        host.ExitGame("", "#");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // ExitGame only asks for confirmation; the activity starts finishing only after the
        // positive button is clicked.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
