/*
 * Stateless static helpers. The ones that hash or use the network catch every exception and return
 * an empty string, so callers test for an empty result instead of catching errors. isEmpty and
 * isEqual delegate to TextUtils, so null and "" both count as empty and two nulls count as equal.
 */
package com.miraro.chatbot.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.miraro.chatbot.mqtt.ChatHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, giving 32 characters. %02x keeps
            // the leading zero, so byte 0x0a becomes "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The debug log entries as a JSON array (they travel in a chat message's params). */
    public static JSONArray listToJson(ArrayList<HashMap> list) {
        JSONArray array = new JSONArray();
        for (HashMap entry : list) {
            array.put(new JSONObject(entry));
        }
        return array;
    }

    /** "zh-CN", "zh_cn" and "zh_CN" all give "zh_CN"; a plain language stays as it is. */
    public static String normalizeLocale(String locale) {
        if (isEmpty(locale)) {
            return "";
        }
        // Example: "zh-CN" becomes "zh_CN", splits into [zh, CN] and returns "zh_CN". "en" splits
        // into one part and comes back unchanged. Anything after a second separator is dropped, so
        // "zh_Hant_TW" gives "zh_HANT".
        String[] parts = locale.replace('-', '_').split("_");
        return parts.length > 1 ? parts[0].toLowerCase(Locale.ROOT) + "_" + parts[1].toUpperCase(Locale.ROOT) : parts[0];
    }

    /** Posts the file's bytes to the upload URL of the init reply; returns the server's answer or "". */
    public static String uploadFile(File file) {
        try {
            // The file name travels as the name query parameter; the body is the file's raw bytes,
            // streamed 4096 bytes at a time.
            HttpURLConnection connection = (HttpURLConnection) new URL(ChatHistory.getUploadUrl() + "?name=" + file.getName()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The \A delimiter makes Scanner return the whole response body as one token; an empty
            // body gives "".
            java.util.Scanner answer = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return answer.hasNext() ? answer.next() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The text with each case-insensitive match of the keyword coloured. */
    public static SpannableString highlightMatches(String text, String keyword) {
        SpannableString span = new SpannableString(text);
        if (isEmpty(text) || isEmpty(keyword)) {
            return span;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        // The search resumes after the end of each match, so matches never overlap: keyword "aa"
        // in "aaa" colours only the first two characters. Offsets found in the lowercased copy are
        // applied to the original text.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(Color.rgb(0xE6, 0x5C, 0x00)), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after this package decides the answer, and its importance
            // must equal IMPORTANCE_FOREGROUND exactly. If that process is not listed, the result
            // is false.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
