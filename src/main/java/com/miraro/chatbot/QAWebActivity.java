package com.miraro.chatbot;

import com.miraro.chatbot.mqtt.ChatHistory;

/**
 * Shows the help page (the init reply's show_url) for the intent's uid and nickname
 * (ChatServiceSdk.showQAWeb).
 */
public class QAWebActivity extends WebViewActivity {
    @Override
    protected String pageUrl() {
        return ChatHistory.getShowUrl() + "?uid=" + getIntent().getStringExtra("uid")
                + "&nickname=" + getIntent().getStringExtra("nickname");
    }
}
