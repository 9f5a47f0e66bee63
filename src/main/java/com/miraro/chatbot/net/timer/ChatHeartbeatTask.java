package com.miraro.chatbot.net.timer;

import android.content.Context;

import com.miraro.chatbot.tasks.InitRequestTask;

import java.util.TimerTask;

/**
 * Every initPeriod seconds: the init handshake again, so the server's settings and FAQ stores
 * stay current (the timer is not handed on, so it schedules no further heartbeat).
 */
public class ChatHeartbeatTask extends TimerTask {
    private final Context context;

    public ChatHeartbeatTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        new InitRequestTask(context, null).run();
    }
}
