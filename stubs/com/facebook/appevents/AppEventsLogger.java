// Stand-in for the Facebook SDK's app events (an analytics service, not rebuilt): logs each event to Logcat.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp");
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d("AppEventsLogger", "purchase " + amount + " " + currency);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d("AppEventsLogger", eventName + " " + valueToSum + " " + parameters);
    }
}
