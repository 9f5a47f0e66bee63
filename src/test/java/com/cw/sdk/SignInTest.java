/*
 * Drives the SDK's sign-in flows end to end under Robolectric against the local SdkServer, tapping
 * the real dialogs and activities the SDK shows. setUp initialises the SDK on a bare host
 * activity, records every onAuthResult token in auths and empties the saved account. tearDown
 * stops the server and clears its state so the properties a test sets stay in that test. The
 * helpers run in a fixed order: openSignIn calls LoginManager.login and builds the sign-in screen
 * from the intent it starts, the test taps through that screen's dialogs, and finishSignIn hands
 * the screen's result to CwSdk and waits for the server's answer. Tests whose last step would call
 * System.exit catch the Error that ExitRunner throws instead.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.util.FileStorage;
import com.cw.sdk.verify.UToken;
import com.cw.sdk.view.BindDialog;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.agreement.AgreementDialog;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Sign-in from LoginManager.login, account centre, logout, notices, remote log. */
@RunWith(ExitRunner.class)
@Config(instrumentedPackages = "com.cw.sdk")
public class SignInTest {

    /**
     * Static, so it keeps counting across tests even though each test runs on a new SignInTest
     * instance; openSignIn multiplies it to push the fake clock further on every sign-in.
     */
    private static int logins;
    /**
     * The bare activity the SDK is initialised on; the login and bind flows start their screens
     * from it.
     */
    private Activity host;
    /**
     * Set by signInAsGuest so noticesFollowSignInAndRoleUpdate can tell a later notice apart from
     * the one shown after sign-in.
     */
    private NoticeDialog firstNotice;
    /**
     * Tokens in arrival order; finishSignIn returns the first, so a test that signs in twice
     * clears the list in between.
     */
    private final List<UToken> auths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Gives the emulated device a fixed ANDROID_ID before the SDK is initialised.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Started before init and login so the SDK's requests find the server.
        SdkServer.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // CwSdk.init comes first because LoginManager is initialised with the config CwSdk holds
        // after init.
        CwSdk.getInstance().init(host);
        LoginManager.getInstance().init(CwSdk.getInstance().getSdkConfig());
        // Every auth result lands in auths, which finishSignIn polls.
        CwSdk.getInstance().setSdkListener(new DefaultSdkListener() {
            @Override
            public void onAuthResult(UToken uToken) {
                auths.add(uToken);
            }
        });
        // Writing empty strings clears both saved entries, so each test starts with no saved
        // account and the guest path shows the agreement again.
        FileStorage.writeConfigFile("", "account");
        FileStorage.writeConfigFile("", "9");
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        // Dropping the state removes overrides such as agreementShow, loginVerify and loginTypes
        // before the next test starts the server.
        SdkServer.state.clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds: each advances the main looper's fake clock by 100 ms so posted and
        // delayed work runs, then sleeps 20 ms so server and background threads can answer; that
        // is 20 s of fake time and about 4 s of real sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails with "timed out" if the condition is still false after the last round.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog of that kind shown (a notice of an earlier sign-in may come in between). */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> kind) {
        // Walks from newest to oldest and returns the first match, so the most recent dialog of
        // that kind wins.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (kind.isInstance(dialogs.get(i))) return (T) dialogs.get(i);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " shown");
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the click handler posted, so new dialogs or started
        // activities exist when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginManager.login: the login config from the server, then the sign-in screen it starts. */
    private SignInActivity openSignIn() throws InterruptedException {
        // past the last test's sign-in on the fake clock (LoginManager ignores a second login within 1 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2 * ++logins));
        LoginManager.getInstance().login();
        // login fetches its config from the server on another thread, so the test waits until the
        // host has started an activity for a result.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // get, unlike peek, consumes the intent, so the next openSignIn in the same test waits for
        // its own.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // Robolectric does not launch started activities, so the test builds the sign-in screen
        // itself from the intent.
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /** Hands the sign-in screen's result to the host as its onActivityResult does, and waits for the server's check. */
    private UToken finishSignIn(SignInActivity signIn) throws InterruptedException {
        // The screen must have finished with result code 12315; the same code goes to CwSdk with
        // request code 1.
        assertEquals(12315, shadowOf(signIn).getResultCode());
        CwSdk.getInstance().onActivityResult(1, 12315, shadowOf(signIn).getResultIntent());
        waitFor(() -> !auths.isEmpty());
        // This is the token of this sign-in only if auths was empty beforehand.
        return auths.get(0);
    }

    private UToken signInAsGuest() throws InterruptedException {
        SignInActivity signIn = openSignIn();
        // A fresh account sees the agreement first; its positive button accepts it.
        click(shown(AgreementDialog.class).findViewById(R.id.btn_pos));
        click(signIn.findViewById(R.id.loginBtn_guest));
        // The guest button is followed by a confirming TipsDialog.
        click(shown(TipsDialog.class).findViewById(R.id.btn_pos));
        UToken token = finishSignIn(signIn);
        // The sign-in ends with a notice; closing it here leaves firstNotice hidden for later
        // tests.
        waitFor(() -> latest() instanceof NoticeDialog);
        firstNotice = (NoticeDialog) latest();
        assertEquals("Close", ((TextView) firstNotice.findViewById(R.id.text_next)).getText().toString());
        click(firstNotice.findViewById(R.id.text_next));
        return token;
    }

    @Test
    public void guestSignInIsCheckedByTheServerAndReachesTheListener() throws Exception {
        UToken token = signInAsGuest();
        // The state of a sign-in the server accepts; the refused case below gets 0.
        assertEquals(1, token.getState());
        assertEquals(token.getToken(), CwSdk.getInstance().getUser().getToken());
        // The token must be one the server itself issued.
        assertTrue(SdkServer.tokens.containsKey(token.getToken()));
        // the account is saved: the next sign-in goes through at once, without the agreement again
        auths.clear();
        // With the saved account no agreement appears; only the TipsDialog needs confirming, and
        // the user id must match the first sign-in.
        SignInActivity again = openSignIn();
        click(shown(TipsDialog.class).findViewById(R.id.btn_pos));
        assertEquals(token.getUserID(), finishSignIn(again).getUserID());
    }

    private UToken signInWithGoogle() throws Exception {
        // With agreementShow set to "0" no agreement dialog appears, so the flow below taps none.
        SdkServer.state.setProperty("agreementShow", "0");
        SignInActivity signIn = openSignIn();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.loginBtn_1).getVisibility());
        // loginBtn_2 starts the provider's screen for a result from the sign-in screen.
        click(signIn.findViewById(R.id.loginBtn_2));
        Intent providerIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // The provider screen is built from the class its intent names, then its result code and
        // data are fed back to the sign-in screen as the system would.
        Activity provider = Robolectric.buildActivity(classOf(providerIntent), providerIntent).setup().get();
        shadowOf(signIn).receiveResult(providerIntent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        return finishSignIn(signIn);
    }

    @Test
    public void googleSignInGoesThroughTheProviderScreen() throws Exception {
        assertEquals(1, signInWithGoogle().getState());
        // SignInActivity.loginType keeps the type of the last provider used; the account file
        // keeps the provider's account name.
        assertEquals(6, SignInActivity.loginType);
        assertEquals("player@standin.example", new org.json.JSONObject(FileStorage.readConfigFile("account")).getString("openName"));
    }

    @Test
    public void facebookSignInReadsTheProfileOfTheSignedInAccount() throws Exception {
        SdkServer.state.setProperty("agreementShow", "0");
        SignInActivity signIn = openSignIn();
        click(signIn.findViewById(R.id.loginBtn_1));
        Intent providerIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        Activity provider = Robolectric.buildActivity(classOf(providerIntent), providerIntent).setup().get();
        shadowOf(signIn).receiveResult(providerIntent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        // Runs the work the provider result posted before the result is handed on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finishSignIn(signIn).getState());
        // The profile read after this sign-in is saved under the entry named "3".
        org.json.JSONObject saved = new org.json.JSONObject(FileStorage.readConfigFile("3"));
        assertEquals("Stand-in Player", saved.getString("openName"));
        assertEquals("fbb-1001", saved.getString("openID"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Loads the activity class named by the intent's component; throws ClassNotFoundException
        // if that class cannot be loaded.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndFailedProviderOffersGuest() throws Exception {
        SdkServer.state.setProperty("agreementShow", "0");
        // With loginVerify set to "refused" the server rejects the sign-in check.
        SdkServer.state.setProperty("loginVerify", "refused");
        SignInActivity signIn = openSignIn();
        // a provider failure with no saved account offers guest login
        signIn.onUserInfo(new com.cw.sdk.ui.AuthResult(com.cw.sdk.ui.AuthResult.authError, "no", 3));
        TipsDialog offer = shown(TipsDialog.class);
        assertEquals("Sign-in failed. Play as guest?", ((TextView) offer.findViewById(R.id.message)).getText().toString());
        click(offer.findViewById(R.id.btn_pos));
        // The second TipsDialog is the guest confirmation, as in signInAsGuest.
        click(shown(TipsDialog.class).findViewById(R.id.btn_pos));
        UToken token = finishSignIn(signIn);
        // The refused sign-in still reaches the listener, with state 0.
        assertEquals(0, token.getState());
        // The server's refusal message comes afterwards in a platform AlertDialog.
        waitFor(() -> latest() instanceof android.app.AlertDialog);
        assertEquals("This account cannot sign in.",
                ((TextView) shown(android.app.AlertDialog.class).findViewById(android.R.id.message)).getText().toString());
    }

    /** The account centre's Google button: the stand-in's sign-in screen, its result through the host, the bind's toast. */
    private void bindGoogle(BindDialog bind) throws Exception {
        // Resetting first lets waitFor below see only a toast made by this bind.
        ShadowToast.reset();
        click(bind.findViewById(R.id.bindBtn_2));
        // Here the provider screen is started by the host, so its result goes to CwSdk with
        // request code 1020 rather than through a sign-in screen.
        Intent providerIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity provider = Robolectric.buildActivity(classOf(providerIntent), providerIntent).setup().get();
        CwSdk.getInstance().onActivityResult(1020, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aSingleLoginTypeStartsOnceTheAgreementIsAnswered() throws Exception {
        // Only login type 6 is offered, so the sign-in screen starts that provider by itself once
        // the agreement is answered.
        SdkServer.state.setProperty("loginTypes", "6");
        SignInActivity signIn = openSignIn();
        // Nothing starts while the agreement is open.
        assertEquals(null, shadowOf(signIn).peekNextStartedActivityForResult());
        click(shown(AgreementDialog.class).findViewById(R.id.btn_pos));
        assertNotNull(shadowOf(signIn).getNextStartedActivityForResult());
        // Exactly one screen was started: after get consumed it, nothing is left.
        assertEquals(null, shadowOf(signIn).peekNextStartedActivityForResult());
    }

    @Test
    public void accountCentreBindsGoogleAndRefusesAnAccountBoundElsewhere() throws Exception {
        // five login types: more than the account centre's four buttons, three of them without a plugin
        SdkServer.state.setProperty("loginTypes", "3&6&1&2&4");
        signInAsGuest();
        LoginManager.getInstance().showBindDialog();
        BindDialog bind = shown(BindDialog.class);
        // The account centre's heading for a guest account.
        assertEquals("Bind your account", ((TextView) bind.findViewById(R.id.bindMsg)).getText().toString());
        bindGoogle(bind);
        assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
        // the same Google account for another user: already bound
        SdkServer.accounts.put("6:player@standin.example", "1");
        bindGoogle(bind);
        assertEquals("This Google Account account is already bound", ShadowToast.getTextOfLatestToast());
        // a sign-in the server did not issue
        SdkServer.tokens.clear();
        bindGoogle(bind);
        assertEquals("Binding failed, please contact service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheAccountCentreClearsTheAccountAndEndsTheApp() throws Exception {
        signInWithGoogle();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        boolean[] loggedOut = {false};
        // Replaces setUp's listener, so auths stops filling from here on.
        CwSdk.getInstance().setSdkListener(new DefaultSdkListener() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });
        ServiceManager().start();
        LoginManager.getInstance().showBindDialog();
        click(shown(BindDialog.class).findViewById(R.id.logoutBtn));
        android.app.AlertDialog confirm = shown(android.app.AlertDialog.class);
        String exit = null;
        try {
            // The confirm's positive button ends in System.exit, which ExitRunner turns into an
            // Error; catching it lets the checks below run, and exit stays null if the button
            // returns normally.
            click(confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        } catch (Error e) {
            exit = e.getMessage();
        }
        assertEquals("System.exit(0)", exit);
        assertTrue(loggedOut[0]);
        // Logout empties the saved account entry.
        assertEquals("", FileStorage.readConfigFile("account"));
    }

    /**
     * Shorthand for the ServiceManager singleton; the name matches the class it returns.
     */
    private static com.cw.sdk.service.ServiceManager ServiceManager() {
        return com.cw.sdk.service.ServiceManager.getInstance();
    }

    @Test
    public void noticesFollowSignInAndRoleUpdate() throws Exception {
        signInAsGuest();
        NoticeDialog first = firstNotice;
        // signInAsGuest closed this notice.
        assertTrue(!first.isShowing());
        // Submitting a role brings another notice; the wait ends only on a NoticeDialog other than
        // the first.
        CwSdk.getInstance().submitRoleInfo(new RoleExtraData("r1", "Hero", 3, "", "s1", "S1", "", 0, 1));
        waitFor(() -> latest() != first && latest() instanceof NoticeDialog);
    }

    @Test
    public void anApkNoticeIsDownloadedAndHandedToTheInstaller() throws Exception {
        // An APK on the local test server, whose apkSize property is compared with the downloaded
        // file below.
        String url = "http://127.0.0.1:30093/server/apk/notice.apk";
        // The dialog is built directly with one notice that pairs an image with the APK link,
        // without a sign-in.
        NoticeDialog dialog = new NoticeDialog(host, java.util.Collections.singletonList(
                new com.cw.sdk.view.notice.Notice("http://127.0.0.1:30093/server/img/download.png", url)));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog.findViewById(R.id.image_notice_content));
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        // Tapping the image toasts and starts the download service with the URL as an extra; get
        // consumes that start.
        Intent start = shadowOf(host).getNextStartedService();
        assertEquals(url, start.getStringExtra("url"));
        java.io.File apk = new java.io.File(host.getCacheDir(), "Download/notice.apk");
        // Removing any file from an earlier run makes the length check measure this download.
        apk.delete();
        // Robolectric does not run started services, so the service is built and given the start
        // intent with startId 1.
        com.cw.sdk.update.service.XiaZaiService service = Robolectric.buildService(com.cw.sdk.update.service.XiaZaiService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // Without permission to install packages, the service opens the unknown-sources settings
        // for this package once the download is complete.
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent setting = shadowOf(service).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        assertEquals("package:" + host.getPackageName(), setting.getDataString());
        assertEquals(Integer.parseInt(SdkServer.state.getProperty("apkSize")), apk.length());
        // After granting that permission, a second start with startId 2 hands the file to the
        // installer and then ends the app through the exit Error.
        shadowOf(host.getPackageManager()).setCanRequestPackageInstalls(true);
        String exit = null;
        try {
            service.onStartCommand(start, 0, 2);
        } catch (Error e) {
            exit = e.getMessage();
        }
        assertEquals("System.exit(0)", exit);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file reaches the installer as a content URI.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void backPressAsksBeforeTheAppEnds() {
        // Back press shows a confirmation rather than ending the app at once.
        CwSdk.getInstance().onBackPressed();
        TipsDialog dialog = shown(TipsDialog.class);
        assertEquals("Exit the game?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        String exit = null;
        try {
            click(dialog.findViewById(R.id.btn_pos));
        } catch (Error e) {
            exit = e.getMessage();
        }
        assertEquals("System.exit(0)", exit);
    }

    @Test
    public void logLinesArePostedToTheRemoteLog() throws Exception {
        com.cw.sdk.log.Logger.debug("SignInTest", "remote line");
        // Logger.debug sends the line to the server in the background, so the test polls
        // SdkServer.logs until it arrives.
        waitFor(() -> SdkServer.logs.stream().anyMatch(l -> l.contains("remote line")));
    }
}
