/*
 * Fetches the chat SDK's startup configuration from an init endpoint and spreads it across
 * ChatHistory, TopicManager, ChatStorage and the heartbeat timer. run posts app credentials,
 * device id, SDK version, device info and language as a form, retries once on a fallback domain if
 * the reply is empty, then parses the JSON reply and stores server, URL and domain settings. It
 * then starts FAQ loading (a CDN file read by loadFaqFile, else FaqSyncTask via startFaqDownload),
 * two more FAQ sync threads, optional host pings, the heartbeat and the AIML downloads that end in
 * BotManager.init. The field cdnUrl is set during run and read by the download helpers, so they
 * depend on run having set it first.
 */
package com.miraro.chatbot.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.core.ChatTaskManager;
import com.miraro.chatbot.net.task.FaqFormSyncTask;
import com.miraro.chatbot.net.task.FaqSyncTask;
import com.miraro.chatbot.net.task.FaqYySyncTask;
import com.miraro.chatbot.net.task.PingTask;
import com.miraro.chatbot.net.timer.ChatHeartbeatTask;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.TopicManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.model.GameConfig;
import com.miraro.chatbot.response.BotManager;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.utils.EventReporter;
import com.miraro.chatbot.utils.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.fusesource.mqtt.client.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequestTask implements Runnable {
    private Context context;
    /**
     * Receives the heartbeat task; when null no heartbeat is scheduled.
     */
    private Timer timer;
    /**
     * Set in run from the reply or a default, then read by downloadAiml and downloadStoryAiml.
     */
    private String cdnUrl;

    public InitRequestTask(Context context,Timer timer) {
        this.context = context;
        this.timer = timer;
    }

    @Override
    public void run() {
        try {
            // Cleared at the start of every init run; the AIML failure paths below clear it again.
            BotManager.initialized = false;

            System.out.println("Elva sendHttpRequest start ----! ");
            String url = "";
            // The configuration locale's country picks the endpoint; a null value goes to the
            // relay URL, an empty one to the main URL.
            String country = context.getResources().getConfiguration().locale.getCountry();
            // 如果用户是伊朗用户就走代理
            if (country != null && !country.equalsIgnoreCase("IR")) {
                url = "https://chat-api.example/elva/api/init";
            } else {
                url = "https://relay-api.example/elva/api/init";
            }

            // Form fields shared by the primary and fallback requests, so the retry posts
            // identical data.
            Map<String, String> params = new HashMap<String, String>();
            GameConfig gameConfig = ChatManager.getInstance().getConfig();
            params.put("appId", gameConfig.getAppId());
            params.put("appKey", gameConfig.getAppKey());
            params.put("domain", gameConfig.getDomain());
            
            //send device id in post data 
            params.put("deviceid", ChatManager.getInstance().getDeviceInfo().getUuid());
            params.put("sdkVersion", ChatConstants.sdkVersion);
            // The same device-info JSON string is reused later by EventReporter.initDeviceInfo.
            String gameJson = ChatHistory.buildBasicDeviceInfo(context).toString();
            params.put("gameInfo", gameJson);

            params.put("lan", ChatStorage.getInstance().resolveLanguage());
            
            HttpRequest request = new HttpRequest(url);
            request.postFormData(params);
            String responseStr = request.readResponse();
            String ip = "";
            String port = "";

            // An empty or null reply triggers exactly one retry; a second empty reply ends run
            // with nothing stored and init not marked finished.
            if (TextUtils.isEmpty(responseStr)) {
                System.out.println("Elva sendHttpRequest responseStr is null!! Try the fallback domain");
                // 如果使用https返回为空再次尝试备用域名(仍用https)
                HttpRequest fallbackRequest;
                // An empty domain means retrying on the default init host; a named one is
                // formatted into the same init path over https.
                String domain=ChatManager.getInstance().getFallbackDomain();
                if(!domain.isEmpty()){
                    String fallbackUrl=String.format("https://%s/elva/api/init",domain);
                    System.out.println("Elva sendHttpRequest fallbackUrl is:"+fallbackUrl);
                    fallbackRequest = new HttpRequest(fallbackUrl);
                }else {
                    fallbackRequest = new HttpRequest("https://chat-api.example/elva/api/init");
                }

                fallbackRequest.postFormData(params);
                responseStr = fallbackRequest.readResponse();
                if (TextUtils.isEmpty(responseStr)) {
                    System.out.println("Elva sendHttpRequest responseStr is still null!! ");
                    return;
                }
            }

            // Malformed JSON throws JSONException, caught at the bottom, so nothing below runs.
            JSONObject jsonObject = new JSONObject(responseStr);
            String faqDataUrl = "";
            String faqYyDataUrl = "";
            String faqFormDataUrl = "";
            // On the relay branch the reply's server IP and FAQ URLs are ignored and fixed relay
            // values are used; the port and every other field still come from the reply.
            if (country != null && !country.equalsIgnoreCase("IR")) {
                ip = jsonObject.getString("svrip");
                faqDataUrl = jsonObject.getString("faqdata");
                faqYyDataUrl = jsonObject.getString("faqYYdata");
                faqFormDataUrl = jsonObject.getString("faqdataForm");
            } else {
                ip = "203.0.113.20";
                faqDataUrl = "https://relay-api.example/elva/api/faqs";
                faqYyDataUrl = "https://relay-api.example/elva/api/faqs1";
                faqFormDataUrl = "https://relay-api.example/elva/api/faqs2";
            }

            // optBoolean yields false when isReward is absent, whereas the getString and getLong
            // calls below throw if their key is missing, aborting run before any ChatHistory
            // setter runs.
            boolean isReward=jsonObject.optBoolean("isReward");
            port = jsonObject.getString("svrport");
            String upload = jsonObject.getString("upload");
            String showUrl = jsonObject.getString("show_url");
            String point = jsonObject.getString("point");
            // Treated as seconds: the heartbeat scheduling below multiplies it by 1000 for Timer's
            // milliseconds.
            long initPeriod=jsonObject.getLong("initPeriod");

            String forumUrl= jsonObject.optString("forumUrl");
            String apiDomain=jsonObject.optString("apiDomain");
            String vipChatDomain=jsonObject.optString("vipChatDomain");

            // optString gives an empty string for a missing key; embedded double quotes are
            // stripped from each file name.
            String faqFileName=jsonObject.optString("faqFileName").replace("\"","");
            String storyAimlFileName=jsonObject.optString("storyAimlFileName").replace("\"","");
            String faqAimlFileName=jsonObject.optString("faqAimlFileName").replace("\"","");

            // Local names are derived once so both AIML download paths and the on-disk story
            // fallback use the same names.
            String localStoryAiml= HttpRequest.buildFileName(storyAimlFileName,true);
            String localFaqAiml=HttpRequest.buildFileName(faqAimlFileName,false);

            // Process cdnUrl
            cdnUrl=jsonObject.optString("cdnUrl");
            if(ChatUtils.isEmpty(cdnUrl)){
                cdnUrl="https://static-files.example/Elva";
            }

            //Process forumUrl
            if(ChatUtils.isEmpty(forumUrl)){
                forumUrl="https://portal.example/forum";
            }

            // topic is required; an empty value leaves TopicManager untouched.
            String topics= jsonObject.getString("topic");

            //set chat length
            if(jsonObject.has("chatLength")) {
                // A non-numeric chatLength throws NumberFormatException, caught below, which ends
                // run before any ChatHistory setter.
                String chatlen = jsonObject.getString("chatLength");
                if (!TextUtils.isEmpty(chatlen)) {
                    ChatStorage.setCacheSize(Integer.parseInt(chatlen));
                }
            }

            if (!TextUtils.isEmpty(topics))
                TopicManager.setTopics(topics);

            // Blank domains from the reply are replaced with defaults, so these setters always
            // receive a non-empty domain.
            if(!ChatUtils.isEmpty(apiDomain)){
                ChatHistory.setApiDomain(apiDomain);
            }else{
                ChatHistory.setApiDomain("chat-api.example");
            }
            if(!ChatUtils.isEmpty(vipChatDomain)){
                ChatHistory.setVipChatDomain(vipChatDomain);
            }else{
                ChatHistory.setVipChatDomain("portal.example");
            }

            ChatHistory.setShowUrl(showUrl);
            ChatHistory.setForumUrl(forumUrl);
            ChatHistory.setServerHost(ip);

            DebugLog.getInstance().printDebug("connect to host . from http API result setIP "+ip);
            // parseInt runs after the show URL, forum URL and host are stored, so a non-numeric
            // svrport leaves those three set while the port and everything after stay unchanged.
            ChatHistory.setPort(Integer.parseInt(port));
            ChatHistory.setReward(isReward);
            ChatHistory.setUploadUrl(upload);
            ChatHistory.setFaqDataUrl(faqDataUrl);
            ChatHistory.setFaqYYDataUrl(faqYyDataUrl);
            ChatHistory.setFaqDataFormUrl(faqFormDataUrl);
            ChatHistory.setPointApiUrl(point);
            System.out.println("Elva SendRequestTask result:" + responseStr);

            // 下载 faq aiml 文件
            if(!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(faqAimlFileName)){
                // Only the FAQ AIML name is passed; on success old local files are removed.
                downloadAiml(localStoryAiml,faqAimlFileName,localFaqAiml);
            }

            /* 如果faq有文件名，就从cdn下载Faq文件并加载；
            *  否则走faq接口下载
            * */
            if(!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(faqFileName)
                    &&isInsideDir(faqDir(ChatManager.getInstance().getConfig().getStorageDir()),faqFileName)){
                // The CDN FAQ path is taken only if the name resolves inside the language's json
                // directory; a download success reads the file from disk, a failure falls back to
                // the API sync.
                new HttpRequest().checkAndDownload(cdnUrl, faqFileName, "", false, new Callback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                loadFaqFile(faqFileName);
                            }
                            @Override
                            public void onFailure(Throwable throwable) {
                                startFaqDownload();
                            }
                        });
            }else{
                startFaqDownload();
            }

            String faqUrl;

            if(!ChatUtils.isEmpty(ChatHistory.getFaqYYDataUrl())){
                faqUrl=ChatHistory.getFaqYYDataUrl();
            }else{
                faqUrl="https://chat-api.example/elva/api/faqs1";
            }
            if (!ChatUtils.isEmpty(faqUrl)) {
                // Started on a separate thread, so run does not wait for this sync.
                new Thread(new FaqYySyncTask()).start();
            }
            if(!ChatUtils.isEmpty(ChatHistory.getFaqDataFormUrl())){
                faqUrl=ChatHistory.getFaqDataFormUrl();
            }else{
                faqUrl="https://chat-api.example/elva/api/faqs2";
            }
            if (!ChatUtils.isEmpty(faqUrl)) {
                new Thread(new FaqFormSyncTask()).start();
            }
            // Set before the ping, heartbeat and AIML steps, so init counts as finished even if
            // those later throw.
            ChatManager.getInstance().setInitFinished(true);

            // All three nsd keys must be present, and the config must have both is_open and is_hit
            // true, before any ping runs.
            if (jsonObject.has("nsd_config") && jsonObject.has("nsd_host") && jsonObject.has("nsd_result_callbackurl")) {
                DebugLog.getInstance().printDebug("SendPingTask begin  0.1 ");
                String nsdCallbackStr = jsonObject.getString("nsd_result_callbackurl");
                ChatHistory.setNsdCallbackUrl(nsdCallbackStr);
                JSONObject pingConfig = jsonObject.getJSONObject("nsd_config");
                DebugLog.getInstance().printDebug("SendPingTask begin  0.2 ");
                if (pingConfig.has("is_open")
                        && pingConfig.getBoolean("is_open")
                        && pingConfig.has("is_hit")
                        && pingConfig.getBoolean("is_hit")) {

                    if (pingConfig.has("app_notify_url")) {
                        DebugLog.getInstance().printDebug("SendPingTask begin   0.2.1.  nsd_config has app_notify_url");
                        String nsdCallbackGame = pingConfig.getString("app_notify_url");
                        DebugLog.getInstance().printDebug("SendPingTask begin   0.2.2.  nsd_result_callbackurl_game:" + nsdCallbackGame);
                        ChatHistory.setNsdGameCallbackUrl(nsdCallbackGame);
                    }

                    DebugLog.getInstance().printDebug("SendPingTask begin  0.3.1 ");
                    JSONObject pingHostListSt = jsonObject.getJSONObject("nsd_host");
                    if (pingHostListSt.has("host")) {
                        DebugLog.getInstance().printDebug("SendPingTask begin  0.4 ");
                        JSONArray pingHostList = pingHostListSt.getJSONArray("host");
                        for (int i = 0; i < pingHostList.length(); i++) {
                            DebugLog.getInstance().printDebug("SendPingTask begin  0.5 ");
                            String hostip = pingHostList.getString(i);
                            DebugLog.getInstance().printDebug("SendPingTask begin  1. hostip:" + hostip);
                            PingTask ping = new PingTask();
                            ping.setHost(hostip);
                            // run is called directly, so hosts are pinged one after another on
                            // this thread and the later steps wait for all of them.
                            ping.run();
                        }
                    }

                }
            }

            EventReporter.initDeviceInfo(gameJson);


            // A zero period or no timer skips the heartbeat. For example initPeriod 60 gives a
            // first run after 60000 ms and then one every 60000 ms; a negative period makes
            // Timer.schedule throw, which skips the AIML step.
            if(initPeriod!=0&&timer!=null){
                ChatTaskManager.setLastDelay(initPeriod);
                ChatHeartbeatTask task = new ChatHeartbeatTask(context);
                timer.schedule(task,1000*initPeriod,1000*initPeriod);
            }

            // With a CDN story file, BotManager.init runs in the download callback; otherwise it
            // runs only if a previously stored story AIML exists under the storage directory.
            if(!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(storyAimlFileName)){
                downloadStoryAiml(storyAimlFileName,localStoryAiml,localFaqAiml);
            }else{
                String gameDir = ChatManager.getInstance().getConfig().getStorageDir();
                if(!ChatUtils.isEmpty(gameDir)) {
                    // Built by plain concatenation, so the storage dir needs a trailing separator,
                    // e.g. /data/game/ gives /data/game/aiml/ then the language folder and the
                    // local story name.
                    String gameAiml = gameDir +"aiml"+"/" + ChatStorage.getInstance().resolveLanguage()+"/"+localStoryAiml;
                    if(HttpRequest.fileExists(gameAiml)){
                        BotManager.init(ChatManager.getInstance().getConfig().getAppId(), ChatManager.getInstance().getUserInfo().getLanguage());
                    }
                    else{
                        BotManager.initialized = false;
                        DebugLog.logError("elvaLog","AIBOT 返回。。。。。。send。。。。。storyAimlFileName。。。"+storyAimlFileName);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts FaqSyncTask on a new thread after choosing the stored FAQ URL or a default. It is
     * reached from run when no usable CDN FAQ file name exists, from the CDN download failure, and
     * from a parse failure in loadFaqFile.
     */
    private void startFaqDownload(){
        String faqUrl;
        if(!ChatUtils.isEmpty(ChatHistory.getFaqDataUrl())){
            faqUrl=ChatHistory.getFaqDataUrl();
        }else{
            faqUrl="https://chat-api.example/elva/api/faqs";
        }
        if (!ChatUtils.isEmpty(faqUrl)) {
            new Thread(new FaqSyncTask()).start();
        }else
            DebugLog.logError("elvaLog","FaqDataUrl为空，faq初始化失败");
    }

    /**
     * Reads the downloaded FAQ JSON from the language's json directory and stores its faqlist
     * summaries, its key and the user's language. It returns silently on an empty name, an empty
     * storage dir or a name escaping the dir; a parse error logs the content and falls back to
     * startFaqDownload, while a file without faqlist changes nothing.
     */
    private void loadFaqFile(String faqFileName){
        if(ChatUtils.isEmpty(faqFileName)){
            return;
        }
        // 检查文件路径是否正确
        String rootDir = ChatManager.getInstance().getConfig().getStorageDir();
        if (ChatUtils.isEmpty(rootDir)) {
            return;
        }
        if (!isInsideDir(faqDir(rootDir), faqFileName)) {
            return;
        }
        // Same directory that faqDir builds, so the file checked above is the one read.
        String faqFilePath = rootDir + "json/" + ChatStorage.getInstance().resolveLanguage() + "/" + faqFileName;
        try {
            // readFile returns an empty string if the file cannot be read, which JSONObject
            // rejects, sending control to the catch.
            JSONObject jo = new JSONObject(readFile(faqFilePath));
            String faqKey = jo.optString("faqkey");
            DebugLog.getInstance().printDebug( "1 SendFaqTask result:"+",faqKey,"+",currFaqKey," + faqKey);
            JSONArray faqs = jo.optJSONArray("faqlist");
            if (faqs != null) {
                // faqDone is set only when faqlist exists, and before the summaries are saved.
                ChatManager.getInstance().faqDone = true;
                new FaqRepository().saveSummaries(faqs);
                ChatStorage.getInstance().setFaqDbKey(faqKey);

                String sysLan = ChatManager.getInstance().getUserInfo().getLanguage();
                ChatStorage.getInstance().setSqliteLanguage(sysLan);
                DebugLog.getInstance().printDebug( "2 SendFaqTask result:"+",faqKey,"+",currFaqKey," + faqKey);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            // 解析失败，主动下载faq数据
            DebugLog.logError("elvaLog","解析失败，faqFilePath:" + faqFilePath + "解析出来的内容是："
                    + readFile(faqFilePath));
            startFaqDownload();
        }
    }

    /**
     * Language-specific FAQ folder; e.g. root /data/game/ and language en give
     * /data/game/json/en/.
     */
    private String faqDir(String rootDir) {
        return rootDir + "json/" + ChatStorage.getInstance().resolveLanguage() + "/";
    }

    /**
     * Resolves both paths canonically so dot-dot segments and symlinks are applied before
     * comparing. E.g. base /d/json/en with faq.json gives /d/json/en/faq.json, inside; ../x.json
     * gives /d/json/x.json, outside; an empty name resolves to the base itself, which lacks the
     * trailing separator and is rejected. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Joins lines with no separator, which JSON parsing tolerates, and decodes with the platform
     * default charset; on an IOException it logs and returns whatever was read so far, possibly
     * empty.
     */
    private String readFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fin = new FileInputStream(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fin))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Fetches only the FAQ AIML from cdnUrl into localFaqAiml; on success deleteOldFiles gets both
     * local names, and a failure is ignored.
     */
    private void downloadAiml(final String localStoryAiml, String faqAimlName, final String localFaqAiml){
        // Download faq aiml

        new HttpRequest().checkAndDownloadAiml(cdnUrl, "", faqAimlName, localFaqAiml, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                HttpRequest.deleteOldFiles(localStoryAiml,localFaqAiml);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the story AIML from cdnUrl into localStoryAiml; success deletes old files and then
     * calls BotManager.init, failure logs and keeps initialized false.
     */
    private void downloadStoryAiml(final String storyAimlName,final String localStoryAiml, final String localFaqAiml){
        // Download story aiml


        new HttpRequest().checkAndDownloadAiml(cdnUrl, storyAimlName, "", localStoryAiml, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                HttpRequest.deleteOldFiles(localStoryAiml,localFaqAiml);
                BotManager.init(ChatManager.getInstance().getConfig().getAppId(), ChatManager.getInstance().getUserInfo().getLanguage());
            }

            @Override
            public void onFailure(Throwable throwable) {
                DebugLog.logError("elvaLog","AIBOT 返回。。。。。send。。。。。。throwable。。。"+throwable);
                BotManager.initialized = false;

            }
        });


    }

}
