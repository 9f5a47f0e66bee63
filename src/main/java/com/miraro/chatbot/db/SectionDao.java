package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miraro.chatbot.db.model.FaqSummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDao implements SectionRepository {
	
	private final FaqFormDatabase helper = FaqFormDatabase.getInstance();
	private SQLiteDatabase database;
	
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
	public boolean insertSections(JSONArray sections) {
		boolean result = false;
		synchronized (helper) {
			openWritable();
			boolean isCleared = false;
			try {
				database.beginTransaction();
				for (int i = 0; i < sections.length(); i++) {
					JSONObject section = sections.getJSONObject(i);
					JSONArray faqs = section.optJSONArray("faqs");
					if (faqs != null && faqs.length() > 0) {
						if (!isCleared) {
							helper.dropTables(database);
							helper.onCreate(database);
							isCleared = true;
						}
						String sectionId = section.getString("sectionId");
						boolean insertOK = FaqFormRepository.insertFaqs(database, sectionId, faqs);
						if (insertOK) {
							database.insert("sections", null,
									toContentValues(section));
							result = true;
						}
					}
				}
				database.setTransactionSuccessful();
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
			close();
		}
		return result;
	}

	@Override
	public FaqSummary getSectionById(String sectionId) {
		if (sectionId == null || sectionId.equals("")) {
			return new FaqSummary();
		}
		FaqSummary result = null;
		synchronized (helper) {
			openReadable();
			Cursor cursor = database.query("sections", null, "sectionId = ?",
					new String[] { sectionId }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				result = readSection(cursor);
			}
			cursor.close();
			close();
			return result;
		}
	}

	@Override
	public List<FaqSummary> getAllSections() {
		List<FaqSummary> sections = new ArrayList<FaqSummary>();
		synchronized (helper) {
			openReadable();
			Cursor cursor = database.query("sections", null, "isValid=1", null,
					null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				sections.add(readSection(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			close();
			return sections;
		}
	}

	@Override
	public List<FaqSummary> getSectionsByParent(String parentId) {
		List<FaqSummary> sections = new ArrayList<FaqSummary>();
		if (parentId == null || parentId.equals("")) {
			return sections;
		}
		synchronized (helper) {
			openReadable();
			Cursor cursor = database.query("sections", null,
					"sectionId = ?", new String[] { parentId }, null,
					null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				sections.add(readSection(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			close();
			return sections;
		}
	}
	
	private static ContentValues toContentValues(JSONObject json)
			throws JSONException {
		ContentValues values = new ContentValues();
		values.put("sectionId", json.getString("sectionId"));
		values.put("title", json.getString("sectionName"));
		values.put("isValid", json.getInt("isValid"));
		return values;
	}

	private static FaqSummary readSection(Cursor c) {
		return new FaqSummary(c.getLong(0), c.getString(1), c.getString(2),
				c.getInt(3));
	}

}
