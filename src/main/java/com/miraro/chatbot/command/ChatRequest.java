/*
 * Base for chat service requests: a subclass sets action and params, and handleResponse, empty by
 * default, receives the server's reply.
 */
package com.miraro.chatbot.command;

import com.miraro.chatbot.mqtt.ChatJson;

import java.util.Map;

public abstract class ChatRequest {
   public String getAction() { return action; }
  
   public Map<String, Object> getParams() { return params; }
  
   protected String action = null;
   public Map<String, Object> params = null;
  
   public void handleResponse(ChatJson response) { }
}
