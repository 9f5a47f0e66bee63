/*
 * Inflates the web_view layout and loads pageUrl() into its WebView once per onCreate; pageUrl is
 * the hook that subclasses override, and here it reads the intent's url extra.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the intent's "url" (ChatServiceSdk.showUrl/showWebView).
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        ((WebView) findViewById(R.id.web_view)).loadUrl(pageUrl());
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
