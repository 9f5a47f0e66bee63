/*
 * Persists the chat module's settings, device id and language in a private SharedPreferences file,
 * and keeps a copy of the device id in a serialized map under external storage. getInstance
 * creates the object lazily, but init must run once an Activity is registered in ActivityHolder.
 * Before that, prefs is null, every writer does nothing and getString returns its default.
 * Language changes flow from setLanguage and resolveLanguage into the three FAQ database keys,
 * which are reset to "0"; setLanguage also starts background sync threads.
 */
package com.miraro.chatbot.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.core.ChatTaskManager;
import com.miraro.chatbot.response.FaqFileTask;
import com.miraro.chatbot.net.task.FaqYySyncTask;
import com.miraro.chatbot.net.task.FaqFormSyncTask;
import com.miraro.chatbot.mqtt.ChatHistory;
import com.miraro.chatbot.command.request.ChatTimeEvent;
import com.miraro.chatbot.utils.ChatUtils;
import com.miraro.chatbot.utils.DebugLog;
import com.miraro.chatbot.view.ActivityHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class ChatStorage {
    /**
     * Created on the first getInstance call; the private constructor allows no other instance to
     * be built.
     */
    private static ChatStorage instance;
    /**
     * Null until init finds an Activity; each reader and writer below checks it before use.
     */
    private SharedPreferences prefs;
    /**
     * Relative path handed to Environment.getExternalStoragePublicDirectory, so the backup lands
     * under the shared external storage root in a folder named after the package.
     */
    private String storageDir;
    /**
     * In-memory copy of the map held in the backup file, keyed "ELVA_UUID"; saveUuid rewrites the
     * whole map to the file.
     */
    private HashMap<String, Serializable> uuidCache;
    private static int cacheSize = 200;

    private ChatStorage() {
    }

    public static ChatStorage getInstance() {
        if (instance == null) {
            instance = new ChatStorage();
        }
        return instance;
    }

    /**
     * Does nothing when no Activity is held, leaving the object unusable; a later call with an
     * Activity present fills both fields.
     */
    public void init() {
        Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            prefs = activity.getSharedPreferences("ElvaStorage", Context.MODE_PRIVATE);
            storageDir = ".backups/" + activity.getApplicationContext().getPackageName() + "/elva/data/";
        }
    }

    /**
     * Static, so the value applies regardless of whether init has run.
     */
    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    public static int getCacheSize() {
        return cacheSize;
    }

    /**
     * Returns the first non-empty id from the sources below, in order. An id found in a later
     * source is not copied back into the earlier ones; only a freshly generated id is written
     * everywhere.
     */
    public String getUuid() {
        // Look in preferences, system settings and the backup file before generating a new id
        String savedUuid = getString("suuid", "");
        if (isNotEmpty(savedUuid)) {
            return savedUuid;
        }

        Activity activity = ActivityHolder.getActivity();
        // Catching Throwable means a null Activity or a refused settings read falls through to the
        // file lookup instead of failing.
        try {
            String secureUuid = Settings.Secure.getString(activity.getContentResolver(), "elvaUuid");
            if (isNotEmpty(secureUuid)) {
                return secureUuid;
            }
        } catch (Throwable ignored) {
        }

        // A null result from loadUuidFromFile leaves the cache null, so the file is read again on
        // the next call.
        if (uuidCache == null) {
            uuidCache = loadUuidFromFile();
        }

        if (uuidCache != null) {
            Object cachedValue = uuidCache.get("ELVA_UUID");
            if (cachedValue instanceof String) {
                String cachedUuid = (String) cachedValue;
                if (isNotEmpty(cachedUuid)) {
                    return cachedUuid;
                }
            }
        }

        // Reached only when preferences, settings and the backup file all came up empty.
        String newUuid = generateUuid();
        saveUuid(newUuid, activity);
        return newUuid;
    }

    private boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * UUID.toString gives 36 characters in 8-4-4-4-12 hex groups; removing the four hyphens leaves
     * 32, e.g. "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
     */
    private String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Writes the id to system settings, preferences and the backup file in that order; each step
     * fails on its own without stopping the next.
     */
    private void saveUuid(String uuid, Context context) {
        try {
            // Writing secure settings normally needs a system-level permission; any refusal is
            // swallowed here.
            Settings.Secure.putString(context.getContentResolver(), "elvaUuid", uuid);
        } catch (Throwable ignored) {
        }

        putString("suuid", uuid);

        if (uuidCache == null) {
            uuidCache = new HashMap<>();
        }
        uuidCache.put("ELVA_UUID", uuid);
        saveUuidToFile();
    }

    private void saveUuidToFile() {
        // The mkdirs result is not checked; the canWrite test below decides whether anything is
        // written.
        File targetDir = Environment.getExternalStoragePublicDirectory(storageDir);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        if (!targetDir.canWrite()) {
            return;
        }

        File dataFile = new File(targetDir, "elva_data");
        ObjectOutputStream writer = null;
        try {
            // FileOutputStream truncates an existing file, so the cache map fully replaces the old
            // contents.
            writer = new ObjectOutputStream(new FileOutputStream(dataFile));
            writer.writeObject(uuidCache);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null when the directory is unreadable, the file is absent, or reading fails for any
     * reason, so callers treat each failure like having no backup.
     */
    private HashMap loadUuidFromFile() {
        ObjectInputStream reader = null;
        HashMap result = null;

        try {
            File targetDir = Environment.getExternalStoragePublicDirectory(storageDir);
            if (!targetDir.canRead()) {
                return null;
            }

            File dataFile = new File(targetDir, "elva_data");
            if (!dataFile.exists()) {
                return null;
            }

            // resolveClass is overridden so only class descriptors named java.util.HashMap or
            // java.lang.String are resolved; any other class in the stream raises
            // InvalidClassException, which the catch below turns into a null result.
            reader = new ObjectInputStream(new FileInputStream(dataFile)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in uuid data");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object stored = reader.readObject();
            // A stream whose top-level object is not a HashMap leaves result null.
            if (stored instanceof HashMap) {
                result = (HashMap) stored;
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The stamp is stored as a decimal string; e.g. "12345" yields 12345L, and a missing or empty
     * value yields 0.
     */
    public long getChatTimeStamp() {
        String timeStamp = getString("gm_chat_time_stamp", "");
        if (!TextUtils.isEmpty(timeStamp)) {
            return Long.parseLong(timeStamp);
        }
        return 0L;
    }

    /**
     * Repeating the stored stamp does nothing; a different or first value is saved and a
     * ChatTimeEvent carrying it is handed to ChatTaskManager.
     */
    public void setChatTimeStamp(String timeStamp) {
        String storedTimeStamp = getString("gm_chat_time_stamp", "");
        if (TextUtils.isEmpty(storedTimeStamp) || !storedTimeStamp.equals(timeStamp)) {
            putString("gm_chat_time_stamp", timeStamp);
            ChatTimeEvent timeEvent = new ChatTimeEvent(timeStamp);
            ChatTaskManager.getInstance().startTask(timeEvent);
        }
    }

    public void setAppId(String appId) {
        putString("appId", appId);
    }

    public String getAppId() {
        return getString("appId", "");
    }

    public void setFaqDbKey(String dbKey) {
        putString("faqDbKey", dbKey);
    }

    /**
     * The FAQ key getters default to "0", the same value the reset methods write, so a reset key
     * reads exactly like one never stored.
     */
    public String getFaqDbKey() {
        return getString("faqDbKey", "0");
    }

    public void setFaqDbKeyForm(String dbKey) {
        putString("faqDbKeyForm", dbKey);
    }

    public String getFaqDbKeyForm() {
        return getString("faqDbKeyForm", "0");
    }

    public void setFaqYYDbKey(String dbKey) {
        putString("faqYYDbKey", dbKey);
    }

    public String getFaqYYDbKey() {
        return getString("faqYYDbKey", "0");
    }

    public void resetFaqDbKey() {
        putString("faqDbKey", "0");
    }

    public void resetFaqYYDbKey() {
        putString("faqYYDbKey", "0");
    }

    public void resetFaqDbKeyForm() {
        putString("faqDbKeyForm", "0");
    }

    private void saveUserLanguage(String language) {
        putString("userLanguage", language);
    }

    public String getUserLanguage() {
        return getString("userLanguage", "");
    }

    /**
     * Records the language derived from the device locale by resolveLanguage, kept apart from the
     * explicit choice saved under "userLanguage".
     */
    private void saveLocalLanguage(String language) {
        putString("localLanguage", language);
    }

    private String getLocalLanguage() {
        return getString("localLanguage", "");
    }

    /**
     * Empty input is ignored. The in-memory user language is always updated, but stored state
     * changes only when the language differs from the saved one: the saved language is replaced,
     * pending messages and the session token are cleared, all three FAQ keys reset to "0", and a
     * file task plus two sync tasks each start on a new thread.
     */
    public void setLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }

        ChatManager.getInstance().getUserInfo().setLanguage(language);
        if (!ChatUtils.isEqual(language, getUserLanguage())) {
            saveUserLanguage(language);
            ChatHistory.setPendingMessages("");
            ChatHistory.setSessionToken("");
            ChatHistory.setHasMessages(false);
            resetFaqDbKey();
            resetFaqYYDbKey();
            resetFaqDbKeyForm();
            Thread fileTask = new Thread(new FaqFileTask(ActivityHolder.getActivity()));
            fileTask.start();

            // The default endpoint gives way to the one ChatHistory holds when that is non-empty.
            String faqUrl = "https://chat-service.example/elva/api/faqs1";
            if (!ChatUtils.isEmpty(ChatHistory.getFaqYYDataUrl())) {
                faqUrl = ChatHistory.getFaqYYDataUrl();
            }
            if (!ChatUtils.isEmpty(faqUrl)) {
                Thread faqTask = new Thread(new FaqYySyncTask());
                faqTask.start();
            }

            String formUrl = "https://chat-service.example/elva/api/faqs2";
            if (!ChatUtils.isEmpty(ChatHistory.getFaqDataFormUrl())) {
                formUrl = ChatHistory.getFaqDataFormUrl();
            }
            if (!ChatUtils.isEmpty(formUrl)) {
                Thread formTask = new Thread(new FaqFormSyncTask());
                formTask.start();
            }
        }
    }

    /**
     * Picks the language in order: the value already on the user info, the saved user language
     * (copied onto the user info), then the device locale. The locale result goes onto the user
     * info but is not saved as the user language, so it is derived again after a restart.
     */
    public String resolveLanguage() {
        String language = ChatManager.getInstance().getUserInfo().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = getUserLanguage();
            if (TextUtils.isEmpty(language)) {
                // Locale.toString gives forms such as "en_US"; Java reports Indonesian with the
                // legacy code "in", so "in_ID" is rewritten to "id_ID", and an empty string falls
                // back to "en".
                language = Locale.getDefault().toString();
                if (TextUtils.isEmpty(language)) {
                    language = "en";
                }
                if (language.equals("in_ID")) {
                    language = "id_ID";
                }
                ChatManager.getInstance().getUserInfo().setLanguage(language);

                // A locale differing from the last derived one resets all three FAQ keys to "0",
                // so FAQ data for the old language is not reused.
                if (!ChatUtils.isEqual(language, getLocalLanguage())) {
                    saveLocalLanguage(language);
                    resetFaqDbKey();
                    resetFaqYYDbKey();
                    resetFaqDbKeyForm();
                }
            } else {
                ChatManager.getInstance().getUserInfo().setLanguage(language);
            }
        }
        return language;
    }

    /**
     * commit writes synchronously, blocking the calling thread until the preferences reach disk;
     * its boolean result is ignored.
     */
    public void putString(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public String getString(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Stores the value under "ping_" plus the key, e.g. key "host1" goes to "ping_host1", and
     * records the key in the "ping_hosts" set; a key already present leaves the set unchanged.
     */
    public void savePingValue(String key, String value) {
        String prefKey = "ping_" + key;
        putString(prefKey, value);

        DebugLog.getInstance().printIfEnabled("SendPingTask begin  7.1. setPingValue." + prefKey);
        if (prefs != null) {
            // The set from getStringSet is copied because SharedPreferences requires callers not
            // to modify the instance it returns.
            Set<String> hostSet = new HashSet(prefs.getStringSet("ping_hosts", new HashSet()));
            DebugLog.getInstance().printIfEnabled("SendPingTask begin  7.2. getStringSet.hosts size:" + hostSet.size());
            hostSet.add(key);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("ping_hosts", hostSet);
            editor.commit();
        }
    }

    public void setUnreadCount(int count) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("unreadCount", count);
            editor.commit();
        }
    }

    public void setSqliteLanguage(String language) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sqliteLanguage", language);
            editor.commit();
        }
    }

    /**
     * Same locale fallback as resolveLanguage, but nothing is saved and no FAQ key is reset;
     * without preferences it returns "" rather than a language.
     */
    public String getSqliteLanguage() {
        if (prefs != null) {
            String language = prefs.getString("sqliteLanguage", "");
            if (ChatUtils.isEmpty(language)) {
                language = Locale.getDefault().toString();
                if (TextUtils.isEmpty(language)) {
                    language = "en";
                }
                if (language.equals("in_ID")) {
                    language = "id_ID";
                }
            }
            return language;
        }
        return "";
    }
}
