/*
 * Carries the player's profile strings, each starting as an empty string rather than null,
 * together with three send methods. Each send method wraps its text in a request or command object
 * and queues it on the shared ChatTaskManager. The setters only store their value; nothing here
 * checks or trims the values.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.command.request.ChatMessageCommand;
import com.miraro.chatbot.command.request.ChatMessageRequest;
import com.miraro.chatbot.command.request.LogoutCommand;
import com.miraro.chatbot.core.ChatTaskManager;

/**
 * The player the chat is for (set by the host through ChatServiceSdk), with the handoff facts of
 * HandoffInfo.
 */
public class UserInfo extends HandoffInfo {
    private String userId = "";
    private String userName = "";
    private String serverId = "";
    private String language = "";
    private String parseRegisterId = "";
    private String deviceToken = "";
    private String customData = "";
    private String vipFlag = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getParseRegisterId() {
        return parseRegisterId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    /**
     * Only the exact string "1" counts as VIP. Calling equals on the literal means a null flag
     * gives false instead of throwing.
     */
    public boolean isVipUser() {
        return "1".equals(vipFlag);
    }

    /** Asks the bot the question. */
    public void sendQuestion(String question) {
        // A question goes out as a ChatMessageRequest built with "0" and false, while a reply to
        // the agent goes out as a ChatMessageCommand with "0".
        ChatTaskManager.getInstance().startTask(new ChatMessageRequest(question, "0", false));
    }

    /** Sends the reply to the agent. */
    public void sendReply(String reply) {
        ChatTaskManager.getInstance().startTask(new ChatMessageCommand(reply, "0"));
    }

    /** Ends the conversation with the feedback. */
    public void sendFeedback(String feedback) {
        // The feedback text rides on the LogoutCommand together with the value 1, so ending the
        // conversation and sending the feedback take one command.
        ChatTaskManager.getInstance().startTask(new LogoutCommand(1, feedback));
    }
}
