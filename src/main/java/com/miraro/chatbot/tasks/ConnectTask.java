/*
 * Runnable that logs the chat server endpoint and device id, then opens the ChatHistory connection
 * with a flag chosen by the connect type.
 */
package com.miraro.chatbot.tasks;

import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;

/**
 * 连接服务器的线程任务
 * 类型 3 与 0 分别以不同参数发起连接
 */
public class ConnectTask implements Runnable{
	
 
    /**
     * Only 3 and 0 lead to a connect; any other value just logs.
     */
    private int connectType;
    
    public ConnectTask(int type) {
    	this.connectType = type;
    }

    @Override
    public void run() {
        try {
           ChatHistory chatHistory = ChatHistory.getInstance();
            StringBuilder log=new StringBuilder();

            // Host and port fall back to defaults when unset (empty host, port 0); they are only
            // logged, since connect receives just the boolean.
            String svrip= !ChatUtils.isEmpty(ChatHistory.getServerHost())?  ChatHistory.getServerHost():"203.0.113.10";
            int svrport = ChatHistory.getPort() != 0 ? ChatHistory.getPort() : 1883;

            log.append("RunTask connect to server IP = " + svrip).append("\n Port = " + svrport)
            .append("\n DeviceId = " + ChatManager.getInstance().getDeviceInfo().getUuid());
           
            DebugLog.getInstance().printDebug("ChatMainFragment RunTask.run(). type=" + this.connectType + "..." + log.toString());
        	
        	if(this.connectType == 3){
        		chatHistory.connect(true);
        	}else if(this.connectType == 0){
        		chatHistory.connect(false);
        	}
            
        } catch (Throwable t) {
            // Any Throwable, including errors, is printed and swallowed, so a failure here does
            // not propagate to the thread running the task.
            t.printStackTrace();
        }
    }
}
