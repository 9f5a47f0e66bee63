package com.miraro.chatbot.utils;

public class ChatConstants {
    public static String sdkVersion = "1.0.0";
    /** Endings (without the dot) of a message that is an image URL. */
    public static String[] imageExtensions = {"png", "jpg", "jpeg", "gif", "bmp", "webp"};
}
