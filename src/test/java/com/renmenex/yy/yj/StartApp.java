/*
 * Drives the app under Robolectric with native graphics, from its launcher activity through at
 * most five screens. First it starts the local SDK, chat and payment servers, loads FAQ data into
 * the chat server, grants storage permissions and fixes the device id. Each loop pass builds the
 * activity named by the current intent and, for the game activity, replays Unity's Init, Login and
 * ShowCustomService calls. It then idles the main looper, saves a PNG of either a newly shown
 * dialog or the activity window, and prints the visible texts. The next intent is whatever that
 * activity started, so the walk stops at a screen that starts nothing.
 */
package com.renmenex.yy.yj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The app's start, run by the README's start command (not by the test run): Robolectric, the app's host,
 * creates the manifest's launcher activity and follows it to the screens it opens; each screen is saved
 * as target/screen-N.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SdkServer.start();  // the stand-in servers: SDK server, chat server with its broker, payment server
        chatserver.ChatServer chat = new chatserver.ChatServer(80);
        com.miraro.chatbot.ChatSdkTest.startBroker(chat);
        // Appends a second section, "Payment", with one question to the list returned by
        // ChatSdkTest.faqs, so the FAQ screen has two sections to show.
        chat.putFaqs("faqs", "en", com.miraro.chatbot.ChatSdkTest.faqs("How do I bind my account").put(new org.json.JSONObject()
                .put("sectionId", "2").put("sectionName", "Payment").put("isValid", 1).put("faqs", new org.json.JSONArray().put(new org.json.JSONObject()
                        .put("kmContentId", "12").put("kmMainid", "22").put("question", "My payment failed").put("content", "Send us the order id").put("isValid", 1)))));
        paymentserver.PaymentServer.start("app1", "moltest1");
        // the user grants the storage permissions the launch gate asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");  // the device's id
        // The walk begins at the manifest's launcher intent; if the package has no launcher this
        // is null and the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Remembers the dialog seen after the previous screen, so a dialog still open from an
        // earlier screen is not mistaken for this screen's own.
        Dialog shown = null;
        for (int n = 1; intent != null && n <= 5; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and making it visible, so
            // its window has a laid-out view tree to draw.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof MainActivity) {  // what Unity does in the game activity: Init, Login, ShowCustomService
                ((MainActivity) activity).Init("", "#", "GameManager");
                ((MainActivity) activity).Login();
                Thread.sleep(3100);  // the chat SDK's init window
                ((MainActivity) activity).ShowCustomService("", "#");
                for (String[] m : com.unity3d.player.UnityPlayer.messages) System.out.println("  Unity got " + String.join(" ", m));
            }
            // Three simulated seconds on the main looper let posted work, such as dialogs and
            // delayed launches, run before the screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean own = dialog != null && dialog.isShowing() && dialog != shown;  // a dialog this screen opened
            shown = dialog;
            // When this screen opened its own dialog, the dialog's window is drawn instead of the
            // activity behind it.
            View root = own ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            save(root, "target/screen-" + n + ".png");
            System.out.println("== screen " + n + ": " + type.getName() + " -> target/screen-" + n + ".png");
            print(activity.getWindow().getDecorView());
            // The activity's texts are always printed; the dialog's texts are added only when the
            // dialog was the view that was drawn.
            if (root != activity.getWindow().getDecorView()) print(root);
            // Returns null when the screen started no activity, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Renders a view tree into an ARGB_8888 bitmap and writes it as PNG; each side is at least 1
     * pixel because createBitmap rejects a zero width or height, e.g. a view that was never laid
     * out.
     */
    private static void save(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first and prints non-empty TextView texts; the early return skips a
     * hidden or gone view together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
