package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.miraro.chatbot.mqtt.ChatHistory;

/**
 * Shows the help page (the init reply's show_url) for the intent's uid and nickname
 * (ChatServiceSdk.showQAWeb).
 */
public class QAWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(ChatHistory.getShowUrl() + "?uid=" + getIntent().getStringExtra("uid")
                + "&nickname=" + getIntent().getStringExtra("nickname"));
    }
}
