package com.miraro.chatbot.mqtt;

/**
 * The MQTT topics of one user: the init reply's "topic" is the root, under it
 * root/appId/userId/up/&lt;command&gt; carries the app's commands and root/appId/userId/down/&lt;command&gt;
 * the server's pushes.
 */
public class TopicManager {
    private static String topics = "";
    private final String base;

    public TopicManager(String id, String appId) {
        base = topics + "/" + appId + "/" + id;
    }

    public static void setTopics(String topics) {
        TopicManager.topics = topics;
    }

    public String getPublishTopic() {
        return base + "/up";
    }

    public String getSubscribeTopic() {
        return base + "/down/+";
    }
}
