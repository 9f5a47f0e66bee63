/*
 * One mutable static flag, false until some code sets it.
 */
package com.miraro.chatbot.sdk;

public class DebugConfig {
    public static boolean enabled = false;
}
