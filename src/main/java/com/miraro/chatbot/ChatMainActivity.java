/*
 * Hosts a ChatWindow fragment and forwards every chat event to it. It registers itself with
 * ActivityHolder while it is alive. onCreate fills the SDK's shared UserInfo from the intent
 * extras, wires the buttons and starts ConnectTask on a new thread. Outgoing text is shown at once
 * and then routed by isInConversation and the history's connection status. The static flags belong
 * to the whole process and outlive any one activity.
 */
package com.miraro.chatbot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.miraro.chatbot.command.request.ChatMessageCommand;
import com.miraro.chatbot.command.request.ChatMessageRequest;
import com.miraro.chatbot.command.request.EvaluateCommand;
import com.miraro.chatbot.command.request.FaqLikeCommand;
import com.miraro.chatbot.command.request.LogoutCommand;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.core.ChatTaskManager;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.response.BotManager;
import com.miraro.chatbot.tasks.ConnectTask;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;

import java.util.Map;

/**
 * The chat screen (ChatServiceSdk.showChat): its ChatWindow shows the conversation. It connects to
 * the chat server; a line goes to the agent once the conversation with one is entered (Agent;
 * without a connection a toast says so), else to the server's bot, or to the offline AIML bot
 * while there is no connection. Rate sends the stars given, End ends the conversation and logs out
 * of the chat server; Like and Dislike rate the newest FAQ answer. Opened without a user (from the
 * FAQ list or the reply notification), it is the chat of the user the SDK holds.
 */
public class ChatMainActivity extends Activity {
    /**
     * This static flag is set by onLogin and never cleared in this class.
     */
    public static boolean loggedIn;
    /**
     * This static flag is set by enterConversation and cleared by End, and it decides where send
     * routes a line.
     */
    public static boolean isInConversation;
    public boolean autoShowConversation;
    private ChatWindow window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        window = new ChatWindow();
        // commitNow runs the transaction at once instead of queueing it, so the fragment is
        // attached before the code below forwards anything.
        getFragmentManager().beginTransaction().add(R.id.chat_container, window).commitNow();
        // Registered before ConnectTask starts and cleared again in onDestroy.
        ActivityHolder.setChatMainActivity(this);
        // The shared user is changed in place. Without extras it keeps the values it already
        // holds.
        UserInfo user = ChatManager.getInstance().getUserInfo();
        // userName and serverId are only read when userId is present, and a missing one is stored
        // as null.
        if (getIntent().hasExtra("userId")) {
            user.setUserName(getIntent().getStringExtra("userName"));
            user.setUserId(getIntent().getStringExtra("userId"));
            user.setServerId(getIntent().getStringExtra("serverId"));
        }
        // customData is applied on its own, even when there is no userId.
        if (getIntent().hasExtra("customData")) {
            user.setCustomData(getIntent().getStringExtra("customData"));
        }
        findViewById(R.id.chat_agent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onConversationShowClick(view);
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText input = findViewById(R.id.chat_input);
                // The input is cleared even when send drops blank text.
                send(input.getText().toString());
                input.setText("");
            }
        });
        findViewById(R.id.chat_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The rating is truncated, so 3.5 stars are sent as 3.
                int stars = (int) ((RatingBar) findViewById(R.id.chat_rating)).getRating();
                ChatTaskManager.getInstance().startTask(new EvaluateCommand(stars, 0));
            }
        });
        findViewById(R.id.chat_like).setOnClickListener(new View.OnClickListener() {
            // "1" means like and "2" dislike, the same codes the FAQ screen reports.
            public void onClick(View view) {
                rateAnswer("1");
            }
        });
        findViewById(R.id.chat_dislike).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rateAnswer("2");
            }
        });
        findViewById(R.id.chat_end).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cleared before the logout is sent, so any later line goes to a bot instead of
                // the agent.
                isInConversation = false;
                ChatTaskManager.getInstance().startTask(new LogoutCommand(1, ""));
            }
        });
        // The connection runs on its own thread, off the main thread.
        new Thread(new ConnectTask(0)).start();
    }

    private void rateAnswer(String isLike) {
        // Nothing is sent until a bot answer open to comment has been shown.
        if (window.getLastFaqAnswer() != null) {
            ChatTaskManager.getInstance().startTask(new FaqLikeCommand(isLike, window.getLastFaqAnswer()));
        }
    }

    private void send(String text) {
        // Blank or whitespace-only text is dropped. Any other line is first shown as the user's
        // (type 0) and then routed.
        if (text.trim().isEmpty()) {
            return;
        }
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("msg", text);
        addMessage(0, message);
        if (isInConversation) {
            // In a conversation the line is sent only when this check passes; otherwise it stays
            // on screen unsent.
            if (ChatHistory.checkConnectionAndWarn(this)) {
                ChatTaskManager.getInstance().startTask(new ChatMessageCommand(text, "0"));
            }
        } else if (ChatHistory.getInstance().getStatus().equals("disconnect")) {
            BotManager.respond(text);
        } else {
            // Otherwise the line goes to the server's bot.
            ChatTaskManager.getInstance().startTask(new ChatMessageRequest(text, "0", false));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so nothing calls into a destroyed activity.
        ActivityHolder.setChatMainActivity(null);
    }

    public void onLogin() {
        // This flag is separate from ChatWindow's own loggedIn flag, which this call does not set.
        loggedIn = true;
        ChatHistory.getInstance().markLoggedIn();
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
        // Sets this class's static flag, and ChatWindow.enterConversation sets the fragment's own
        // flag as well.
        isInConversation = true;
        window.enterConversation();
    }

    public void onHistoryLoaded() {
        window.onHistoryLoaded();
    }

    /**
     * Handles the Agent button.
     */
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
