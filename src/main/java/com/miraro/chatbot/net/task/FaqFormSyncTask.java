/*
 * Syncs the form FAQ list from the server into FaqFormRepository on a background thread. The
 * request carries the app id, the resolved language, the stored form FAQ key and the SDK version.
 * If the first request neither finds the list current nor saves a new one, it is repeated once
 * with "en", unless the language already normalises to en. faqFormDone is set back to true however
 * the run ends.
 */
package com.miraro.chatbot.net.task;

import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.model.GameConfig;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqFormRepository;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqFormSyncTask implements Runnable {
    @Override
    public void run() {
        try {
            ChatStorage chatStorage = ChatStorage.getInstance();
            String faqDbKey = chatStorage.getFaqDbKeyForm();
            String lan = chatStorage.resolveLanguage();
            GameConfig config = ChatManager.getInstance().getConfig();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", config.getAppId());
            params.put("l", lan);
            params.put("faqkey", faqDbKey);
            params.put("sdkVersion", ChatConstants.sdkVersion);

            // True when the server reports no refresh or the summaries were saved; false on an
            // empty response or when saving reports failure.
            boolean dbCreated = requestFaqForm(params);
            if (!dbCreated) {
                // The lowercased normalised form is compared, so any locale the normaliser maps to
                // "en" skips the English retry.
                String l = ChatUtils.normalizeLocale(lan).toLowerCase();
                if (!l.equals("en")) {
                    params.put("l", "en");
                    requestFaqForm(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatManager.getInstance().faqFormDone = true;
        }
    }

    /**
     * The URL from ChatHistory overrides the built-in endpoint when it is not empty. getString and
     * getJSONArray throw JSONException when a key is missing, and run catches it.
     */
    private boolean requestFaqForm(Map<String, String> params) throws Exception {
        String url = "https://chat.example/elva/api/faqs2";
        if (!ChatUtils.isEmpty(ChatHistory.getFaqDataFormUrl())) {
            url = ChatHistory.getFaqDataFormUrl();
        }
        boolean dbCreated = false;
        if (url.isEmpty()) return dbCreated;
        HttpRequest httpRequest = new HttpRequest(url);
        httpRequest.postFormData(params);
        String responseStr = httpRequest.readResponse();
        if (TextUtils.isEmpty(responseStr)){
            return dbCreated;
        }
        JSONObject json = new JSONObject(responseStr);
        String isRefresh = json.getString("isrefresh");
        String faqKey = json.getString("faqkey");
        DebugLog.getInstance().printDebug("1 SendFaqTaskForm result:" + isRefresh + ",faqKey,," + "currFaqKey," + faqKey);
        // "0" means the stored key is still current, so nothing is saved. It counts as success, so
        // no English retry follows.
        if (ChatUtils.isEqual("0", isRefresh)) {
            return true;
        }
        JSONArray faqList = json.getJSONArray("faqlist");
        if (faqList != null) {
            // faqFormDone stays false until run's finally block. The new key is stored after
            // saving, so the next request sends it and the server can answer "0".
            ChatManager.getInstance().faqFormDone = false;
            FaqFormRepository faqRepository = new FaqFormRepository();
            dbCreated = faqRepository.saveSummaries(faqList);
            ChatStorage.getInstance().setFaqDbKeyForm(faqKey);
            DebugLog.getInstance().printDebug("2 SendFaqTaskForm result:" + isRefresh + ",faqKey,," + "currFaqKey," + faqKey);
        }
        return dbCreated;
    }
}
