/*
 * Runnable that moves to the activity's UI thread and hands the reply map to whichever chat view
 * exists. If the activity is a ChatMainActivity it gets the reply; otherwise the ChatWindow
 * registered in ActivityHolder does. With neither, the reply is dropped.
 */
package com.miraro.chatbot.net.init;

import android.app.Activity;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * Hands a bot reply that links a page (url2) to the chat view of the given activity.
 */
public class SsiInfoTask implements Runnable {
    private final Activity activity;
    private final Map<String, String> reply;

    public SsiInfoTask(Activity activity, Map<String, String> reply) {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public void run() {
        // View changes must run on the main thread, so the delivery is posted there even when
        // run() is called from a worker thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity instanceof ChatMainActivity) {
                    ((ChatMainActivity) activity).addReplyMessage(reply);
                } else if (ActivityHolder.getChatWindow() != null) {
                    ActivityHolder.getChatWindow().addReplyMessage(reply);
                }
            }
        });
    }
}
