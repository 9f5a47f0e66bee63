/*
 * Keeps one SQLiteOpenHelper for a database with a faqs table and a sections table at schema
 * version 3, built lazily from the application context of the activity that ActivityHolder
 * returns. Any version change, up or down, first resets a stored key in ChatStorage, then drops
 * both tables and recreates them empty, so all local rows are discarded rather than migrated.
 */
package com.miraro.chatbot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.chatbot.data.ChatStorage;
import com.miraro.chatbot.view.ActivityHolder;

public class FaqDatabase extends SQLiteOpenHelper {

    private FaqDatabase(Context context) {
        // Changing this version number makes the next open run onUpgrade or onDowngrade, which
        // wipes both tables.
        super(context, "__elva__db_faq", null, 3);
    }

    public static FaqDatabase getInstance() {
        // The holder class is initialised on the first call, so ActivityHolder.getActivity() must
        // already return a live activity by then; the application context keeps the helper from
        // holding on to that activity.
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE faqs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "faqId TEXT NOT NULL,"
                + "publishId TEXT NOT NULL,"
                + "sectionId TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "body TEXT NOT NULL,"
                + "isValid INTEGER NOT NULL,"
                + "isHelpFull INTEGER NOT NULL"
                + ");");

        // The parent columns are nullable, so a section row can be stored without a parent.
        db.execSQL("CREATE TABLE sections ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sectionId TEXT NOT NULL,"
                + "title TEXT NOT NULL,"
                + "isValid INTEGER NOT NULL, "
                + "parentSectionId TEXT, "
                + "parentSectionTitle TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reset the stored key, then drop and recreate the local tables
        ChatStorage.getInstance().resetFaqDbKey();
        // IF EXISTS lets the drop succeed even when a table was never created.
        dropTables(db);

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Mirrors onUpgrade, so a downgrade also wipes the tables instead of failing.
        ChatStorage.getInstance().resetFaqDbKey();
        dropTables(db);

        onCreate(db);
    }

    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS faqs");
        db.execSQL("DROP TABLE IF EXISTS sections");
    }

    private static class InstanceHolder {
        private static final FaqDatabase INSTANCE = new FaqDatabase(ActivityHolder.getActivity().getApplicationContext());
    }
}
