package com.miraro.chatbot.tasks;

import com.miraro.chatbot.net.chat.ChatHistory;
import com.miraro.chatbot.model.ChatRequest;

public class SetupTask implements Runnable{
    public ChatRequest request;
   
	public SetupTask(ChatRequest r) {
		this.request = r;
	}
	
	@Override
	public void run() {
		 ChatHistory chatHistory = ChatHistory.getInstance();
		 chatHistory.openDatabase(request);
		 
		 chatHistory.connect(request);
	}
}
