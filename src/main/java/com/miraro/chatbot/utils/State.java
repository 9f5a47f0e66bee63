package com.miraro.chatbot.utils;

/**
 * The state of the debug log (DebugLog starts CLOSE).
 */
public enum State {
    OPEN, CLOSE
}
