package com.miraro.chatbot.net.task;

import com.miraro.chatbot.model.DiagnosticInfo;
import com.miraro.chatbot.mqtt.ChatHistory;

/**
 * Posts the diagnosis to the game's own address (nsd_config.app_notify_url).
 */
public class PingUploadTask extends PingReportTask {
    public PingUploadTask(DiagnosticInfo result) {
        super(result);
    }

    @Override
    protected String url() {
        return ChatHistory.getNsdGameCallbackUrl();
    }
}
