package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * The chat screen (ChatServiceSdk.showChat): its ChatWindow shows the conversation.
 */
public class ChatMainActivity extends Activity {
    public static boolean loggedIn;
    public static boolean isInConversation;
    public boolean autoShowConversation;
    private ChatWindow window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        window = new ChatWindow();
        getFragmentManager().beginTransaction().add(R.id.chat_container, window).commitNow();
        ActivityHolder.setChatMainActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHolder.setChatMainActivity(null);
    }

    public void onLogin() {
        loggedIn = true;
    }

    public boolean isInChat() {
        return window.isInChat();
    }

    public void setChatStatus(int status) {
        window.setChatStatus(status);
    }

    public void onChatOver() {
        window.onChatOver();
    }

    public void addMessage(int type, Map<String, String> message) {
        window.addMessage(type, message);
    }

    public void receiveMessage(Map<String, String> message) {
        window.receiveMessage(message);
    }

    public void addAgentMessage(Map<String, String> message) {
        window.addAgentMessage(message);
    }

    public void addBotMessage(Map<String, String> message) {
        window.addBotMessage(message);
    }

    public void addReplyMessage(Map<String, String> message) {
        window.addReplyMessage(message);
    }

    public void addQuestionMessage(Map<String, String> message) {
        window.addQuestionMessage(message);
    }

    public void addAnswerMessage(Map<String, String> message) {
        window.addAnswerMessage(message);
    }

    public void onUnmatchedMessage(String message) {
        window.onUnmatchedMessage(message);
    }

    public void onConnected() {
        window.onConnected();
    }

    public void enterConversation() {
        isInConversation = true;
    }

    public void onHistoryLoaded() {
        window.onHistoryLoaded();
    }

    public void onConversationShowClick(View view) {
        enterConversation();
    }

    public void onEvaluateResult(String feedback, String rateStore) {
        window.onEvaluateResult(feedback, rateStore);
    }

    public void onFaqLikeResult(String timeMillis, int isLike, String feedback) {
        window.onFaqLikeResult(timeMillis, isLike, feedback);
    }

    public void refreshEvaluation() {
        window.refreshEvaluation();
    }
}
