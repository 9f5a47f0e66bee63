/*
 * Reads and writes rows in the module database's faqs table, including the update time, date and
 * image URL columns. The static insertFaqs fills the table on a handle the caller supplies,
 * substituting a default image URL when an item has none. The instance methods lock on the shared
 * FaqModuleDatabase helper, open it, run one statement, map the cursor to FaqItem through the
 * eleven-argument constructor, and close the cursor and helper before returning. List methods read
 * FaqColumns.DETAIL_COLUMNS, while both search methods return an empty list without querying.
 */
package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.db.schema.FaqColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link FaqItem} repository that retrieves instances from a SQLite
 * database.
 */
public class FaqModuleRepository implements FaqRepository {
    /**
     * The singleton helper, shared with every instance and used as the lock around each database
     * access.
     */
    private final FaqModuleDatabase helper;

    /**
     * Reassigned by the open methods and only usable until close.
     */
    private SQLiteDatabase database;

    /**
     * Inserts one row per item and returns true if any item has isValid 1. defaultImgUrl must be
     * non-null, because toContentValues calls isEmpty on it.
     */
    public static boolean insertFaqs(SQLiteDatabase database, String sectionId, JSONArray faqs, String defaultImgUrl) throws JSONException {
        boolean isValid = false;
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject item = faqs.getJSONObject(i);
            database.insert("faqs",
                    null,
                    toContentValues(sectionId, item, defaultImgUrl));
            if (!isValid) {
                isValid = item.getInt("isValid") == 1;
            }
        }
        return isValid;
    }

    /**
     * Reads eleven positions in table order, so the three extra columns come last, at positions 8
     * to 10.
     */
    private static FaqItem toFaq(Cursor cursor) {
        return new FaqItem(cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getInt(6),
                cursor.getInt(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10));
    }

    /**
     * Reads positions 0 to 8 from the DETAIL_COLUMNS query, with no _id or body, so the id is 0
     * and the body is null; that column list must keep this order.
     */
    private static FaqItem toFaqSummary(Cursor cursor) {
        return new FaqItem(0L,
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                null,
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8));
    }

    /**
     * The required keys throw JSONException when absent, while the update time, update date and
     * image URL are optional and default to an empty string.
     */
    private static ContentValues toContentValues(String sectionId, JSONObject object, String defaultImgUrl) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("faqId", object.getString("kmContentId"));
        values.put("publishId", object.getString("kmMainid"));
        values.put("sectionId", sectionId);
        values.put("title", object.getString("question"));
        values.put("body", object.getString("content"));
        values.put("isValid", object.getInt("isValid"));
        values.put("isHelpFull", 0);
        String lastUpdateTime = "";
        if(object.has("lastUpdateTime")) {
            lastUpdateTime = object.getString("lastUpdateTime");
        }
        String lastUpdateDate = "";
        if(object.has("lastUpdateDate")) {
            lastUpdateDate = object.getString("lastUpdateDate");
        }
        String imgUrl = "";
        if(object.has("imgUrl")) {
            imgUrl = object.getString("imgUrl");
        }

        // Fall back to the given image URL when the item has none
        if(imgUrl.isEmpty() && !defaultImgUrl.isEmpty()){
            imgUrl = defaultImgUrl;
        }
        values.put("lastUpdateTime", lastUpdateTime);
        values.put("lastUpdateDate", lastUpdateDate);
        values.put("imgUrl", imgUrl);
        return values;
    }

    public FaqModuleRepository() {
        helper = FaqModuleDatabase.getInstance();
    }

    public void openWritable() {
        database = helper.getWritableDatabase();
    }

    public void openReadable() {
        database = helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    @Override
    public void updateHelpful(boolean isPlus, String faqId) {
        ContentValues contentValues = new ContentValues();
        // 1 marks helpful and -1 not helpful, overwriting the 0 set at insert.
        contentValues.put("isHelpFull", isPlus ? 1 : -1);
        synchronized (helper) {
            openWritable();
            database.update("faqs", contentValues, "faqId = ?", new String[]{faqId});
            close();
        }
    }

    @Override
    public FaqItem getFaqById(String faqId) {
        // An empty id yields a blank FaqItem, while a missing row yields null.
        if (TextUtils.isEmpty(faqId)) return new FaqItem();

        FaqItem Faq = null;
        synchronized (helper) {
            openReadable();
            Cursor cursor = database.query(
                    "faqs",
                    null,
                    "faqId = ?",
                    new String[]{faqId},
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                Faq = toFaq(cursor);
            }
            cursor.close();
            close();
        }

        return Faq;
    }

    @Override
    public FaqItem getFaqByPublishId(String publishId) {
        if (TextUtils.isEmpty(publishId)) return new FaqItem();

        FaqItem Faq = null;
        synchronized (helper) {
            openReadable();
            Cursor cursor = database.query(
                    "faqs",
                    null,
                    "publishId = ?",
                    new String[]{publishId},
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                Faq = toFaq(cursor);
            }
            cursor.close();
            close();
        }
        return Faq;
    }

    @Override
    public List<FaqItem> getAllFaqs() {
        List<FaqItem> FaqList = new ArrayList<>();
        synchronized (helper) {
            openReadable();
            Cursor cursor = database.query(
                    "faqs",
                    FaqColumns.DETAIL_COLUMNS,
                    "isValid=1",
                    null,
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    FaqList.add(toFaqSummary(cursor));
                    cursor.moveToNext();
                }
            }

            cursor.close();
            close();
        }

        return FaqList;
    }

    @Override
    public List<FaqItem> getFaqsBySection(String sectionId) {
        // An empty section id short-circuits to an empty list before taking the lock.
        if (TextUtils.isEmpty(sectionId)) return new ArrayList<>();

        List<FaqItem> FaqList = new ArrayList<>();
        synchronized (helper) {
            openReadable();
            Cursor cursor = database.query(
                    "faqs",
                    FaqColumns.DETAIL_COLUMNS,
                    "sectionId = ? and isValid=1",
                    new String[]{sectionId},
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    FaqList.add(toFaqSummary(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            close();
        }
        return FaqList;
    }

    @Override
    public List<FaqItem> searchByTitle(String keyWord) {
        // Search is not backed by the database here, so every keyword gives a new empty list.
        return new ArrayList<>();
    }

    @Override
    public List<FaqItem> searchByBody(String keyWord) {
        return new ArrayList<>();
    }
}
