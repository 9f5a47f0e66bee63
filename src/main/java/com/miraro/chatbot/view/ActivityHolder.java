/*
 * Three static references with plain accessors, shared by all SDK code. Only a later setter call
 * replaces a slot, so a slot can still hold an activity or chat view that has already finished.
 */
package com.miraro.chatbot.view;

import android.app.Activity;
import android.content.Context;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;

/**
 * The host activity the SDK was started from and the chat views that are open.
 */
public class ActivityHolder {
    private static Activity activity;
    private static ChatMainActivity chatMainActivity;
    private static ChatWindow chatWindow;

    public static void setActivity(Activity activity) {
        ActivityHolder.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * This is null until setActivity receives a non-null activity, so callers such as
     * utils.DeviceInfo check for null before using it.
     */
    public static Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public static void setChatMainActivity(ChatMainActivity chatMainActivity) {
        ActivityHolder.chatMainActivity = chatMainActivity;
    }

    public static ChatMainActivity getChatMainActivity() {
        return chatMainActivity;
    }

    public static void setChatWindow(ChatWindow chatWindow) {
        ActivityHolder.chatWindow = chatWindow;
    }

    public static ChatWindow getChatWindow() {
        return chatWindow;
    }
}
