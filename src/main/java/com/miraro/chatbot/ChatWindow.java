/*
 * A fragment that keeps the conversation as one growing text buffer and shows it in a single
 * TextView. ChatMainActivity forwards every event here. User lines are prefixed "me", agent lines
 * "agent", and bot and FAQ answers "bot". chatStatus 1 means in chat: onConnected and
 * enterConversation set it and onChatOver resets it to 0. The fragment also remembers the
 * timestamp of the newest answer open to rating.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miraro.chatbot.notification.NotificationHelper;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.Map;

/**
 * The chat as a fragment: the conversation's lines, newest last.
 */
public class ChatWindow extends Fragment {
    /**
     * These static flags are distinct from ChatMainActivity's fields of the same names.
     */
    public static boolean loggedIn;
    public static boolean isInConversation;
    public boolean autoShowConversation;
    private int chatStatus;
    /**
     * Kept apart from the view, so lines added before onCreateView are not lost.
     */
    private final StringBuilder lines = new StringBuilder();
    private TextView messages;
    /** The time of the newest bot answer taken from the FAQ (the one Like and Dislike rate). */
    private String lastFaqAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_window, container, false);
        messages = view.findViewById(R.id.chat_messages);
        // Shows the lines already buffered before the view existed.
        messages.setText(lines);
        return view;
    }

    private void addLine(String who, Map<String, String> message) {
        addLine(who + ": " + message.get("msg"));
    }

    /**
     * Callable from the connection's threads: the view is updated through the main looper (a View.post
     * from another thread while the view is being attached can be dropped).
     */
    private synchronized void addLine(String line) {
        // synchronized keeps each append and its snapshot together when several threads add lines
        // at once.
        lines.append(line).append('\n');
        // The snapshot is taken under the lock, so each posted update shows a full state. A later
        // post replaces it with a longer text.
        final String text = lines.toString();
        // Before onCreateView there is no TextView, so the line stays only in the buffer.
        if (messages != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    messages.setText(text);
                }
            });
        }
    }

    public void onLogin() {
        loggedIn = true;
    }

    public boolean isInChat() {
        // Only status 1 counts as being in chat.
        return chatStatus == 1;
    }

    public void setChatStatus(int status) {
        chatStatus = status;
    }

    public void onChatOver() {
        chatStatus = 0;
    }

    public void addMessage(int type, Map<String, String> message) {
        // Type 0 is the user, and any other type is shown as the agent.
        addLine(type == 0 ? "me" : "agent", message);
    }

    /** An agent's reply; while the app is in the background it is also a notification. */
    public void receiveMessage(Map<String, String> message) {
        addLine("agent", message);
        // getActivity is null while the fragment is detached, and then only the line is added.
        Activity activity = getActivity();
        if (activity != null) {
            Intent notice = new Intent();
            // The extra keys are the ones passed to NotificationHelper.
            notice.putExtra("NOTIF_HAS_ACTION", true);
            notice.putExtra("NOTIF_ICON_RESOURCE", android.R.drawable.sym_action_chat);
            notice.putExtra("com.miraro.notificationIdKey", 1);
            notice.putExtra("NOTIF_TITLE", activity.getString(R.string.chat_reply_title));
            notice.putExtra("NOTIF_BODY", message.get("msg"));
            notice.putExtra("com.miraro.mainActivityClassNameKey", activity.getClass().getName());
            new NotificationHelper().showNotification(activity, notice);
        }
    }

    public void addAgentMessage(Map<String, String> message) {
        addLine("agent", message);
    }

    public void addBotMessage(Map<String, String> message) {
        addAnswer(message);
    }

    public void addReplyMessage(Map<String, String> message) {
        addAnswer(message);
    }

    private void addAnswer(Map<String, String> message) {
        addLine("bot", message);
        // Only answers with commentStatus "1" become the rating target. Other answers leave the
        // previous target in place.
        if ("1".equals(message.get("commentStatus"))) {
            // The timeStamp is what FaqLikeCommand receives to name the rated answer.
            lastFaqAnswer = message.get("timeStamp");
        }
    }

    public String getLastFaqAnswer() {
        return lastFaqAnswer;
    }

    public void addQuestionMessage(Map<String, String> message) {
        addLine("me", message);
    }

    public void addAnswerMessage(Map<String, String> message) {
        addAnswer(message);
    }

    /** The offline bot has no answer for the line (already shown as the user's). */
    public void onUnmatchedMessage(String message) {
    }

    public void onConnected() {
        chatStatus = 1;
    }

    public void enterConversation() {
        isInConversation = true;
        chatStatus = 1;
    }

    public void onHistoryLoaded() {
    }

    public void onConversationShowClick(View view) {
        enterConversation();
    }

    public void onEvaluateResult(String feedback, String rateStore) {
        // The server's feedback text is shown as its own line, with no speaker prefix.
        addLine(feedback);
    }

    public void onFaqLikeResult(String timeMillis, int isLike, String feedback) {
        addLine(feedback);
    }

    public void refreshEvaluation() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holder's reference to this fragment.
        ActivityHolder.setChatWindow(null);
    }
}
