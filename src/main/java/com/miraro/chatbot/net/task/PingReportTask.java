/*
 * Sends one diagnosis as a form POST holding the app id, the device uuid, the host and the
 * result's string form. url() is the hook that subclasses override to choose where it goes, and an
 * empty URL makes run do nothing.
 */
package com.miraro.chatbot.net.task;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.model.DiagnosticInfo;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts one host's network diagnosis to the init reply's nsd_result_callbackurl.
 */
public class PingReportTask implements Runnable {
    private final DiagnosticInfo result;

    public PingReportTask(DiagnosticInfo result) {
        this.result = result;
    }

    protected String url() {
        return ChatHistory.getNsdCallbackUrl();
    }

    @Override
    public void run() {
        // The init reply may carry no callback URL; in that case nothing is posted.
        if (ChatUtils.isEmpty(url())) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", ChatManager.getInstance().getConfig().getAppId());
        params.put("deviceid", ChatManager.getInstance().getDeviceInfo().getUuid());
        params.put("host", result.host);
        params.put("result", result.toString());
        new HttpRequest(url()).postForm(params);
    }
}
