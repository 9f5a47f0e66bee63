/*
 * Builds a private chat message request carrying the text, an optional image flag, and the
 * buffered debug logs on the first message after the session flag was cleared.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageCommand extends ChatRequest
{
    public ChatMessageCommand(String msg, String imgFlag)
    {
        super();
        params = new HashMap<String, Object>();
        params.put("msg", msg);
        // Only the exact value "1" adds imgFlag, and imgFlag must not be null.
        if(imgFlag.equals("1"))
        {
            params.put("imgFlag", imgFlag);
        }
        action = "chat.private";
        // The logs ride along once: the flag is set here, and EvaluateCommand clears it again.
        if (!ChatManager.getInstance().initialized)
        {
            ArrayList<HashMap> logs = DebugLog.drainLogs();
            if (logs != null && logs.size() > 0)
            {
                params.put("logs", ChatUtils.listToJson(logs));
            }
            ChatManager.getInstance().initialized = true;
        }

    }

    @Override
    public void handleResponse(ChatJson response)
    {
        
    }
}
