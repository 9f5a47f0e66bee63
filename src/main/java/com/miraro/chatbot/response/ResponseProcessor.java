/*
 * Turns bot reply JSON of the form {"msgs":[...]} into updates of the chat UI. saveMessages parks
 * the message array in ChatHistory for later display, and sendReply tells open views the chat is
 * connected and hands the whole reply to a LoginCommand. processMessages flattens each message
 * into strings that dispatchMessage delivers to whichever of the main activity and chat window is
 * registered in ActivityHolder. One lazily created instance serves all callers.
 */
package com.miraro.chatbot.response;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.command.request.LoginCommand;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseProcessor {

    private static ResponseProcessor instance;

    private ResponseProcessor() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ResponseProcessor getInstance() {
        if (instance == null) {
            instance = new ResponseProcessor();
        }
        return instance;
    }

    public void saveMessages(String serverResponse) {
        try {
            JSONObject jo = new JSONObject(serverResponse);
            if (jo.has("msgs")) {
                JSONArray msgsJsonArr = jo.optJSONArray("msgs");
                // An empty array leaves history untouched, so hasMessages is not set for a reply
                // without messages.
                if (msgsJsonArr.length() > 0) {
                    ChatHistory.setPendingMessages(msgsJsonArr.toString());
                    ChatHistory.setHasMessages(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReply(boolean manualConnect, String serverResponse) {
        try {
            //显示连接状态
            ChatMainActivity chatListActivity = ActivityHolder.getChatMainActivity();
            ChatWindow chatWindow = ActivityHolder.getChatWindow();
            // Open views are told of the connection before the reply is handled; views that are
            // not open are skipped.
            if (chatListActivity != null || chatWindow != null) {
                if (chatListActivity != null)
                    chatListActivity.onConnected();
                if (chatWindow != null)
                    chatWindow.onConnected();

            }
            Map<String, Object> params = new HashMap<String, Object>();
            // manualConnect selects type 2, otherwise type 1; BotManager's fallback welcome passes
            // false, giving 1.
            if (manualConnect) {
                params.put("type", 2);
            } else {
                params.put("type", 1);
            }
            ChatRequest connectRequest = new LoginCommand(params);
            JSONObject json = new JSONObject(serverResponse);
            ChatJson response = new ChatJson(json);
            // The reply is interpreted by LoginCommand's response handling rather than by
            // processMessages.
            connectRequest.handleResponse(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void processMessages(String serverResponse) {
        try {
            ChatJson chatJson = new ChatJson(new JSONObject(serverResponse));
            List<ChatJson> msgs = chatJson.getArray("msgs");
            if (msgs == null || msgs.size() <= 0) return;

            for (int i = 0; i < msgs.size(); i++) {
                ChatJson obj = msgs.get(i);
                // Entries that are null, lack msg or have an empty msg are skipped; for the rest
                // every other field defaults to an empty string and commentStatus to "0".
                if (obj == null || !obj.has("msg") || obj.getString("msg").equals("")) continue;
                String msg = obj.getString("msg");
                String commentStatus = "0";
                String urlTitle = "";
                String urlContent = "";
                String url2Title = "";
                String url2Content = "";
                String url2Type = "";
                String url2Id = "";
                if (obj.has("alicekm")) {
                    ChatJson alicekm = obj.getObject("alicekm");
                    if (alicekm.has("type")) {
                        // "1" only for an alicekm type of exactly "faq"; any other type stays "0".
                        commentStatus = alicekm.getString("type").equals("faq") ? "1" : "0";
                    }
                }
                ChatJson url = obj.getObject("url");
                if (url != null) {
                    urlTitle = url.getString("title");
                    urlContent = url.getString("content");
                }
                ChatJson url2 = obj.getObject("url2");
                if (url2 != null) {
                    url2Title = url2.getString("title");
                    url2Content = url2.getString("content");
                    url2Type = url2.getString("type");
                    url2Id = url2.getString("id");
                }
                StringBuilder buttonAction = new StringBuilder();
                StringBuilder buttonReply = new StringBuilder();
                List<ChatJson> actions = obj.getArray("actions");
                if (actions != null) {
                    for (int j = 0; j < actions.size(); j++) {
                        ChatJson tmp = actions.get(j);
                        if (tmp != null) {
                            // Actions and replies are joined with "|" in the same order, e.g.
                            // [{"action":"Yes","reply":"y"},{"action":"No","reply":"n"}] gives
                            // "Yes|No" and "y|n", so the nth action lines up with the nth reply.
                            buttonAction.append(tmp.getString("action"));
                            if (j != actions.size() - 1) buttonAction.append("|");
                            buttonReply.append(tmp.getString("reply"));
                            if (j != actions.size() - 1) buttonReply.append("|");
                        }
                    }
                }

                dispatchMessage(msg, commentStatus, urlTitle, urlContent, url2Title, url2Content, url2Type, url2Id, buttonAction.toString(), buttonReply.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchMessage(String msg, String commentStatus, String urlTitle, String urlContent, String url2Title, String url2Content, String url2Type, String url2Id, String actionStr, String replyStr) {
        final Map<String, String> params = new HashMap<String, String>();
        // Each message is stamped with the time it is dispatched, so messages from one reply get
        // ascending, near-identical stamps.
        params.put("timeStamp", Long.toString(System.currentTimeMillis()));
        params.put("msg", msg);
        params.put("commentStatus", commentStatus);
        params.put("urlTitle", urlTitle);
        params.put("urlContent", urlContent);
        params.put("url2Title", url2Title);
        params.put("url2Content", url2Content);
        params.put("url2Type", url2Type);
        params.put("url2Id", url2Id);
        params.put("actionStr", actionStr);
        params.put("replyStr", replyStr);

        ChatMainActivity chatListActivity = ActivityHolder.getChatMainActivity();
        ChatWindow chatWindow = ActivityHolder.getChatWindow();
        // The same map goes to both views when both are open; with neither open the message is
        // dropped.
        if (chatListActivity != null) {
            chatListActivity.addBotMessage(params);
        }
        if (chatWindow != null) {
            chatWindow.addBotMessage(params);
        }
    }
}
