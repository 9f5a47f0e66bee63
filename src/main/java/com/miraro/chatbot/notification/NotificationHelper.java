/*
 * Shows a chat notification built from an intent's extras, and skips it while the app is in the
 * foreground. The body becomes inbox lines under the title, and the notification is posted on the
 * "chat" channel. Tapping it starts a service through a PendingIntent keyed by the notification
 * id.
 */
package com.miraro.chatbot.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.miraro.chatbot.utils.ChatUtils;

public class NotificationHelper {

	public void showNotification(Context context, Intent intent) {
		try {
			if (ChatUtils.isAppInForeground(context)) {
				Log.i("elvaNotification", "fireNotificationNew return due to App is running in foreground");
				return;
			}

			// A missing extras bundle, or any other failure below, ends in the catch, which only
			// prints the stack trace.
			Bundle bundle = intent.getExtras();

			// Absent keys read as false and 0, so a missing id posts under id 0.
			boolean hasAction = bundle.getBoolean("NOTIF_HAS_ACTION");
			int notifIconRes = bundle.getInt("NOTIF_ICON_RESOURCE");
			int notifId = bundle.getInt("com.miraro.notificationIdKey");
			String bigText = bundle.getString("NOTIF_TITLE");
			String content = bundle.getString("NOTIF_BODY");
			
			Log.i("elvaNotification", "fireNotificationNew:"+notifId + ":" + notifIconRes + ":" + content + ":" + bigText);

			if (content == null || bigText == null) {
				Log.e("elvaNotification", "notification body or title is null:"+bigText +":" + content);
				return;
			}
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			// Each non-blank line of the body becomes an inbox line: "a\n\nb" yields the lines "a"
			// and "b".
			String[] events = content.split("\n");
			for (String string : events) {
				if (string.trim().length() > 0)
					inboxStyle.addLine(string);
			}
			inboxStyle.setBigContentTitle(bigText);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channels are required from Android O on, and the title doubles as the channel's
				// user-visible name.
				notificationManager.createNotificationChannel(new NotificationChannel("chat", bigText, NotificationManager.IMPORTANCE_HIGH));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chat");
			builder.setSmallIcon(notifIconRes).setContentTitle(bigText).setContentText(content).setAutoCancel(true)
					.setTicker(content).setPriority(NotificationCompat.PRIORITY_HIGH);
			Intent notificationIntent = new Intent();

			// Without hasAction the intent names no component, only the MAIN action and the
			// LAUNCHER category.
			if (hasAction) {
				String className = bundle.getString("com.miraro.mainActivityClassNameKey");
				notificationIntent.setClassName(context,"com.miraro.chatbot.LocalNotificationIntentService");
				notificationIntent.putExtra("com.miraro.mainActivityClassNameKey", className);
			}
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Reusing a notifId updates the extras of the existing PendingIntent through
			// FLAG_UPDATE_CURRENT, and notify with the same id replaces the notification already
			// shown.
			PendingIntent contentIntent = PendingIntent.getService(context, notifId, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			builder.setStyle(inboxStyle);

			notificationManager.notify(notifId, builder.build());

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
