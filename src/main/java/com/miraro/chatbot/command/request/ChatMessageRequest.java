/*
 * Builds the outgoing chat-message request and turns the server's reply into a flat string map for
 * whichever chat screens are open. The constructor fills the inherited params and action.
 * handleResponse later reads optional fields from the reply and flattens the nested url, url2 and
 * actions objects into plain strings. It then hands the same map to the main activity and to the
 * chat window, going through a background SsiInfoTask when url2 is present and its type is not
 * "9".
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.net.init.SsiInfoTask;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatMessageRequest extends ChatRequest {
    /**
     * request command param
     *
     * @param text  message text
     * @param flag  image flag, "1" marks an image
     * @param isBot sends the wildcard answer type when set
     */
    public ChatMessageRequest(String text, String flag, boolean isBot) {
        // Optional keys are added only when needed: imgFlag only when flag is exactly "1", and
        // answer_type only when isBot is set. equals is called on flag, so flag must not be null.
        params = new HashMap();
        params.put("msg", text);

        if (flag.equals("1")) {
            params.put("imgFlag", flag);
        }

        if (isBot) {
            params.put("answer_type", "wildcard");
        }
        action = "alice.message.chat";
    }

    /**
     * processing chat response
     *
     * @param result response result
     */
    @Override
    public void handleResponse(ChatJson result) {
        // Replies carrying feedback are dropped, and so are replies without timeMillis, so any
        // reply that is shown always has a timestamp.
        if (result.has("feedback")) {
            return;
        }
        String msg = "";
        if (result.has("msg")) {
            msg = result.getString("msg");
        }
        String commentStatus = "0";
        Long timeStamp = null;
        if (result.has("timeMillis")) {
            timeStamp = result.getLong("timeMillis");
        } else {
            return;
        }
        // commentStatus becomes "1" only when alicekm.type is "faq"; a missing alicekm or type
        // keeps the default "0".
        if (result.has("alicekm")) {
            ChatJson alicekm = result.getObject("alicekm");
            if (alicekm.has("type")) {
                if (alicekm.getString("type").equals("faq")) {
                    commentStatus = "1";
                } else {
                    commentStatus = "0";
                }
            }
        }
        String url_title = "";
        String url_content = "";
        String url2_title = "";
        String url2_content = "";
        String url2_type = "";
        String url2_id = "";
        // A missing url or url2 object leaves its fields as empty strings, so every key put into
        // the map below is always present.
        ChatJson url = result.getObject("url");
        if (url != null) {
            url_title = url.getString("title");
            url_content = url.getString("content");
        }
        ChatJson url2 = result.getObject("url2");
        if (url2 != null) {
            url2_title = url2.getString("title");
            url2_content = url2.getString("content");
            url2_type = url2.getString("type");
            url2_id = url2.getString("id");
        }
        StringBuilder actionBuilder = new StringBuilder();
        StringBuilder replyBuilder = new StringBuilder();
        // Actions and replies are joined by index with "|": entries {a,x} and {b,y} give "a|b" and
        // "x|y". Null entries are skipped, but the separator still follows the index, so [a, null]
        // yields "a|".
        List<ChatJson> arActions = result.getArray("actions");
        if (arActions != null) {
            for (int i = 0; i < arActions.size(); i++) {
                ChatJson action = arActions.get(i);
                if (action != null) {
                    actionBuilder.append(action.getString("action"));
                    if (i != arActions.size() - 1) {
                        actionBuilder.append("|");
                    }

                    replyBuilder.append(action.getString("reply"));
                    if (i != arActions.size() - 1) {
                        replyBuilder.append("|");
                    }
                }
            }
        }

        String actionStr = actionBuilder.toString();
        String replyStr = replyBuilder.toString();


        Map<String, String> param = new HashMap();
        param.put("timeStamp", Long.toString(timeStamp));
        param.put("msg", msg);
        param.put("commentStatus", commentStatus);
        param.put("urlTitle", url_title);
        param.put("urlContent", url_content);
        param.put("url2Title", url2_title);
        param.put("url2Content", url2_content);
        param.put("url2Type", url2_type);
        param.put("url2Id", url2_id);
        param.put("actionStr", actionStr);
        param.put("replyStr", replyStr);
        ChatMainActivity chatMainActivity = ActivityHolder.getChatMainActivity();
        ChatWindow chatWindow = ActivityHolder.getChatWindow();
        if (chatMainActivity != null) {
            // Each open screen is handled on its own, so both may get the reply. Each gets its own
            // SsiInfoTask thread, and all of them share this one param map.
            if (url2 != null && !ChatUtils.isEqual("9", url2_type)) {
                //根据 url2 请求ssi信息
                SsiInfoTask ssiInfoTask = new SsiInfoTask(chatMainActivity, param);
                Thread windowThread = new Thread(ssiInfoTask, "窗口一");
                windowThread.start();
            } else {
                chatMainActivity.addReplyMessage(param);
            }
        }
        if (chatWindow != null) {
            if (url2 != null && !ChatUtils.isEqual("9", url2_type)) {
                //根据 url2 请求ssi信息
                SsiInfoTask ssiInfoTask = new SsiInfoTask(chatWindow.getActivity(), param);
                Thread windowThread = new Thread(ssiInfoTask, "窗口一");
                windowThread.start();
            } else {
                chatWindow.addReplyMessage(param);
            }
        }
    }
}
