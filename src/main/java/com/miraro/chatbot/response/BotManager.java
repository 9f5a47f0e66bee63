/*
 * Wraps one static chatterbean bot that answers user text locally and turns its XML replies into
 * the JSON message shape the chat code consumes. init builds the bot from the configured storage
 * directory and at once posts its welcome. sendWelcome, sendFallbackWelcome and respond each query
 * the bot, convert the XML to JSON, reshape it with one of two converters and hand the result to
 * ResponseProcessor. State is shared through static fields: initialized drops to false on
 * failures, and replyFound is set by the converters and read straight after conversion, so
 * conversion must run before the flag is checked.
 */
package com.miraro.chatbot.response;

import bitoflife.chatterbean.AliceBot;
import bitoflife.chatterbean.AliceBotMother;
import bitoflife.chatterbean.json.JSONArray;
import bitoflife.chatterbean.json.JSONObject;
import bitoflife.chatterbean.json.XML;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.tasks.ConnectTask;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.view.ActivityHolder;

public class BotManager {

    /**
     * mother is the factory that builds bot; both are replaced on every init call.
     */
    public static AliceBotMother mother;
    public static AliceBot bot;
    /**
     * Set true only when init produces a bot; exceptions and empty replies in the methods below
     * set it back to false.
     */
    public static boolean initialized;
    /**
     * Written only by toMessageJson and convertResponse; if parsing throws before it is assigned,
     * it keeps the value from the previous call.
     */
    public static boolean replyFound;

    public static void init(String path, String name) {
        // Clearing both first means a failure below leaves bot null, so later calls take their bot
        // == null branches.
        bot = null;
        mother = null;
        mother = new AliceBotMother();
        if (mother != null) {
            mother.setUp();
            try {
                String storageDir = ChatManager.getInstance().getConfig().getStorageDir();
                // With an empty storage directory no bot is built and initialized keeps its
                // previous value.
                if (!ChatUtils.isEmpty(storageDir)) {
                    bot = mother.newInstance(storageDir, path, name);
                    if(bot != null){
                        DebugLog.logError("elvaLog","AIBOT 初始化成功。。。。。。。。。。。。。。");
                        initialized = true;
                        // The welcome is sent synchronously, so it is stored before init returns.
                        sendWelcome();
                    } else {
                        DebugLog.logError("elvaLog","AIBOT 返回。。。。。。。。。。。bot。。。" +  bot);
                        initialized = false;
                    }
                }
            } catch (Exception e) {
                DebugLog.logError("elvaLog","AIBOT 返回。。。。。。。。。。。bot。。Exception.");
                initialized = false;
                e.printStackTrace();
            }
        }else{
            DebugLog.logError("elvaLog","AIBOT 返回。。。。。。。。。。。mother。。。Exception..");
            initialized = false;
        }
    }

    public static void sendWelcome() {
        try {
            if (bot != null) {
                // Asks the bot for the reply to the fixed DEFAULTWELCOMETEXT input.
                String xml = bot.respondXml("DEFAULTWELCOMETEXT");
                try {
                    JSONObject resp = XML.toJSONObject(xml);
                    resp = toMessageJson(resp);
                    DebugLog.logError("elvaLog","AIBOT 返回消息。。。。。。。。。。。。。。1" + resp.toString());
                    // The welcome is only stored as pending history, not shown in open views; with
                    // no usable reply the bot is marked uninitialized.
                    if (replyFound) {
                        ResponseProcessor.getInstance().saveMessages(resp.toString());
                    } else {
                        initialized = false;
                    }
                }catch (Exception e) {
                    initialized = false;
                    e.printStackTrace();
                }
            }else{
                initialized = false;
            }
        }catch(Exception e){
            initialized = false;
            e.printStackTrace();
        }
    }

    /**
     * Reshapes the XML-derived object into {"msgs":[msgObj]}, where msgObj copies msg and, when
     * present, alicekm (type, id), url (title, content), url2 (title, content, type, id) and
     * actions. Each nested section arrives as a JSON string and is parsed again here. A missing or
     * empty msg yields an empty result object and replyFound false; unlike convertResponse,
     * wildcard matches are kept.
     */
    private static JSONObject toMessageJson(JSONObject resp) {
        JSONObject result = new JSONObject();
        JSONArray msgArray = new JSONArray();
        String msgs = resp.optString("msgs");
        try {
            if (msgs != null && !msgs.equals("")) {
                JSONObject msgObj = new JSONObject();
                JSONObject msgsObj = new JSONObject(msgs);
                String msg = msgsObj.optString("msg");
                if (msg != null && !msg.equals("")) {
                    replyFound = true;
                    msgObj.put("msg", msg);
                    String alicekm = msgsObj.optString("alicekm");
                    if (alicekm != null && !alicekm.equals("")) {
                        JSONObject alicekmObj = new JSONObject(alicekm);
                        JSONObject kmObj = new JSONObject();
                        kmObj.put("type", alicekmObj.optString("type"));
                        kmObj.put("id", alicekmObj.optString("id"));
                        msgObj.put("alicekm", kmObj);
                    }
                    String url = msgsObj.optString("url");
                    if (url != null && !url.equals("")) {
                        JSONObject urlObj = new JSONObject(url);
                        JSONObject urlObj1 = new JSONObject();
                        urlObj1.put("title", urlObj.optString("title"));
                        urlObj1.put("content", urlObj.optString("content"));
                        msgObj.put("url", urlObj1);
                    }
                    String url2 = msgsObj.optString("url2");
                    if (url2 != null && !url2.equals("")) {
                        JSONObject urlObj = new JSONObject(url2);
                        JSONObject urlObj1 = new JSONObject();
                        urlObj1.put("title", urlObj.optString("title"));
                        urlObj1.put("content", urlObj.optString("content"));
                        urlObj1.put("type", urlObj.optString("type"));
                        urlObj1.put("id", urlObj.optString("id"));
                        msgObj.put("url2", urlObj1);
                    }
                    String actions = msgsObj.optString("actions");
                    if (actions != null && !actions.equals("")) {
                        JSONObject actionsObj = new JSONObject(actions);
                        String action = actionsObj.optString("action");
                        if (action != null && !action.equals("")) {
                            JSONArray actionArrObj = new JSONArray(action);
                            JSONArray tmpArr = new JSONArray();
                            for (int j = 0; j < actionArrObj.length(); j++) {
                                JSONObject tmpObj = new JSONObject();
                                // Each entry carries its own action as a JSON string whose name
                                // becomes "action" and reply stays "reply", e.g.
                                // {"name":"Yes","reply":"ok"} becomes
                                // {"action":"Yes","reply":"ok"}.
                                String tmp = actionArrObj.getJSONObject(j).optString("action");
                                if (tmp != null && !tmp.equals("")) {
                                    JSONObject tmpJson = new JSONObject(tmp);
                                    tmpObj.put("action", tmpJson.optString("name"));
                                    tmpObj.put("reply", tmpJson.optString("reply"));
                                    // Written at the source index j rather than appended.
                                    tmpArr.put(j, tmpObj);
                                }
                            }
                            msgObj.put("actions", tmpArr);
                        }
                    }
                    msgArray.put(msgObj);
                    result.put("msgs", msgArray);
                }else{
                    replyFound = false;
                }
            }else{
                replyFound = false;
            }
        }catch (Exception e) {
            DebugLog.logError("elvaLog","AIBOT 返回消息。。。。。。json。。Exception。。。。。。");
            // A parse failure marks the bot uninitialized but still returns what was built so far,
            // which may be an empty object.
            initialized = false;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Replays the DEFAULTWELCOMETEXT reply through convertResponse and, when a reply is found,
     * marks history as having messages and hands it to sendReply as a non-manual connect.
     */
    public static void sendFallbackWelcome(String msg) {
        try {
            if (bot != null) {
                String xml = bot.respondXml("DEFAULTWELCOMETEXT");
                try {
                    JSONObject resp = XML.toJSONObject(xml);
                    resp = convertResponse(resp);
                    DebugLog.logError("elvaLog","AIBOT 返回消息。。。。。。。。。。。。。。3" + resp.toString());
                    if (replyFound) {
                        ChatHistory.setHasMessages(true);
                        ResponseProcessor.getInstance().sendReply(false, resp.toString());
                    }else{
                        // With no reply the bot is marked uninitialized and a ConnectTask is run
                        // on a new thread, so the caller is not blocked by it.
                        initialized = false;
                        ConnectTask connectTask = new ConnectTask(0);
                        Thread t = new Thread(connectTask, "窗口一");
                        t.start();
                    }
                }catch (Exception e) {
                    initialized = false;
                    e.printStackTrace();
                }
            }else{
                initialized = false;
            }
        }catch(Exception e){
            initialized = false;
            e.printStackTrace();
        }
    }

    public static void respond(String msg) {
        try {
            if (bot != null) {
                // The user's text goes to the bot unchanged.
                String xml = bot.respondXml(msg);
                try {
                    JSONObject resp = XML.toJSONObject(xml);
                    resp = convertResponse(resp);
                    // convertResponse returns null only for a wildcard match; any other result,
                    // including its fixed no-answer text, is parsed into chat messages.
                    if(resp != null) {
                        DebugLog.logError("elvaLog", "AIBOT 返回消息。。。。。。。。。。。。。。4" + resp.toString());
                        ResponseProcessor.getInstance().processMessages(resp.toString());
                    }else {
                        // a wildcard match: hand the user's message back to the open chat views
                        ChatMainActivity chatListActivity = ActivityHolder.getChatMainActivity();
                        ChatWindow chatWindow = ActivityHolder.getChatWindow();
                        if (chatListActivity != null) {
                            chatListActivity.onUnmatchedMessage(msg);
                        }
                        if (chatWindow != null) {
                            chatWindow.onUnmatchedMessage(msg);
                        }
                    }
                }catch (Exception e) {
                    initialized = false;
                    e.printStackTrace();
                }
            }else{
                initialized = false;
            }
        }catch(Exception e){
            initialized = false;
            e.printStackTrace();
        }
    }

    /**
     * Same reshaping as toMessageJson with two differences: an alicekm of type "wildcard" returns
     * null at once, and an empty msg is replaced by a fixed fallback text with replyFound true. So
     * replyFound is false only when the msgs section is missing or empty; e.g. msgs holding msg ""
     * yields {"msgs":[{"msg":<fallback text>}]}.
     */
    private static JSONObject convertResponse(JSONObject resp) {
        DebugLog.logError("elvaLog","AIBOT 返回消息。。。。。。。。。。。。。。2" + resp.toString());
        JSONObject result = new JSONObject();
        JSONArray msgArray = new JSONArray();
        String msgs = resp.optString("msgs");
        try {
            if (msgs != null && !msgs.equals("")) {
                JSONObject msgObj = new JSONObject();
                JSONObject msgsObj = new JSONObject(msgs);
                String msg = msgsObj.optString("msg");
                if (msg != null && !msg.equals("")) {
                    replyFound = true;
                    msgObj.put("msg", msg);
                    String alicekm = msgsObj.optString("alicekm");
                    if (alicekm != null && !alicekm.equals("")) {
                        JSONObject alicekmObj = new JSONObject(alicekm);
                        JSONObject kmObj = new JSONObject();
                        // Checked before url, url2 and actions are read, so a wildcard reply
                        // discards all of them.
                        if (alicekmObj.optString("type").equals("wildcard")) {
                            return null;
                        }
                        kmObj.put("type",alicekmObj.optString("type"));
                        kmObj.put("id",alicekmObj.optString("id"));
                        msgObj.put("alicekm",kmObj);
                    }
                    String url = msgsObj.optString("url");
                    if (url != null && !url.equals("")) {
                        JSONObject urlObj = new JSONObject(url);
                        JSONObject urlObj1 = new JSONObject();
                        urlObj1.put("title", urlObj.optString("title"));
                        urlObj1.put("content", urlObj.optString("content"));
                        msgObj.put("url", urlObj1);
                    }
                    String url2 = msgsObj.optString("url2");
                    if (url2 != null && !url2.equals("")) {
                        JSONObject urlObj = new JSONObject(url2);
                        JSONObject urlObj1 = new JSONObject();
                        urlObj1.put("title", urlObj.optString("title"));
                        urlObj1.put("content", urlObj.optString("content"));
                        urlObj1.put("type",urlObj.optString("type"));
                        urlObj1.put("id",urlObj.optString("id"));
                        msgObj.put("url2", urlObj1);
                    }
                    String actions = msgsObj.optString("actions");
                    if (actions != null && !actions.equals("")) {
                        JSONObject actionsObj = new JSONObject(actions);
                        String action = actionsObj.optString("action");
                        if (action != null && !action.equals("")) {
                            JSONArray actionArrObj = new JSONArray(action);
                            JSONArray tmpArr = new JSONArray();
                            for (int j = 0; j < actionArrObj.length(); j++) {
                                JSONObject tmpObj = new JSONObject();
                                String tmp = actionArrObj.getJSONObject(j).optString("action");
                                if (tmp != null && !tmp.equals("")) {
                                    JSONObject tmpJson = new JSONObject(tmp);
                                    tmpObj.put("action", tmpJson.optString("name"));
                                    tmpObj.put("reply", tmpJson.optString("reply"));
                                    tmpArr.put(j, tmpObj);
                                }
                            }
                            msgObj.put("actions", tmpArr);
                        }
                    }
                }else{
                    replyFound = true;
                    msgObj.put("msg", "亲爱的用户，很抱歉我不太清楚这个问题的答案。您可以选择寻求人工帮助!");
                }
                msgArray.put(msgObj);
                result.put("msgs", msgArray);
            }else{
                // With no msgs section the result stays {}, which sendFallbackWelcome treats as no
                // reply.
                replyFound = false;
            }
        }catch (Exception e) {
            DebugLog.logError("elvaLog","AIBOT 返回消息。。。。。。json。。Exception。。。。。。");
            initialized = false;
            e.printStackTrace();
        }
        return result;
    }
}
