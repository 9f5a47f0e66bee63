/*
 * Keeps the chat SDK's connection state and server settings in static fields and runs one MQTT
 * session to the chat server through a lazily built singleton. doConnect builds topics from the
 * user or device id and the app id, sets a last-will logout message, picks plain or TLS transport
 * by port, then connects and subscribes. On connect success, sendLoginCommand publishes a login
 * command once markLoggedIn has run, and parks that request in pendingCallbacks. Incoming
 * publishes pass through the inner Listener, which takes the command name from the topic's last
 * segment and parses the payload into ChatJson. handleResponse then routes the result to the chat
 * activity, the chat window or a waiting request. Other classes read the static URLs and flags
 * when they build their own requests.
 */
package com.miraro.chatbot.mqtt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.device.yearclass.YearClass;
import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatWindow;
import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.command.request.IncomingMessageHandler;
import com.miraro.chatbot.command.request.LoginCommand;
import com.miraro.chatbot.command.request.LogoutCommand;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.response.FaqFileTask;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.utils.DeviceUtils;
import com.miraro.chatbot.utils.ResourceUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistory {

    /**
     * Gates the identifying and hardware fields in buildDetailedDeviceInfo: advertising id, device
     * id, model, battery, storage figures and year class are added only while this is true.
     */
    public static boolean trackingEnabled;
    public static boolean debugEnabled;

    /**
     * The live MQTT callback connection. It is null before the first doConnect and again after
     * disconnect, and sendMessage drops every request while it is null.
     */
    private org.fusesource.mqtt.client.CallbackConnection connection;
    /**
     * Rebuilt on every doConnect that gets past the early return. It supplies the publish topic
     * prefix used for the will and for every sendMessage, and the single subscribe topic.
     */
    private TopicManager topicManager;
    /**
     * Broker host read by doConnect. setServerHost must run before connecting for a new value to
     * take effect.
     */
    private static String serverHost = "203.0.113.10";
    private static int port = 1883;
    private static String clientId = "";
    private static String sessionToken = "";
    private static String playerId = "";
    /**
     * doConnect clears this at its start and sets it again only after it replays a stored login
     * locally or starts a reconnect.
     */
    private static boolean connecting;
    /**
     * Within this class only doConnect(true) sets this, and reconnect() does nothing while it is
     * true.
     */
    private static boolean reconnecting;
    /**
     * Set by Listener.onConnected and cleared by onDisconnected, by a failed connect and by
     * disconnect. getStatus and sendMessage both depend on it.
     */
    private boolean connected;
    private static String userId = "";
    private static String chatUrl = "";
    private static String language = "";
    private static boolean ready;
    /**
     * JSON array text of stored chat messages. buildLoginMessage wraps it into a locally built
     * login reply.
     */
    private static String pendingMessages = "";
    private static String loginMessage = "";
    private boolean vipChat;
    /**
     * Counts onConnected events and is never reset in this class. Once it passes 5, the next
     * onDisconnected tears the connection down instead of leaving it to the library's reconnect.
     */
    private int reconnectAttempts;
    /**
     * getStatus returns this text while connected.
     */
    private String lastResponse = "";
    /**
     * Set when a server login reply is handed to its waiting LoginCommand. markLoggedIn and
     * resetConnection clear it.
     */
    private boolean loginPending;
    /**
     * sendLoginCommand does nothing until this is true, so a connect that succeeds before
     * markLoggedIn sends no login.
     */
    public boolean loggedIn;

    /**
     * Requests waiting for a reply, keyed by action name. A second request with the same action
     * replaces the first. The map is static, so it outlives a resetConnection.
     */
    private static Map<String, ChatRequest> pendingCallbacks = new HashMap();

    /**
     * The JVM initializes this nested class on the first getInstance call, so the instance is
     * built lazily and class initialization guarantees exactly one.
     */
    private static class SingletonHolder {
        private static final ChatHistory instance = new ChatHistory();
    }

    private ChatHistory() {

    }

    public static synchronized ChatHistory getInstance() {
        return ChatHistory.SingletonHolder.instance;
    }

    public static void setUserId(String userId) {
        ChatHistory.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getChatUrl() {
        return chatUrl;
    }

    public static void setChatUrl(String chatUrl) {
        ChatHistory.chatUrl = chatUrl;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        ChatHistory.language = language;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        ChatHistory.ready = ready;
    }

    public static String getPendingMessages() {
        return pendingMessages;
    }

    public static void setPendingMessages(String pendingMessages) {
        ChatHistory.pendingMessages = pendingMessages;
    }

    public static String getLoginMessage() {
        return loginMessage;
    }

    public static void setLoginMessage(String loginMessage) {
        ChatHistory.loginMessage = loginMessage;
    }

    public static boolean isConnecting() {
        return connecting;
    }

    public static void setConnecting(boolean connecting) {
        ChatHistory.connecting = connecting;
    }

    public static boolean isReconnecting() {
        return reconnecting;
    }

    public static void setReconnecting(boolean reconnecting) {
        ChatHistory.reconnecting = reconnecting;
    }

    public static void setClientId(String clientId) {
        ChatHistory.clientId = clientId;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setSessionToken(String sessionToken) {
        ChatHistory.sessionToken = sessionToken;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setPlayerId(String playerId) {
        ChatHistory.playerId = playerId;
    }

    public static String getPlayerId() {
        return playerId;
    }

    private static String faqListUrl = "";

    public static String getFaqListUrl() {
        return faqListUrl;
    }

    public static void setFaqListUrl(String faqListUrl) {
        ChatHistory.faqListUrl = faqListUrl;
    }

    /**
     * Example: with language "en" and app id "A1", section "7" yields
     * <base>?type=2&l=en&appid=A1&sectionid=7.
     */
    public static String getFaqSectionUrl(String sectionId) {
        return buildFaqUrl(2) + "&sectionid=" + sectionId;
    }

    /**
     * Same as the section URL but with type 3 and a faqid parameter appended.
     */
    public static String getFaqItemUrl(String faqItemId) {
        return buildFaqUrl(3) + "&faqid=" + faqItemId;
    }

    private static String helpUrl = "";
    private static String supportUrl = "";

    public static String getHelpUrl() {
        return helpUrl;
    }

    public static String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Changes the prefix of every URL built by buildFaqUrl, so the list, section and item URLs all
     * follow it.
     */
    public static void setBaseUrl(String baseUrl) {
        ChatHistory.baseUrl = baseUrl;
    }

    private static String faqDetailUrl = "";

    public static String getFaqDetailUrl() {
        return faqDetailUrl;
    }

    public static void setServerHost(String serverHost) {
        ChatHistory.serverHost = serverHost;
    }

    /**
     * Type 1 with no extra parameters.
     */
    public static String getFaqUrl() {
        return buildFaqUrl(1);

    }

    public static void setHelpUrl(String helpUrl) {
        ChatHistory.helpUrl = helpUrl;
    }

    public static void setSupportUrl(String supportUrl) {
        ChatHistory.supportUrl = supportUrl;
    }

    public static void setFaqDetailUrl(String faqDetailUrl) {
        ChatHistory.faqDetailUrl = faqDetailUrl;
    }

    /**
     * Reads the language and app id on every call, so the URL always reflects the current language
     * setting. getFaqUrl passes 1, getFaqSectionUrl passes 2 and getFaqItemUrl passes 3.
     */
    private static String buildFaqUrl(int type) {
        String language = ChatStorage.getInstance().resolveLanguage();
        String appId = ChatManager.getInstance().getConfig().getAppId();
        return baseUrl + "?type=" + type + "&l=" + language + "&appid=" + appId;
    }

    /**
     * Static initializers run before any static method can be called, so declaring this below
     * buildFaqUrl does not matter.
     */
    private static String baseUrl = "https://help.example/elva/mFAQ/show.aspx";

    // the server's settings from the init reply (InitRequestTask)
    private static String apiDomain = "";
    private static String vipChatDomain = "";
    private static String showUrl = "";
    private static String forumUrl = "";
    private static boolean reward;
    private static String uploadUrl = "";
    private static String faqDataUrl = "";
    private static String faqYYDataUrl = "";
    private static String faqDataFormUrl = "";
    private static String pointApiUrl = "";
    private static String nsdCallbackUrl = "";
    private static String nsdGameCallbackUrl = "";
    private static String vipWelcome = "";
    private static boolean hasMessages;

    public static String getApiDomain() {
        return apiDomain;
    }

    public static void setApiDomain(String apiDomain) {
        ChatHistory.apiDomain = apiDomain;
    }

    public static void setVipChatDomain(String vipChatDomain) {
        ChatHistory.vipChatDomain = vipChatDomain;
    }

    public static String getShowUrl() {
        return showUrl;
    }

    public static void setShowUrl(String showUrl) {
        ChatHistory.showUrl = showUrl;
    }

    public static void setForumUrl(String forumUrl) {
        ChatHistory.forumUrl = forumUrl;
    }

    public static void setReward(boolean reward) {
        ChatHistory.reward = reward;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadUrl(String uploadUrl) {
        ChatHistory.uploadUrl = uploadUrl;
    }

    /** The main FAQ list API (FaqSyncTask). */
    public static String getFaqDataUrl() {
        return faqDataUrl;
    }

    public static void setFaqDataUrl(String faqDataUrl) {
        ChatHistory.faqDataUrl = faqDataUrl;
    }

    /** The "YY module" FAQ list API (FaqYySyncTask). */
    public static String getFaqYYDataUrl() {
        return faqYYDataUrl;
    }

    public static void setFaqYYDataUrl(String faqYYDataUrl) {
        ChatHistory.faqYYDataUrl = faqYYDataUrl;
    }

    /** The form FAQ list API (FaqFormSyncTask). */
    public static String getFaqDataFormUrl() {
        return faqDataFormUrl;
    }

    public static void setFaqDataFormUrl(String faqDataFormUrl) {
        ChatHistory.faqDataFormUrl = faqDataFormUrl;
    }

    /** The event ("point") API of EventReporter. */
    public static String getPointApiUrl() {
        return pointApiUrl;
    }

    public static void setPointApiUrl(String pointApiUrl) {
        ChatHistory.pointApiUrl = pointApiUrl;
    }

    public static String getNsdCallbackUrl() {
        return nsdCallbackUrl;
    }

    public static void setNsdCallbackUrl(String nsdCallbackUrl) {
        ChatHistory.nsdCallbackUrl = nsdCallbackUrl;
    }

    public static String getNsdGameCallbackUrl() {
        return nsdGameCallbackUrl;
    }

    public static void setNsdGameCallbackUrl(String nsdGameCallbackUrl) {
        ChatHistory.nsdGameCallbackUrl = nsdGameCallbackUrl;
    }

    public static void setVipWelcome(String vipWelcome) {
        ChatHistory.vipWelcome = vipWelcome;
    }

    public static void setHasMessages(boolean hasMessages) {
        ChatHistory.hasMessages = hasMessages;
    }

    /** Fetches the FAQ and AIML files of the current language (FaqFileTask). */
    public void switchLanguage() {
        // Starts a new plain thread on each call, passing the activity that ActivityHolder holds
        // at that moment.
        new Thread(new FaqFileTask(ActivityHolder.getActivity())).start();
    }

    /** The init handshake can start once init has given the app id. */
    public boolean isSetupDone() {
        return !ChatUtils.isEmpty(ChatManager.getInstance().getConfig().getAppId());
    }

    /**
     * Unblocks sendLoginCommand and clears the pending flag left by an earlier login reply.
     */
    public void markLoggedIn() {
        loggedIn = true;
        loginPending = false;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        ChatHistory.port = port;
    }

    /**
     * Returns the literal "disconnect" whenever connected is false. checkConnectionAndWarn
     * compares against that text, so the two must stay in step.
     */
    public String getStatus() {
        return !connected ? "disconnect" : lastResponse;
    }

    /**
     * Stores the VIP choice for buildLoginMessage, doConnect and sendLoginCommand, then connects
     * whether or not a reconnect is already marked.
     */
    public void connect(boolean vipChat) {
        this.vipChat = vipChat;
        doConnect(false);
    }

    /**
     * vipChat is updated even when the reconnect is skipped because reconnecting is set.
     */
    public void reconnect(boolean vipChat) {
        this.vipChat = vipChat;
        if (!isReconnecting()) {
            doConnect(true);
        }
    }

    /**
     * Example: pendingMessages "[{...}]" with vipChat false gives
     * {"re_type":1,"msgs":[{...}],"chat_private":"{}"}, and re_type is 2 for VIP. If the text is
     * not a JSON array, the error is logged and "{}" is returned, which doConnect treats as
     * non-empty.
     */
    private String buildLoginMessage() {
        JSONObject json = new JSONObject();
        String messages = ChatHistory.getPendingMessages();
        ChatHistory.getLoginMessage();

        // An empty result tells doConnect there is nothing to replay locally.
        if (messages.isEmpty()) {
            DebugLog.getInstance().printDebug("ChatMainFragment msgbot empty. return");
            return "";
        } else {
            try {
                JSONArray array = new JSONArray(messages);

                if (vipChat) {
                    json.put("re_type", 2);
                } else {
                    json.put("re_type", 1);
                }

                json.put("msgs", array);
                json.put("chat_private", "{}");
            } catch (JSONException e) {
                DebugLog.getInstance().printDebug("ChatMainFragment NetMQTT.makeLoginMessage() err . error=" + e);
            }

            String ret = json.toString();
            DebugLog.getInstance().printDebug("ChatMainFragment NetMQTT.makeLoginMessage().vipChat=" + Boolean.toString(vipChat) + " json=" + ret);

            return ret;
        }
    }

    /**
     * Clears connecting first, then returns early if a live connection already exists, so calling
     * it again while connected keeps the old topics and credentials.
     */
    public void doConnect(boolean isReconnect) {
        setConnecting(false);
        DebugLog.getInstance().printDebug("ChatMainFragment NetMQTT._connect(). connected=" + connected + "...connection is null" +
                (connection != null));

        if (connected && connection != null)
            return;

        // The user id falls back to the device UUID when missing or empty. This value always ends
        // up in the MQTT client id.
        String userId = ChatManager.getInstance().getUserInfo().getUserId();
        if (userId == null || userId.equals("")) {
            userId = ChatManager.getInstance().getDeviceInfo().getUuid();
        }
        String appId = ChatManager.getInstance().getConfig().getAppId();

        // When ChatManager reports a logged-in state, the topics use the device UUID even if a
        // user id exists, while the client id below still uses userId.
        if (ChatManager.getInstance().loggedIn) {
            topicManager = new TopicManager(ChatManager.getInstance().getDeviceInfo().getUuid(), appId);
        } else {
            topicManager = new TopicManager(userId, appId);
        }

        MQTT mqtt = new MQTT();
        try {
            // MQTT last-will: if the client drops without a clean disconnect, the broker publishes
            // {'type':3} on <publish topic>/logout.
            mqtt.setWillTopic(topicManager.getPublishTopic() + "/logout");
            mqtt.setWillMessage("{'type':3}");

            // any port other than the plain MQTT port is reached over SSL
            if (port != 1883) {
                // Passing null key and trust managers to SSLContext.init uses the platform's
                // default managers.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());

                mqtt.setSslContext(sc);
                
                mqtt.setHost("ssl://" + serverHost + ":" + port);
                DebugLog.logError("elva", "mqtt.Host:" + port);
            } else {
                mqtt.setHost(serverHost, port);
                DebugLog.logError("elva", "mqtt.Host:" + port);
            }

            DebugLog.getInstance().printDebug("connect to host: " + mqtt.getHost());

            // The local login replay runs only for a non-VIP user in a non-VIP chat, and only when
            // the chat activity or the chat window exists.
            if (!ChatManager.getInstance().getUserInfo().isVipUser() && !vipChat) {
                ChatMainActivity activity = ActivityHolder.getChatMainActivity();
                ChatWindow chatFragment = ActivityHolder.getChatWindow();

                if (activity == null) {
                    DebugLog.getInstance().printDebug(" ChatMainFragment NetMQTT  onResponse.chatActivity is null");
                } else if (chatFragment == null) {
                    DebugLog.getInstance().printDebug(" ChatMainFragment NetMQTT  onResponse.chatFragment is null:");
                }

                if (activity != null || chatFragment != null) {
                    String loginJson = buildLoginMessage();

                    // Only on a first connect with stored messages: the UI is told it is logged
                    // in, then a fresh LoginCommand's response handler receives the locally built
                    // JSON before any server reply arrives.
                    if (!loginJson.isEmpty() && !isReconnect) {
                        if (activity != null && !ChatMainActivity.loggedIn) {
                            activity.onLogin();
                        }

                        if (chatFragment != null && !ChatWindow.loggedIn) {
                            chatFragment.onLogin();


                        }

                        Map<String, Object> params = new HashMap();

                        if (vipChat) {
                            params.put("type", 2);
                        } else {
                            params.put("type", 1);
                        }

                        LoginCommand loginRequest = new LoginCommand(params);
                        ChatJson jparams = new ChatJson(new JSONObject(loginJson));
                        loginRequest.handleResponse(jparams);

                        setConnecting(true);
                        
                    } else {
                        // A reconnect with a UI present marks connecting without replaying stored
                        // messages. A first connect with nothing stored leaves it false.
                        if (isReconnect) {
                            DebugLog.getInstance().printDebug("ChatMainFragment NetMQTT reconnecting...");
                            setConnecting(true);

                        } else {
                            setConnecting(false);
                            DebugLog.getInstance().printDebug("ChatMainFragment NetMQTT local loginMsg is empty");
                        }
                    }
                }
            }

            // The username is the app id and the password is its MD5 from ChatUtils.md5.
            mqtt.setUserName(appId);
            mqtt.setPassword(ChatUtils.md5(appId));
 

            // Example: app id "A1" and user "u9" give client id "android_A1_u9". Under MQTT, a
            // broker drops an older session that holds the same client id.
            mqtt.setClientId("android_" + appId + "_" + userId);

            // The library gives up after 5 attempts for both the first connect and its own
            // automatic reconnects.
            mqtt.setConnectAttemptsMax(5L);
            mqtt.setReconnectAttemptsMax(5L);

            connection = mqtt.callbackConnection();

            // The listener is attached before connect so that connect events and incoming
            // publishes reach it.
            Listener listener = new Listener();
            connection.listener(listener);

            // On success the login goes out only if markLoggedIn already ran. On failure
            // disconnect nulls the connection, so later sends are dropped until doConnect runs
            // again.
            connection.connect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    DebugLog.getInstance().printDebug("connect onSuccess, sendLoginCommand");
                    DebugLog.logError("elva", "connect onSuccess, sendLoginCommand");

                    sendLoginCommand();
                }

                @Override
                public void onFailure(Throwable value) {
                    DebugLog.logError("elva", "connect onFailure");
                    value.printStackTrace();
                    disconnect();
                    connected = false;
                }
            });

            // reconnecting is set as soon as the attempt is started, not when it succeeds, which
            // blocks further reconnect() calls.
            if (isReconnect) {
                setReconnecting(true);
            }
            
            // A single subscription at QoS 0, so the broker never redelivers a missed message.
            org.fusesource.mqtt.client.Topic[] topics = {
                    new org.fusesource.mqtt.client.Topic(topicManager.getSubscribeTopic(),
                            QoS.AT_MOST_ONCE)
            };

            connection.subscribe(topics, new Callback<byte[]>() {
                @Override
                public void onSuccess(byte[] qoses) {
                    DebugLog.getInstance().printDebug("MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题成功......" + topicManager.getSubscribeTopic());
                }

                @Override
                public void onFailure(Throwable value) {
                    DebugLog.getInstance().printDebug("MQTTSubscribeClient.CallbackConnection.connect.subscribe.onSuccess 订阅主题失败！" + value.getMessage());
                    value.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears loginPending so that the next server login reply can set it again.
     */
    public void resetConnection() {
        loginPending = false;
        disconnect();
    }

    /**
     * Clears connected and nulls the field at once without waiting for the disconnect callback.
     * Any send made in between returns early, and a null connection makes this a no-op.
     */
    public void disconnect() {
        if (connection != null) {
            connected = false;
            connection.disconnect(new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    DebugLog.getInstance().printDebug("disconnect onSuccess");
                }

                @Override
                public void onFailure(Throwable value) {
                    DebugLog.getInstance().printDebug("disconnect onFailure");
                }
            });
            connection = null;
        }
    }

    /**
     * Serializes the request parameters through org.json, so nested JSONObject values such as
     * gameInfo are embedded as objects.
     */
    public String toJsonString(Map<String, Object> obj) {
        return new JSONObject(obj).toString();
    }

    /**
     * Publishes to <publish topic>/<action>: for example, prefix "p/x" and action "login" give
     * "p/x/login". Delivery uses QoS 0 with no retain. Without a connection, or while disconnected
     * for anything but a login, the request is silently dropped.
     */
    public void sendMessage(final ChatRequest request) {
        if (connection == null) {
            return;
        }

        // the login command may be sent before the connection reports itself as connected
        if (connected || request instanceof LoginCommand) {
            String json = toJsonString(request.getParams());
            DebugLog.getInstance().printDebug("sendToServer topic:    " + topicManager.getPublishTopic() + "/" + request.getAction());
            DebugLog.getInstance().printDebug("sendToServer json:    " + json);
            try {
                connection.publish(topicManager.getPublishTopic() + "/" + request.getAction(), json.getBytes(), QoS.AT_MOST_ONCE, false, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        DebugLog.getInstance().printDebug("sendToServer onSuccess " + request.getAction());
                        // Any successful publish clears the FAQ loading flag, and a successful
                        // logout publish also tears down the connection.
                        ChatManager.getInstance().setFaqLoading(false);

                        if (request instanceof LogoutCommand) {
                            resetConnection();
                        }
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        DebugLog.getInstance().printDebug("sendToServer onFailure " + request.getAction());
                        value.printStackTrace();
                    }
                });
            } catch (IllegalStateException e) {
                // An IllegalStateException from publish tears the connection down, while other
                // exceptions are only logged.
                resetConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logout requests are never registered, so a logout reply finds no waiting request.
     * Registering an action that is already waiting replaces the earlier request.
     */
    public void registerCallback(ChatRequest request) {
        if (request instanceof LogoutCommand)
            return;
        
        pendingCallbacks.put(request.getAction(), request);
    }

    /**
     * Dispatches one parsed message, with cmd always present because Listener sets it. params is
     * absent when the payload was blank. Activity and window are handled independently, so when
     * both exist each is notified and a new session can be counted twice.
     */
    public void handleResponse(Map<String, Object> model) {
        ChatMainActivity activity = ActivityHolder.getChatMainActivity();
        ChatWindow chatFragment = ActivityHolder.getChatWindow();

        DebugLog.getInstance().printDebug(" ChatMainFragment NetMQTT  onResponse.chatActivity is null:" + (activity==null) + ",chatFragment is null:" + (chatFragment==null));

        if (activity != null || chatFragment != null) {
            ChatJson params = (ChatJson) model.get("params");
            String cmd = (String) model.get("cmd");
                      
            // A login reply first marks the UI as logged in, then hands params to the waiting
            // LoginCommand, sets loginPending and removes the request.
            if (cmd.equals("login")) {
                if (activity != null && !ChatMainActivity.loggedIn) {
                    activity.onLogin();

                    
                }
                
                if (chatFragment != null && !ChatWindow.loggedIn) {
                    chatFragment.onLogin();


                }
                
                ChatRequest request = pendingCallbacks.get(cmd);
                if (request != null) {
                	loginPending = true;
                	
                    request.handleResponse(params);
                    pendingCallbacks.remove(cmd);
                }
            } else if (cmd.equals("pushOverflagChat")) {
            	// storeReview "yes" turns the FAQ loading flag on, and any other value turns it
            	// off.
            	if (params.has("storeReview")) {
            		System.out.println("elva storeReview:" +  params.getString("storeReview"));
            		if (params.getString("storeReview").equals("yes")) {
            			ChatManager.getInstance().setFaqLoading(true);
            		} else {
            			ChatManager.getInstance().setFaqLoading(false);
            		}
            	}
            	
                if (activity != null) {                    

                    // If the UI was not yet in a chat, a new session is counted and the status is
                    // set to 3 before onChatOver runs.
                    if (!activity.isInChat()) {
                    	ChatManager.getInstance().addSessionCount(1);
                        activity.setChatStatus(3);
                    }
                    
                    activity.onChatOver();
                }

                if (chatFragment != null) {                    

                    if (!chatFragment.isInChat()) {
                    	ChatManager.getInstance().addSessionCount(1);
                        chatFragment.setChatStatus(3);
                    }
                    
                    chatFragment.onChatOver();
                }
            } else if (cmd.equals("pushFormChat")) {
                // The msg text is split into message maps by IncomingMessageHandler, and each one
                // is added to the UI as a received entry.
                if (params.has("msg")) {
                    if (activity != null) {
                        if (!activity.isInChat()) {
                        	ChatManager.getInstance().addSessionCount(1);
                            activity.setChatStatus(3);
                        }

                        List<Map<String, String>> imageMessages = IncomingMessageHandler.buildImageMessages(params.getString("msg"), 1L);

                        for (Map<String, String> imgMsg : imageMessages) {
                            activity.addMessage(1, imgMsg);
                        }
                    }

                    if (chatFragment != null) {                    
                        if (!chatFragment.isInChat()) {
                        	ChatManager.getInstance().addSessionCount(1);
                            chatFragment.setChatStatus(3);
                        }
                        
                        List<Map<String, String>> imageMessages = IncomingMessageHandler.buildImageMessages(params.getString("msg"), 1L);

                        for (Map<String, String> imgMsg : imageMessages) {
                            chatFragment.addMessage(1, imgMsg);
                        }
                    }
                }
            } else if (cmd.equals("pushChat")) {
                // Each UI gets its own message map, with imgFlag "1" when the text is an image
                // URL.
                if (params.has("msg")) {
                    if (activity != null) {
                        Map<String, String> msg = new HashMap();
                        msg.put("msg", params.getString("msg"));
                        if (IncomingMessageHandler.isImageUrl(msg.get("msg")))
                            msg.put("imgFlag", "1");

                        // Inside an active chat, the server's time value is stored as text.
                        // Otherwise a new session is counted and status 3 is set before the
                        // message is shown.
                        if (activity.isInChat()) {
                            if (params.has("time")) {
                                Long timeStamp = params.getLong("time");
                                if (timeStamp != null)
                                    ChatStorage.getInstance().setChatTimeStamp(timeStamp.toString());
                            }
                        } else {
                        	ChatManager.getInstance().addSessionCount(1);
                            activity.setChatStatus(3);
                        }

                        activity.receiveMessage(msg);
                    }

                    if (chatFragment != null) {
                        Map<String, String> msg = new HashMap();
                        msg.put("msg", params.getString("msg"));
                        if (IncomingMessageHandler.isImageUrl(msg.get("msg")))
                            msg.put("imgFlag", "1");

                        if (chatFragment.isInChat()) {
                            if (params.has("time")) {
                                Long timeStamp = params.getLong("time");
                                if (timeStamp != null)
                                    ChatStorage.getInstance().setChatTimeStamp(timeStamp.toString());
                            }
                        } else {
                        	ChatManager.getInstance().addSessionCount(1);
                            chatFragment.setChatStatus(3);
                        }

                        chatFragment.receiveMessage(msg);
                    }
                }
            } else if (cmd.equals("points.read.balance")) {
                // These replies go to the single waiting request for that command, which is then
                // removed.
                ChatRequest request = pendingCallbacks.get(cmd);
                if (request != null) {
                    request.handleResponse(params);
                    pendingCallbacks.remove(cmd);
                }
            } else if (cmd.equals("points.send.reward")) {
                ChatRequest request = pendingCallbacks.get(cmd);
                if (request != null) {
                    request.handleResponse(params);
                    pendingCallbacks.remove(cmd);
                }
            } else if (pendingCallbacks.containsKey(cmd)) {
                // Map keys are unique, so the loop handles at most one request. The entry is
                // removed afterwards whether or not its value was null.
                for (Map.Entry<String, ChatRequest> entry : pendingCallbacks.entrySet()) {
                    if (entry.getKey().equals(cmd) && entry.getValue() != null)
                        entry.getValue().handleResponse(params);
                }
                
                pendingCallbacks.remove(cmd);
            }
        }
        else {
        	// With no chat UI open, only "alice.message.complete" and "logout" act, by resetting
        	// the connection. All other commands are dropped.
        	String cmd = (String) model.get("cmd");
        	if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
                resetConnection();
        	}
        }
    }
    
    /**
     * Runs on connect success and sends nothing unless markLoggedIn has run, an activity exists
     * and device info can be built. The login request is registered after sending so that the
     * "login" reply can find it.
     */
    public void sendLoginCommand() {
        if (!loggedIn)
            return;
        
        Map<String, Object> params = new HashMap();
        Activity activity = ActivityHolder.getActivity();

        if (activity != null) {
            String userId = ChatManager.getInstance().getUserInfo().getUserId();
            if (userId == null || userId.equals("")) {
                userId =ChatManager.getInstance().getDeviceInfo().getUuid();
            }
            
            // The device UUID is sent only in the same logged-in case where doConnect builds the
            // topics from it.
            if (ChatManager.getInstance().loggedIn) {
                params.put("useDeviceId", ChatManager.getInstance().getDeviceInfo().getUuid());
            }
            String secretKey = ChatManager.getInstance().getConfig().getAppKey();
            String appId = ChatManager.getInstance().getConfig().getAppId();
            params.put("gameId", appId);
            params.put("gameUid", userId);

            Long currentTime = System.currentTimeMillis();
            // The hash covers the current milliseconds followed by the app key. Example: time 1000
            // and key "k" give md5("1000k"), and cmdBaseTime carries the same "1000".
            params.put("securityCode", ChatUtils.md5(Long.toString(currentTime) + secretKey));
            params.put("userPlayerName", ChatManager.getInstance().getUserInfo().getUserName());
            params.put("cmdBaseTime", currentTime.toString());
            params.put("appId", appId);
            params.put("userDisplayName", ChatManager.getInstance().getUserInfo().getUserName());

            JSONObject gameInfo = buildDetailedDeviceInfo(activity);
            if (gameInfo != null) {
                params.put("gameInfo", gameInfo);

                if (vipChat) {
                    params.put("type", 2);
                } else {
                    params.put("type", 1);
                }

                LoginCommand loginRequest = new LoginCommand(params);
                sendMessage(loginRequest);

                DebugLog.logError("elva", "vipChat : " + vipChat);

                pendingCallbacks.put(loginRequest.getAction(), loginRequest);
            }
        }
    }

    /**
     * Returns null only when no TelephonyManager is available. If any step throws, the partly
     * filled JSON is returned. The result has APPLICATION, HARDWARE and OTHER objects, plus
     * CUSTOMDATA when custom data is set.
     */
    public static JSONObject buildDetailedDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();
        double free_space;
        double total_space;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                String Application_Identifier = ChatManager.getInstance().getConfig().getApplicationIdentifier();
                String Name = ChatManager.getInstance().getConfig().getAppName();
                String Application_Version = ChatManager.getInstance().getConfig().getAppVersion();

                application.put("Application_Identifier", Application_Identifier);
                application.put("Name", Name);
                application.put("Application_Version", Application_Version);

                application.put("ServerId", ChatManager.getInstance().getUserInfo().getServerId());

                // Registering a null receiver for ACTION_BATTERY_CHANGED just returns the current
                // sticky battery intent.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                String Battery_Level = DeviceUtils.getBatteryLevel(batteryIntent);
                String Battery_Status = DeviceUtils.getBatteryStatus(batteryIntent);

                if (trackingEnabled) {
                    hardware.put("AdvertiseId", ChatManager.getInstance().getDeviceInfo().getAdvertisingId());
                    hardware.put("DeviceId", ChatManager.getInstance().getDeviceInfo().getUuid());
                    hardware.put("Device_Model", Build.MODEL);
                    hardware.put("Battery_Level", Battery_Level);
                    hardware.put("Battery_Status", Battery_Status);

                    // Get storage
                    StatFs path = new StatFs(Environment.getDataDirectory().getPath());
                    // Example: 2,621,440 available blocks of 4096 bytes make 10,737,418,240 bytes,
                    // which is 10.0 after dividing by 1073741824 and rounding to two decimals via
                    // ×100, round, ÷100, giving "10.0 GB".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        free_space = path.getAvailableBlocksLong() * path.getBlockSizeLong();
                        free_space = ((Math.round((free_space / 1073741824.0) * 100.0)) / 100.0);
                        total_space = path.getBlockCountLong() * path.getBlockSizeLong();
                        total_space = ((Math.round((total_space / 1073741824.0) * 100.0)) / 100.0);
                    } else {
                        // Casting the int block count to long before multiplying keeps the byte
                        // product from overflowing int.
                        free_space = (long) path.getAvailableBlocks() * path.getBlockSize();
                        free_space = ((Math.round((free_space / 1073741824.0) * 100.0)) / 100.0);
                        total_space = (long) path.getBlockCount() * path.getBlockSize();
                        total_space = ((Math.round((total_space / 1073741824.0) * 100.0)) / 100.0);
                    }

                    hardware.put("Free_Space_Phone", free_space + " GB");
                    hardware.put("Total_Space_Phone", total_space + " GB");

                    int yearClass = YearClass.get(context);
                    other.put("yearClass", Integer.toString(yearClass));
                }

                // An empty device token is sent as "" rather than being left out.
                if (ChatUtils.isEmpty(ChatManager.getInstance().getUserInfo().getDeviceToken())) {
                    other.put("DeviceToken", "");
                } else {
                    other.put("DeviceToken", ChatManager.getInstance().getUserInfo().getDeviceToken());
                }

                other.put("OS_Version", Build.VERSION.RELEASE);
                other.put("Platform", "android");
                other.put("Carrier", telephonyManager.getNetworkOperatorName());
                other.put("Country_Code", telephonyManager.getSimCountryIso());
                // A missing network permission is caught here so that the remaining OTHER fields
                // are still filled in.
                try {
                    other.put("Network_Type", DeviceUtils.getNetworkType(context));
                } catch (SecurityException se) {
                    Log.d("ChatBotDebug", "No permission for Network Access", se);
                }
                other.put("Language", ChatStorage.getInstance().resolveLanguage());
                other.put("SDK_Version", ChatConstants.sdkVersion);
                other.put("parseRegisterId", ChatManager.getInstance().getUserInfo().getParseRegisterId());

                json.put("APPLICATION", application);
                json.put("HARDWARE", hardware);
                json.put("OTHER", other);

                // CUSTOMDATA is added only when custom data is neither null nor empty.
                if ((ChatManager.getInstance().getUserInfo().getCustomData() != null) && !ChatManager.getInstance().getUserInfo().getCustomData().equals("")) {
                    json.put("CUSTOMDATA", ChatManager.getInstance().getUserInfo().getCustomData());
                }

                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
             

            return json;
        }

        return null;
    }

    /**
     * A smaller profile with no tracking gate: it always includes model, battery and year class
     * but no app or identifier fields, leaving APPLICATION empty. It returns null for a null
     * context or a missing TelephonyManager, and an exception midway leaves the earlier fields
     * filled in.
     */
    public static JSONObject buildBasicDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        JSONObject application = new JSONObject();
        JSONObject hardware = new JSONObject();
        JSONObject other = new JSONObject();

        if (context == null)
            return null;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            String Battery_Level = DeviceUtils.getBatteryLevel(batteryIntent);
            String Battery_Status = DeviceUtils.getBatteryStatus(batteryIntent);

            try {
                hardware.put("Device_Model", Build.MODEL);
                hardware.put("Battery_Level", Battery_Level);
                hardware.put("Battery_Status", Battery_Status);


                other.put("OS_Version", Build.VERSION.RELEASE);
                other.put("Platform", "android");
                other.put("Carrier", telephonyManager.getNetworkOperatorName());
                other.put("Country_Code", telephonyManager.getSimCountryIso());
                other.put("Network_Type", DeviceUtils.getNetworkType(context));
                other.put("Language", ChatStorage.getInstance().resolveLanguage());
                other.put("SDK_Version", ChatConstants.sdkVersion);

                int yearClass = YearClass.get(context);
                other.put("yearClass", Integer.toString(yearClass));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                json.put("APPLICATION", application);
                json.put("HARDWARE", hardware);
                json.put("OTHER", other);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        return null;
    }

    /**
     * When getStatus reports "disconnect", shows a short toast using the string resource named
     * "break_off_remind" and returns false. Otherwise it returns true.
     */
    public static boolean checkConnectionAndWarn(Context context) {
        if (ChatHistory.getInstance().getStatus().equalsIgnoreCase("disconnect")) {
            Context appContext = context.getApplicationContext();
            Toast.makeText(appContext, appContext.getString(ResourceUtils.getResourceId(appContext, "string", "break_off_remind")), Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    /**
     * An inner class, so its callbacks update the outer instance's connected flag and reconnect
     * counter directly.
     */
    class Listener implements org.fusesource.mqtt.client.Listener {
        @Override
        public void onDisconnected() {
            DebugLog.getInstance().printDebug("Listener onDisconnected");
            connected = false;
            // Example: after six onConnected calls the counter is 6, so the next drop resets the
            // connection instead of leaving it to the library's reconnect.
            if (reconnectAttempts > 5)
                resetConnection();
        }

        @Override
        public void onConnected() {
            DebugLog.getInstance().printDebug(" ChatMainFragment Listener onConnected");
            connected = true;
            reconnectAttempts++;
        }

        @Override
        public void onPublish(UTF8Buffer topic, org.fusesource.hawtbuf.Buffer payload, Runnable run) {
            DebugLog.getInstance().printDebug(" ChatMainFragment onPublish 接收成功! topic : " + topic.toString() + " ------ message : " + new String(payload.toByteArray()));

            try {
                // Acknowledges the message to the client library before parsing, so a parse
                // failure does not hold up acknowledgement.
                run.run();

                // the last topic segment is the command name
                String[] ts = topic.toString().split("/");
                String cmd = ts[ts.length - 1];
                String msg = new String(payload.toByteArray());
                Map<String, Object> model = new HashMap();
                model.put("cmd", cmd);

                // A blank payload is still dispatched, but without params.
                if (msg.trim().length() > 0) {
                    ChatJson json;
                    try {
                        json = new ChatJson(new JSONObject(msg));

                        // A reply carrying errorCode is never dispatched. The value "EE0000EE"
                        // additionally resets the connection.
                        if (json.has("errorCode")) {
                            String errorCode = json.getString("errorCode");
                            DebugLog.getInstance().printDebug("Listener has errorCode " + errorCode);
                            if (errorCode.equals("EE0000EE"))
                                resetConnection();

                            return;
                        }

                    } catch (JSONException e) {
                        // A payload that is not a JSON object is logged and dropped.
                        e.printStackTrace();
                        return;
                    }

                    model.put("params", json);
                }

                
                // Exceptions thrown while dispatching are caught below and logged, so they do not
                // propagate into the MQTT client's callback.
                handleResponse(model);
            } catch (Exception e) {
                DebugLog.getInstance().printDebug("response error:" + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Only logs the error and leaves connected unchanged.
            DebugLog.getInstance().printDebug("Listener onFailure" + t.getMessage());
        }
    }
}
