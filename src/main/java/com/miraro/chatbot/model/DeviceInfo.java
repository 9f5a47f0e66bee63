/*
 * Holds the ids the chat reports about the device: uuid and advertising id start empty until they
 * are set, while the session id is a random UUID fixed when the object is built.
 */
package com.miraro.chatbot.model;

import java.util.UUID;

public class DeviceInfo {
    private String uuid = "";
    private String advertisingId = "";
    private final String sessionId = UUID.randomUUID().toString();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /** One id for this run of the app. */
    public String getSessionId() {
        return sessionId;
    }
}
