/*
 * Sends a read-receipt request with action "alice.chat.read" whose only parameter, "time", is the
 * string passed to the constructor; nothing is done with the reply.
 */
package com.miraro.chatbot.command.request;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.mqtt.ChatJson;

import java.util.HashMap;

public final class ChatTimeEvent extends ChatRequest {

    public ChatTimeEvent(String time) {
        params = new HashMap();
        params.put("time", time);
        action = "alice.chat.read";
    }

    @Override
    public void handleResponse(ChatJson result) {
        // the read receipt needs no handling of the response
    }

}
