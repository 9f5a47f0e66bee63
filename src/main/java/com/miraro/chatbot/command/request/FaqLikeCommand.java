/*
 * Sends a like or dislike for an FAQ answer identified by its timestamp. It forwards the server's
 * echo, with optional feedback text, to each open chat screen.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.mqtt.ChatJson;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.HashMap;

public final class FaqLikeCommand extends ChatRequest
{
    public FaqLikeCommand(String isLike, String timeMillis)
    {
        super();
        params = new HashMap<String, Object>();
        params.put("isLike", isLike);
        // timeMillis must be a decimal long such as "12345"; any other text makes the constructor
        // throw NumberFormatException.
        params.put("timeMillis", Long.parseLong(timeMillis));
        action = "alice.faq.like";       
    }
   
    @Override
    public void handleResponse(ChatJson response)
    {
       if (ActivityHolder.getChatMainActivity() != null)
       {
            // The reply must carry timeMillis and an isLike that parses as an int, such as "1".
            // The time is handed on as a decimal string, and a missing feedback as an empty
            // string.
            Long timeMillis = response.getLong("timeMillis");
            String isLike = response.getString("isLike");
            String feedback = "";
            if(response.has("feedback"))
            {
                feedback = response.getString("feedback");
            }
            int type = Integer.parseInt(isLike);
            ActivityHolder.getChatMainActivity().onFaqLikeResult(Long.toString(timeMillis),type,feedback);
       }
      
       if (ActivityHolder.getChatWindow() != null)
       {
            Long timeMillis = response.getLong("timeMillis");
            String isLike = response.getString("isLike");
            String feedback = "";
            if(response.has("feedback"))
            {
                feedback = response.getString("feedback");
            }
            int type = Integer.parseInt(isLike);
            ActivityHolder.getChatWindow().onFaqLikeResult(Long.toString(timeMillis),type,feedback);
       }
    }
}
