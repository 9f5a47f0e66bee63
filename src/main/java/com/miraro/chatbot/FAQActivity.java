package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;

/**
 * The FAQ list screen (ChatServiceSdk.showFaqList).
 */
public class FAQActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
