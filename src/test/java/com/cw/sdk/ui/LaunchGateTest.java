/*
 * Drives the launcher activity, PermissionRequestActivity, through Robolectric against a local SDK
 * HTTP server that is started before each test and stopped after it. Each test either sets
 * properties on the shared SdkServer.state or, through serve, swaps the server for a failing
 * HttpServer bound to the same port. It then launches the gate and pumps the main looper with
 * waitFor until the gate finishes or a dialog shows. The outcome is read from the next started
 * activity, the dialog's message, a toast, or a System.exit message that surfaces as an Error.
 */
package com.cw.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.c.g.l.FirstActivity;
import com.cw.sdk.ExitRunner;
import com.cw.sdk.SdkConfigLoader;
import com.cw.sdk.update.UptActivity;
import com.cw.sdk.update.service.XiaZaiService;
import com.renmenex.yy.yj.MainActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** The launcher (PermissionRequestActivity) against the SDK server stand-in. */
@RunWith(ExitRunner.class)
@Config(instrumentedPackages = "com.cw.sdk.ui")
public class LaunchGateTest {

    /**
     * Granted by launchGranted and reported denied in refusedPermissionEndsTheApp, whose
     * grant-results array holds one entry per element here, so the two must stay the same length.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void startServer() throws Exception {
        // Gives ANDROID_ID a fixed value in Robolectric's secure settings before each test, so
        // every run sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SdkServer.start();
    }

    /**
     * Set only by serve and stopped in stopServer, so tests that keep SdkServer leave it null.
     */
    private HttpServer failing;

    @After
    public void stopServer() {
        // Runs even when serve already stopped the SDK server, so SdkServer.stop is called twice
        // in those tests.
        SdkServer.stop();
        if (failing != null) failing.stop(0);
    }

    /** Takes the SDK server's port with one that answers the IP check with ip and the version check with version (null: HTTP 500). */
    private void serve(String ip, String version) throws IOException {
        // The SDK server must give up its port first, because the replacement binds the same
        // loopback port, read from the "port" property that SdkServer.state keeps after stop.
        SdkServer.stop();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(SdkServer.state.getProperty("port"))), 0);
        failing.createContext("/server/app/", ex -> {
            // A path ending in checkIp gets the ip reply, and every other path under /server/app/
            // gets the version reply; for example, serve(html, null) answers the IP check with the
            // HTML page and the version check with 500.
            String body = ex.getRequestURI().getPath().endsWith("checkIp") ? ip : version;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpExchange there is no body, so a null reply becomes a bodyless
            // 500, and "" becomes a bodyless 200, as versionCheckEmptyReplyFailsTheLoading needs.
            ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        failing.start();
    }

    /** A check without a usable reply shows the loading failure and closes the gate, opening nothing. */
    private static void assertLoadingFails() throws InterruptedException {
        Activity gate = launchGranted();
        waitFor(gate::isFinishing);
        // The toast text is also the assertion message, so a failure shows which toast appeared
        // instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("loading fail"));
        // A null next activity means the gate opened neither the game nor the update page.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    /**
     * Makes at most 200 rounds, each moving the main looper's clock 100 ms and sleeping 50 ms of
     * real time so background network threads can post their results; that is about 20 s of looper
     * time and 10 s of sleep before the final assertion fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the dialog and checks that it shows the message. */
    private static AlertDialog waitForDialog(int messageId) throws InterruptedException {
        // The dialog is shown only after a network reply, so both its existence and its showing
        // state are polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Resolves the expected text through the dialog's own context, so it compares against the
        // same resource the gate displayed.
        assertEquals(dialog.getContext().getString(messageId),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Presses the dialog's button and returns the System.exit it led to (fails when there was none). */
    private static String exitAfter(AlertDialog dialog, int button) {
        // The idle stays inside the try, because the exit may come from the click itself or from a
        // runnable it posted to the main looper.
        try {
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Error e) {
            // Any other Error, such as a failed assertion, is rethrown; only one whose message
            // starts with "System.exit" counts as the app ending.
            if (!String.valueOf(e.getMessage()).startsWith("System.exit")) throw e;
            return e.getMessage();
        }
        fail("the app did not end");
        // Unreachable once fail throws, but required by the compiler for a method with a return
        // value.
        return null;
    }

    public static Activity launchGranted() {
        // Granting the storage permissions before the build keeps the gate from starting
        // PermissionActivity, which is the path refusedPermissionEndsTheApp takes instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks the manifest's launcher intent really targets the gate, so these tests cover the
        // real entry point.
        assertEquals(PermissionRequestActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start and resume, which is what starts the gate's server checks.
        return Robolectric.buildActivity(PermissionRequestActivity.class, launcher).setup().get();
    }

    @Test
    public void grantedIpCheckEnterGameOpensTheSmallGame() throws Exception {
        // The "enterGame" IP-check reply sends the gate to FirstActivity instead of the game
        // activity that noUpdateOpensTheGameActivity expects.
        SdkServer.state.setProperty("ipCheck", "enterGame");
        Activity gate = launchGranted();
        waitFor(gate::isFinishing);
        assertEquals(FirstActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    /** No update: the gate starts the game activity of config gameLaunchActivityClass (the Unity host) and closes. */
    @Test
    public void noUpdateOpensTheGameActivity() throws Exception {
        Activity gate = launchGranted();
        waitFor(gate::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notForcedUpdateCancelOpensTheGameActivity() throws Exception {
        // Version 2 is above the client version "1" that the config loader defaults to, so the
        // gate offers an update.
        SdkServer.state.setProperty("latestVersion", "2");
        Activity gate = launchGranted();
        waitForDialog(com.cw.sdk.R.string.cw_update_msg).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The game activity is started from a posted task after the cancel, so the looper must run
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionEndsTheApp() throws Exception {
        // Built without granted permissions, so the gate's first step is to start
        // PermissionActivity.
        Activity gate = Robolectric.buildActivity(PermissionRequestActivity.class).setup().get();
        Intent request = shadowOf(gate).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        // Feeds request code 1 and two DENIED results to PermissionActivity directly, as the
        // system would after the user refused.
        asking.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = waitForDialog(com.cw.sdk.R.string.cw_permission_request_message);
        assertEquals("System.exit(0)", exitAfter(dialog, AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void ipRefusedShowsTheErrorDialogWhoseOkEndsTheApp() throws Exception {
        SdkServer.state.setProperty("ipCheck", "refused");
        launchGranted();
        assertEquals("System.exit(0)", exitAfter(waitForDialog(com.cw.sdk.R.string.ip_dialog_message), AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void ipCheckWithTheServerDownFailsTheLoading() throws Exception {
        // With nothing listening on the port, the IP check's connection fails.
        SdkServer.stop();
        assertLoadingFails();
    }

    @Test
    public void ipCheckAnsweredWithAnHtmlPageFailsTheLoading() throws Exception {
        // The IP check gets an HTML page with status 200, which is a reply that cannot be parsed
        // as the expected JSON.
        serve("<html><body>502 Bad Gateway</body></html>", null);
        assertLoadingFails();
    }

    @Test
    public void versionCheckServerErrorFailsTheLoading() throws Exception {
        // This IP reply passes the check, so the failure comes from the version check's HTTP 500.
        serve("{\"state\":1,\"data\":{}}", null);
        assertLoadingFails();
    }

    @Test
    public void versionCheckEmptyReplyFailsTheLoading() throws Exception {
        // Same passing IP reply, but the version check answers 200 with no body at all.
        serve("{\"state\":1,\"data\":{}}", "");
        assertLoadingFails();
    }

    @Test
    public void forcedUpdateCancelEndsTheApp() throws Exception {
        SdkServer.state.setProperty("latestVersion", "2");
        // With forced set, the negative button ends the app instead of opening the game as in
        // notForcedUpdateCancelOpensTheGameActivity.
        SdkServer.state.setProperty("forced", "true");
        launchGranted();
        assertEquals("System.exit(0)", exitAfter(waitForDialog(com.cw.sdk.R.string.cw_update_msg), AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void updateOfThisAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        SdkServer.state.setProperty("latestVersion", "2");
        Activity gate = launchGranted();
        waitForDialog(com.cw.sdk.R.string.cw_update_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(gate).getNextStartedActivity();
        assertEquals(UptActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("Version 2 is out.", update.getStringExtra("key_update_info"));

        // setup on the update page starts the download, and the page finishes once it has handed
        // the package on.
        UptActivity upt = Robolectric.buildActivity(UptActivity.class, update).setup().get();
        assertEquals("Version 2 is out.", ((TextView) upt.findViewById(com.cw.sdk.R.id.upt_info)).getText().toString());
        waitFor(upt::isFinishing);
        // The page finishes with result code 2 and starts an ACTION_VIEW intent for the package
        // archive MIME type, through the app's UpdateProvider authority.
        assertEquals(2, shadowOf(upt).getResultCode());
        Intent install = shadowOf(upt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.renmenex.yy.yj.provider.UpdateProvider", install.getData().getAuthority());
        // The file is named after the latest version, so version 2 lands in update-2.apk under the
        // cache's Download directory, and its length must equal the server's apkSize.
        File apk = new File(upt.getCacheDir(), "Download/update-2.apk");
        assertEquals(Long.parseLong(SdkServer.state.getProperty("apkSize")), apk.length());
        assertNotNull(((TextView) upt.findViewById(com.cw.sdk.R.id.upt_size)).getText());
    }

    @Test
    public void backFromTheUpdatePageShowsTheUpdateDialogAgain() throws Exception {
        SdkServer.state.setProperty("latestVersion", "2");
        Activity gate = launchGranted();
        AlertDialog dialog = waitForDialog(com.cw.sdk.R.string.cw_update_msg);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Simulates returning from the update page with RESULT_CANCELED; the gate must show its
        // update dialog again rather than leave the user on an empty screen.
        shadowOf(gate).receiveResult(shadowOf(gate).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    /** A package left from an earlier download is not installed: the notice's URL is downloaded anew. */
    @Test
    public void anOldPackageGivesWayToTheNoticesDownload() throws Exception {
        // Plants a 3-byte file where the download will be written, so only a fresh download can
        // make its length equal apkSize.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Download/notice.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Intent start = new Intent().putExtra("url", "http://127.0.0.1:30093/server/apk/notice.apk");
        XiaZaiService service = Robolectric.buildService(XiaZaiService.class, start).create().get();
        // Called by hand with the url extra, since buildService.create does not call
        // onStartCommand.
        service.onStartCommand(start, 0, 1);
        // The service starts an activity once the download is done, so that is the signal to stop
        // waiting.
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        assertEquals(Long.parseLong(SdkServer.state.getProperty("apkSize")), apk.length());
    }

    /** A host app whose manifest declares no meta-data gets the config's defaults. */
    @Test
    public void configOfAManifestWithoutMetaDataTakesTheDefaults() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Clears the package's metaData in Robolectric's package manager, so the loader sees a
        // manifest with none and falls back to clientVersion "1".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("1", SdkConfigLoader.getInstance().loadConfig(app).getString("clientVersion"));
    }
}
