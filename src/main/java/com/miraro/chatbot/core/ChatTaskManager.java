/*
 * Runs chat SDK work on new background threads from one shared instance: the language switch
 * through ChatHistory, a SetupTask per request, and the init poll through InitRequestTask. The
 * init poll starts only after ChatHistory reports setup as done.
 */
package com.miraro.chatbot.core;

import android.content.Context;

import com.miraro.chatbot.command.ChatRequest;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.tasks.InitRequestTask;
import com.miraro.chatbot.tasks.SetupTask;

import java.util.Timer;

public final class ChatTaskManager {
    private static long lastDelay;
    private Timer pollTimer;

    private static class SingletonHolder {
        private static final ChatTaskManager instance = new ChatTaskManager();
    }
    private ChatTaskManager(){

    }
    public static ChatTaskManager getInstance(){
        return SingletonHolder.instance;
    }

    public static void setLastDelay(long lastDelay) {
        ChatTaskManager.lastDelay = lastDelay;
    }
    public void startSwitchLanRequest(){
       ChatHistory.getInstance().switchLanguage();
    }
    /**
     * Each call starts a separate thread; requests are neither queued nor deduplicated.
     */
    public void startTask(ChatRequest chatRequest) {
        SetupTask task = new SetupTask(chatRequest);
        Thread mRequestThread = new Thread(task, "窗口一");
        mRequestThread.start();
    }
    public void startPolling(Context context)
    {
        // Any earlier timer is cancelled before a new one is made, so only one poll timer is live.
        // The new timer goes to InitRequestTask, which schedules its own work on it.
        if (ChatHistory.getInstance().isSetupDone()) {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            pollTimer = new Timer();
            InitRequestTask task = new InitRequestTask(context, pollTimer);
            Thread mRequestThread = new Thread(task, "窗口一");
            mRequestThread.start();
        } else {
           System.out.println("Elva init not finished !!!----");
        }
    }
}
