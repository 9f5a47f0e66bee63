/*
 * Sends a logout carrying a type and feedback text, and disconnects ChatHistory once the server
 * replies.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.DebugLog;

import java.util.HashMap;

public final class LogoutCommand extends ChatRequest
{
    public LogoutCommand(int type,String feedback)
    {
        super();
        params = new HashMap<String, Object>();
        params.put("feedback", feedback);
        params.put("type", type);
        action = "logout";
        // Buffered debug logs are dropped when the request is built, before it is sent, not when
        // the reply arrives.
        DebugLog.clearLogs();
    }
   
    @Override
    public void handleResponse(ChatJson response)
    {
        ChatHistory.getInstance().disconnect();
    }
}
