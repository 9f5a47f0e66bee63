package com.miraro.chatbot;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by a tap on the notification of an agent's reply (NotificationHelper): opens the
 * activity the notification names.
 */
public class LocalNotificationIntentService extends IntentService {
    public LocalNotificationIntentService() {
        super("LocalNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String className = intent == null ? null : intent.getStringExtra("com.miraro.mainActivityClassNameKey");
        if (className != null) {
            startActivity(new Intent().setClassName(this, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
