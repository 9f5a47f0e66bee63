/*
 * Fetches FAQ and AIML content on a background thread. It asks the server for file names,
 * downloads the files from a CDN, saves the FAQ JSON into FaqRepository and initialises BotManager
 * from the story AIML file. Most failures on the file route fall back to fetchFaqData, which
 * starts FaqSyncTask to fetch the FAQ list from the API instead. Among them are an empty response,
 * malformed JSON, a missing FAQ file name, a failed download and an unreadable or list-less FAQ
 * file. BotManager.initialized is cleared at the start and set again only through BotManager.init.
 */
package com.miraro.chatbot.response;

import android.content.Context;
import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.model.GameConfig;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.net.task.FaqSyncTask;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.utils.HttpRequest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.fusesource.mqtt.client.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqFileTask implements Runnable {

    /**
     * Used only to build the device info sent with the file-name request.
     */
    private Context context;
    /**
     * Set by parseResponse and read by the download helpers, so those helpers run only after it is
     * set.
     */
    private String cdnUrl;


    public FaqFileTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        try {
            // The bot stays marked uninitialised until a story file is loaded again on this run.
            BotManager.initialized = false;
            System.out.println("Elva SendSwitchLanRequestTask start ----! ");
            String domain = "chat.example";
            if (!ChatUtils.isEmpty(ChatHistory.getApiDomain())){
                domain = ChatHistory.getApiDomain();
            }
            String url = "https://" + domain + "/elva/form/GetFaqFileNames";
            Map<String, String> params = new HashMap<String, String>();
            GameConfig gameConfig = ChatManager.getInstance().getConfig();
            params.put("appId", gameConfig.getAppId());
            params.put("appKey", gameConfig.getAppKey());
            params.put("domain", gameConfig.getDomain());
            params.put("deviceid", ChatManager.getInstance().getDeviceInfo().getUuid());
            params.put("sdkVersion",ChatConstants.sdkVersion);
            params.put("gameInfo", ChatHistory.buildBasicDeviceInfo(context).toString());
            params.put("lan", ChatStorage.getInstance().resolveLanguage());

            HttpRequest httpRequest = new HttpRequest(url);
            httpRequest.postFormData(params);
            String responseStr = httpRequest.readResponse();
            // With no file names to work from, the FAQ list is fetched straight from the API.
            if (TextUtils.isEmpty(responseStr)) {
                fetchFaqData();
                return;
            }
            parseResponse(responseStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            cdnUrl= json.optString("cdnUrl");
            // After this, cdnUrl is never empty, so the checks below depend only on the file
            // names.
            if (ChatUtils.isEmpty(cdnUrl)){
                cdnUrl="https://cdn.chat.example/Elva";
            }
            String faqFileName = json.optString("faqFileName").replace("\"", "");
            String storyAimlFileName = json.optString("storyAimlFileName").replace("\"", "");
            String faqAimlFileName = json.optString("faqAimlFileName").replace("\"", "");
            // The story name is built with true and the FAQ name with false; both generated names
            // are passed on for old-file cleanup.
            String tempStoryAimlFileName = HttpRequest.buildFileName(storyAimlFileName, true);
            String tempFaqAimlFileName = HttpRequest.buildFileName(faqAimlFileName, false);
            System.out.println("Elva SendSwitchLanRequestTask result:" + responseStr);
            // The FAQ AIML download runs independently of the JSON and story downloads; its
            // failure is ignored.
            if (!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(faqAimlFileName)){
                sendFaqFile(tempStoryAimlFileName,faqAimlFileName,tempFaqAimlFileName);
            }
            // A successful JSON download loads the file; a failed download or an empty name falls
            // back to the API.
            if (!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(faqFileName)){
                new HttpRequest().checkAndDownload(cdnUrl, faqFileName, "", false,
                        new Callback<Void>() {
                            @Override
                            public void onSuccess(Void msg) {
                                loadFaqJson(faqFileName);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                fetchFaqData();
                            }
                        });
            }else {
                fetchFaqData();
            }
            // Without a story name, the bot is initialised from an existing local copy if there is
            // one. Example: storage dir ".../DownloadFiles/123/" with language "en" gives
            // ".../DownloadFiles/123/aiml/en/" plus the generated story name. An empty storage dir
            // skips this check, so the bot stays uninitialised.
            if (!ChatUtils.isEmpty(cdnUrl)&&!ChatUtils.isEmpty(storyAimlFileName)){
                sendStoryFile(storyAimlFileName,tempStoryAimlFileName,tempFaqAimlFileName);
            }
            else {
                String storagePath = ChatManager.getInstance().getConfig().getStorageDir();
                if (!ChatUtils.isEmpty(storagePath)){
                    String storyAimlFile = storagePath + "aiml/" + ChatStorage.getInstance().resolveLanguage() + "/" + tempStoryAimlFileName;
                    if (HttpRequest.fileExists(storyAimlFile)) {
                        BotManager.init(ChatManager.getInstance().getConfig().getAppId(), ChatManager.getInstance().getUserInfo().getLanguage());
                    } else {
                        DebugLog.logError("elvaLog", "AIBOT 返回。。。。。sw。。。。。。storyAimlFileName。。。" + storyAimlFileName);
                        BotManager.initialized = false;
                    }
                }

            }
        } catch (JSONException e) {
            fetchFaqData();
            e.printStackTrace();
        }
    }

    /**
     * Starts FaqSyncTask on a new thread, and that task resolves the same URL again itself.
     */
    private void fetchFaqData() {
        String faqDataUrl = "https://chat.example/elva/api/faqs";
        if (!ChatUtils.isEmpty(ChatHistory.getFaqDataUrl())) {
            faqDataUrl = ChatHistory.getFaqDataUrl();
        }
        if (!ChatUtils.isEmpty(faqDataUrl)) {
            new Thread(new FaqSyncTask()).start();
        }
        else{
            DebugLog.logError("elvaLog", "FaqDataUrl为空，faq初始化失败");
        }
    }

    /**
     * Reads storageDir + "json/" + language + "/" + file name. An empty name or storage dir
     * returns with no fallback. An unreadable file gives empty text, so the JSONObject constructor
     * throws and the API fallback runs.
     */
    private void loadFaqJson(String fileSrc) {
       if (!ChatUtils.isEmpty(fileSrc)){
           String storagePath = ChatManager.getInstance().getConfig().getStorageDir();
           if (!ChatUtils.isEmpty(storagePath)){
               String faqFile = storagePath + "json/" + ChatStorage.getInstance().resolveLanguage() + "/" + fileSrc;
               try {
                   JSONObject json = new JSONObject(readFileText(faqFile));
                   String faqKey = json.optString("faqkey");
                   DebugLog.getInstance().printDebug("1 SendFaqTask result:"+",faqKey,,currFaqKey,"+faqKey);
                   JSONArray faqList = json.optJSONArray("faqlist");
                   if (faqList != null) {
                       ChatManager.getInstance().faqDone = true;
                       FaqRepository faqRepository = new FaqRepository();
                       faqRepository.saveSummaries(faqList);
                       // The key and the user's language are stored the same way as in
                       // FaqSyncTask, so both routes leave matching storage state.
                       ChatStorage.getInstance().setFaqDbKey(faqKey);
                       String sysLan = ChatManager.getInstance().getUserInfo().getLanguage();
                       ChatStorage.getInstance().setSqliteLanguage(sysLan);
                       DebugLog.getInstance().printDebug("2 SendFaqTask result:"+",faqKey,,currFaqKey,"+faqKey);
                   } else {
                       fetchFaqData();
                   }

               } catch (JSONException e) {
                   fetchFaqData();
                   e.printStackTrace();
               }
           }
       }

    }
    /**
     * Lines are joined without line breaks, which is fine for JSON. On an IOException, the text
     * read so far is returned, possibly empty.
     */
    private String readFileText(String path) {
        StringBuilder text = new StringBuilder();
        try (FileInputStream fileInput = new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * An empty story name means only the FAQ AIML file is fetched. Old files are deleted only on
     * success; a failure changes nothing.
     */
    private void sendFaqFile(final String tempStoryAimlFileName,final String faqAimlFileName,final String tempFaqAimlFileName) {
        new HttpRequest().checkAndDownloadAiml(cdnUrl, "", faqAimlFileName, tempFaqAimlFileName,
                new Callback<Void>() {
                    @Override
                    public void onSuccess(Void msg) {
                        HttpRequest.deleteOldFiles(tempStoryAimlFileName, tempFaqAimlFileName);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
    }

    /**
     * On success, old files are deleted and then the bot is initialised with the app id and the
     * user's language. On failure, the bot stays uninitialised.
     */
    private void sendStoryFile(final String storyAimlFileName,final String tempStoryAimlFileName,final String tempFaqAimlFileName) {
        new HttpRequest().checkAndDownloadAiml(cdnUrl, storyAimlFileName, "", tempStoryAimlFileName,
                new Callback<Void>() {
                    @Override
                    public void onSuccess(Void msg) {
                        HttpRequest.deleteOldFiles(tempStoryAimlFileName, tempFaqAimlFileName);
                        BotManager.init(ChatManager.getInstance().getConfig().getAppId(), ChatManager.getInstance().getUserInfo().getLanguage());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        DebugLog.logError("elvaLog", "AIBOT 返回。。。。。sw。。。。。。throwable。。。" + throwable);
                        BotManager.initialized = false;
                    }
                });
    }
}
