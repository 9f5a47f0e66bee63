/*
 * Holds the chat SDK's shared state as one process-wide instance: the host-supplied GameConfig,
 * the user and device info, and a set of public flags that FAQ tasks and other classes read and
 * write. init copies the host's map into the config, prepares storage and the device UUID, starts
 * the language-switch request and fetches the advertising ID on a background thread. startInit
 * then runs the init callback, which calls sendInitRequest to compute the per-app storage
 * directory, write defaults and start polling through ChatTaskManager. init must run first,
 * because sendInitRequest needs the activity that init stores in ActivityHolder.
 */
package com.miraro.chatbot.core;

import android.app.Activity;

import com.miraro.chatbot.model.ChatListener;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.model.GameConfig;
import com.miraro.chatbot.model.UserInfo;
import com.miraro.chatbot.sdk.DebugConfig;
import com.miraro.chatbot.host.ChatServiceSdk.InitCallback;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.model.ChoiceMenu;
import com.miraro.chatbot.response.DefaultConfig;
import com.miraro.chatbot.utils.AdIdLoader;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.view.ActivityHolder;

import java.io.File;
import java.util.Map;

public final class ChatManager {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built exactly once even across threads.
     */
    private static class SingletonHolder {
        private static final ChatManager instance = new ChatManager();
    }
    private ChatManager(){

    }
    public static ChatManager getInstance(){
        return ChatManager.SingletonHolder.instance;
    }
    private UserInfo userInfo = new UserInfo();
    private DeviceInfo deviceInfo = new DeviceInfo();
    private GameConfig config = new GameConfig();

    public boolean initialized;
    public boolean enabled = true;
    public boolean verbose = false;
    public String defaultMessage = "";
    public int unreadCount;
    public int sessionCount = 0;
    public boolean loggedIn;

    /**
     * Static, so it is shared by the whole process; getFallbackDomain returns it unchanged.
     */
    public static String cachedDomain = "";
    /** Started by startInit: the init handshake. */
    private InitCallback initCallback = new InitCallback() {
        public void onComplete() {
            sendInitRequest();
        }
    };
    private ChatListener listener;
    private boolean faqLoading = false;
    private boolean sdkReady;
    private String lastError = "";
    /**
     * faqDone and faqFormDone start true; the sync tasks set them false while saving a fresh list,
     * and their finally blocks set them true again.
     */
    public boolean faqDone = true;
    public boolean faqFormDone = true;
    private boolean initFinished = false;
    private String pendingText = "";
    private String extraA = "";
    private String extraB = "";
    private String extraC = "";

    private boolean initRunning = false;
    public boolean faqReady = true;
    public boolean faqYyReady = true;
    /** FAQ state the FAQ screen starts from (ChatServiceSdk.showFaqList clears it). */
    public String faqData = "";
    public boolean faqFlag;
    private ChoiceMenu choiceMenu;

    public void setChoiceMenu(ChoiceMenu choiceMenu) {
        this.choiceMenu = choiceMenu;
    }

    /** The domain of the HTTPS init fallback (the fixed chat-api host while it is empty). */
    public String getFallbackDomain() {
        return cachedDomain;
    }

    public boolean isReady() {
        return sdkReady;
    }

    public void setReady(boolean ready) {
        this.sdkReady = ready;
    }

    public void setFaqLoading(boolean loading) {
        this.faqLoading = loading;
    }

    public boolean isFaqLoading() {
        return this.faqLoading;
    }

    public ChatListener getListener() {
        return listener;
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public boolean isInitRunning(){return initRunning;}

    public int getSessionCount() {
        return sessionCount;
    }
    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void addSessionCount(int count) {
        this.sessionCount += count;
    }

    public GameConfig getConfig() {
        return this.config;
    }


    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }
    public void setAppId(String appId){
        getConfig().setAppId(appId);
    }

    public String getLastError() {
        return lastError;
    }


    /**
     * Expected keys are appSecret, domain, appId, hostPackageName, hostAppVersion and
     * hostApplicationName; a missing key passes null to the setter. The config is filled even when
     * activity is null, but storage, the language switch and the ad ID fetch are then skipped.
     */
    public void init(final Activity activity, Map<String, String> map) {
        String appSecret = map.get("appSecret");
        String domain = map.get("domain");
        String appId = map.get("appId");
        String hostPackageName = map.get("hostPackageName");
        String hostAppVersion = map.get("hostAppVersion");
        String hostApplicationName = map.get("hostApplicationName");
        getConfig().setAppKey(appSecret);
        getConfig().setDomain(domain);
        getConfig().setAppId(appId);
        getConfig().setHostAppName(hostApplicationName);
        getConfig().setHostAppVersion(hostAppVersion);
        getConfig().setHostPackageName(hostPackageName);
        if (activity!=null) {
            ActivityHolder.setActivity(activity);
            ChatStorage storage = ChatStorage.getInstance();
            // If storage fails to initialise, the UUID is set to an empty string and init
            // continues.
            try {
                storage.init();
                getDeviceInfo().setUuid(storage.getUuid());
                if(!ChatUtils.isEmpty(appId)) {
                    storage.setAppId(appId);
                }
            } catch (Exception e) {
                getDeviceInfo().setUuid("");
                e.printStackTrace();
            }
            ChatTaskManager.getInstance().startSwitchLanRequest();
           System.out.println("Elva init------");
            // Reset here; only a later startInit sets it to true.
            initRunning = false;
            // The advertising ID lookup runs on its own thread and reads the activity when the
            // thread runs. On failure only the stack trace is printed and no advertising ID is
            // set.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String adId = AdIdLoader.load(ActivityHolder.getActivity()).getId();
                        getDeviceInfo().setAdvertisingId(adId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    public void setLanguage(String language) {
        ChatStorage.getInstance().setLanguage(language);
    }

    /**
     * The callback runs before initRunning is set, so initRunning becomes true only after
     * sendInitRequest has returned.
     */
    public void startInit(){
        if (initCallback != null) {
            initCallback.onComplete();
            initRunning = true;
        }
        checkUserState();
    }
    public void checkUserState(){
        if (DebugConfig.enabled) {
            pendingText.isEmpty();
        }
    }

    /**
     * Example: external files dir /x/files with appId 123 gives
     * /x/files/AIHlepSDK/DownloadFiles/123/. The trailing slash matters because FaqFileTask
     * appends "aiml/" and "json/" directly to this path.
     */
    public void sendInitRequest(){
        if (ActivityHolder.getActivity()!=null) {
            File sdcardDir = ActivityHolder.getActivity().getExternalFilesDir(null);
            if (sdcardDir!=null) {
                String storagePath = sdcardDir.toString()
                        + "/AIHlepSDK/DownloadFiles/" + ChatManager.getInstance().getConfig().getAppId()+"/";
                getConfig().setStorageDir(storagePath);
                DefaultConfig.writeDefaults();
            } else {
                getConfig().setStorageDir("");
            }
            ChatTaskManager.getInstance().startPolling(ActivityHolder.getActivity());
        } else {
            System.out.println("Elva sendInitRequest currentActivity null ----");
        }
    }
}
