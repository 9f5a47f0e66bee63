/*
 * Sends a star rating for a conversation. On the reply it resets the debug state and passes the
 * feedback text and the rateStore value to each open chat screen.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;

public final class EvaluateCommand extends ChatRequest
{
    public EvaluateCommand(int starIndex,int chooseId)
    {
        super();
        params = new HashMap<String, Object>();
        params.put("chooseid", chooseId);
        params.put("star_index", starIndex);
        action = "alice.chat.evaluate";
    }

    @Override
    public void handleResponse(ChatJson response)
    {
        DebugLog.clearLogs();
        // Clearing initialized makes the next ChatMessageCommand drain and attach logs again.
        ChatManager.getInstance().initialized = false;
        // The main activity and the chat window are checked independently, so both are notified
        // when both exist. A missing fb or rateStore key is passed on as an empty string.
        if (ActivityHolder.getChatMainActivity() != null)
        {
            String showStr = "";
            String rateStore = "";
            if (response.has("fb"))
            {
                showStr = response.getString("fb");
            }
            if (response.has("rateStore"))
            {
                rateStore = response.getString("rateStore");
            }
            ActivityHolder.getChatMainActivity().onEvaluateResult(showStr, rateStore);
        }

        if (ActivityHolder.getChatWindow() != null)
        {
            String showStr = "";
            String rateStore = "";
            if (response.has("fb"))
            {
                showStr = response.getString("fb");
            }
            if (response.has("rateStore"))
            {
                rateStore = response.getString("rateStore");
            }
            ActivityHolder.getChatWindow().onEvaluateResult(showStr, rateStore);
        }
    }
}
