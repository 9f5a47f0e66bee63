/*
 * Posts the app id, language, stored FAQ key and SDK version to the FAQ endpoint. When the server
 * reports new data, it saves the list and the new key. If the first request fails and the language
 * is not English, it retries once with "en". The faqYyReady flag is cleared during a save and set
 * again in finally, whatever the outcome, even after an exception.
 */
package com.miraro.chatbot.net.task;

import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqYyRepository;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Syncs the "YY module" FAQ store (faqs1) as FaqFormSyncTask does the form store.
 */
public class FaqYySyncTask implements Runnable {
    @Override
    public void run() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", ChatManager.getInstance().getConfig().getAppId());
            params.put("l", ChatStorage.getInstance().resolveLanguage());
            params.put("faqkey", ChatStorage.getInstance().getFaqYYDbKey());
            params.put("sdkVersion", ChatConstants.sdkVersion);
            // Example: l "zh-CN" normalizes to "zh_CN", which lowercases to "zh_cn" and is not
            // "en", so a failed first request is repeated in English. With "en" there is no second
            // attempt.
            if (!request(params) && !ChatUtils.normalizeLocale(params.get("l")).toLowerCase().equals("en")) {
                params.put("l", "en");
                request(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatManager.getInstance().faqYyReady = true;
        }
    }

    private boolean request(Map<String, String> params) throws Exception {
        // The URL from the init reply wins when it is set; otherwise a built-in default address is
        // used.
        String url = ChatUtils.isEmpty(ChatHistory.getFaqYYDataUrl()) ? "https://chat-api.example/elva/api/faqs1" : ChatHistory.getFaqYYDataUrl();
        HttpRequest httpRequest = new HttpRequest(url);
        httpRequest.postFormData(params);
        String responseStr = httpRequest.readResponse();
        if (TextUtils.isEmpty(responseStr)) {
            return false;
        }
        JSONObject json = new JSONObject(responseStr);
        // An isrefresh of "0" means the stored key is still current, so nothing is written and the
        // call counts as success.
        if (ChatUtils.isEqual("0", json.getString("isrefresh"))) {
            return true;
        }
        ChatManager.getInstance().faqYyReady = false;
        boolean dbCreated = new FaqYyRepository().saveSummaries(json.getJSONArray("faqlist"));
        // The new key is stored even when saveSummaries reports failure.
        ChatStorage.getInstance().setFaqYYDbKey(json.getString("faqkey"));
        return dbCreated;
    }
}
