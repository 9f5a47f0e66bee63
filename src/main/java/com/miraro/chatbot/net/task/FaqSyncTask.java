/*
 * Syncs the main FAQ list from the server into FaqRepository on a background thread, using the
 * same request and English retry as the form sync. The response can also set the VIP welcome text
 * and pending messages in ChatHistory. When a new list is saved, the FAQ key and the user's
 * language are stored together. faqDone is set back to true however the run ends.
 */
package com.miraro.chatbot.net.task;

import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.model.GameConfig;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.data.FaqRepository;
import com.miraro.chatbot.utils.ChatConstants;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqSyncTask implements Runnable {
    @Override
    public void run() {

        try {
            ChatStorage chatStorage = ChatStorage.getInstance();
            String faqDbKey = chatStorage.getFaqDbKey();
            String lan = chatStorage.resolveLanguage();
            GameConfig config = ChatManager.getInstance().getConfig();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appid", config.getAppId());
            params.put("l", lan);
            params.put("faqkey", faqDbKey);
            params.put("sdkVersion", ChatConstants.sdkVersion);

            // True when the server reports no refresh or the summaries were saved; only a false
            // result triggers the English retry.
            boolean dbCreated = requestFaq(params);
            if (!dbCreated) {
                String l = ChatUtils.normalizeLocale(lan).toLowerCase();
                if (!l.equals("en")) {
                    params.put("l", "en");
                    requestFaq(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ChatManager.getInstance().faqDone = true;
        }
    }

    /**
     * The URL from ChatHistory overrides the built-in endpoint when it is not empty. A missing
     * isrefresh, faqkey or faqlist makes getString or getJSONArray throw, and run catches it.
     */
    private boolean requestFaq(Map<String, String> params) throws Exception {
        String url = "https://chat.example/elva/api/faqs";
        if (!ChatUtils.isEmpty(ChatHistory.getFaqDataUrl())){
            url = ChatHistory.getFaqDataUrl();
        }
        HttpRequest httpRequest = new HttpRequest(url);
        boolean dbCreated = false;
        httpRequest.postFormData(params);
        String responseStr = httpRequest.readResponse();
        if (TextUtils.isEmpty(responseStr)){
            return dbCreated;
        }
        JSONObject json = new JSONObject(responseStr);
        DebugLog.getInstance().printDebug(" ChatMainFragment faq responseStr："+responseStr);
        // The welcome text is optional; when it is present but empty, it is replaced with "Hello".
        if (json.has("vip_wlcm_msg")){
            String vip_wlcm_msg = json.getString("vip_wlcm_msg");
            if (vip_wlcm_msg.isEmpty()){
                vip_wlcm_msg="Hello";
            }
            ChatHistory.setVipWelcome(vip_wlcm_msg);
            DebugLog.getInstance().printDebug(" ChatMainFragment vip_wlcm_msg："+vip_wlcm_msg);
        }
        // Pending messages are stored only when the array has entries, so an empty array leaves
        // the earlier value in place.
        if (json.has("msgs")){
            JSONArray msgs = json.optJSONArray("msgs");
            if (msgs.length()>0){
                ChatHistory.setPendingMessages(msgs.toString());
            }
            DebugLog.getInstance().printDebug(" ChatMainFragment msgs："+msgs.toString());
        }
        // These keys are read after the optional fields, so the welcome text and messages are
        // stored even when the list needs no refresh.
        String isRefresh = json.getString("isrefresh");
        String faqKey = json.getString("faqkey");
        DebugLog.getInstance().printDebug("1 SendFaqTask result:" + isRefresh + ",faqKey,," + "currFaqKey," + faqKey);
        if (ChatUtils.isEqual("0", isRefresh)) {
            return true;
        }
        JSONArray faqList = json.getJSONArray("faqlist");
        if (faqList != null) {
            // faqDone is false only while the summaries are being saved, until run's finally
            // block.
            ChatManager.getInstance().faqDone = false;
            FaqRepository faqRepository = new FaqRepository();
            dbCreated = faqRepository.saveSummaries(faqList);
            ChatStorage.getInstance().setFaqDbKey(faqKey);
            // The user's language is stored next to the new FAQ key, recording which language the
            // saved list belongs to.
            String sysLan = ChatManager.getInstance().getUserInfo().getLanguage();
            ChatStorage.getInstance().setSqliteLanguage(sysLan);
            DebugLog.getInstance().printDebug("2 SendFaqTask result:" + isRefresh + ",faqKey,," + "currFaqKey," + faqKey);
        }
        return dbCreated;
    }
}
