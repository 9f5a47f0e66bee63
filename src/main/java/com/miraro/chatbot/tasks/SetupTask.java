/*
 * Runnable that registers the request's callback with the ChatHistory singleton and then sends it,
 * so the callback is in place before sending.
 */
package com.miraro.chatbot.tasks;

import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.command.ChatRequest;

public class SetupTask implements Runnable{
    public ChatRequest request;
   
	public SetupTask(ChatRequest r) {
		this.request = r;
	}
	
	@Override
	public void run() {
		 ChatHistory chatHistory = ChatHistory.getInstance();
		 chatHistory.registerCallback(request);
		 
		 chatHistory.sendMessage(request);
	}
}
