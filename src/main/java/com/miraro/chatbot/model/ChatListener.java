package com.miraro.chatbot.model;

/**
 * A host's listener on the chat SDK (ChatManager holds one).
 */
public interface ChatListener {
}
