package com.miraro.chatbot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.miraro.chatbot.db.model.FaqSummary;
import com.miraro.chatbot.db.model.FaqSummaryHelpful;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionMenuDao implements SectionRepository {

	private final FaqDatabase helper = FaqDatabase.getInstance();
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
						boolean insertOK = FaqDbRepository.insertFaqs(database, sectionId, faqs);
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
		Cursor cursor;
		Log.e("elva", "查找菜单");
		synchronized (helper) {
			openReadable();
			try {
				cursor = database.query("sections", null, "isValid = 1 and parentSectionId !='' and parentSectionId != '(null)' and parentSectionTitle !=''", null, "parentSectionId", null, null);//根据是否有父菜单来查找对应的数据
				//查询不报Exception  不一定就是有结果

					if (cursor.moveToFirst()) {
						Log.e("elva", "找到父级菜单");
						while (!cursor.isAfterLast()) {
							sections.add(readParentSection(cursor));
							cursor.moveToNext();
						}
					}
					cursor.close();

			} catch (Exception e) {
                //如果上面的方式过滤 报错了 再用老方式
				cursor = database.query("sections", null, "isValid = 1", null, null, null, null);
				cursor.moveToFirst();
				Log.e("elva", "老逻辑，找到非父级菜单");
				while (!cursor.isAfterLast()) {
					sections.add(readSection(cursor));
					cursor.moveToNext();
				}
				cursor.close();
				close();
				return sections;
			}

			cursor = database.query("sections", null, "isValid = 1 and (parentSectionId = 0 or parentSectionId = '' or parentSectionTitle = '')", null, null, null, null);
			// isValid为true
			// parentSectionId为0
			// 返回list
			if (cursor.moveToFirst()) {
				Log.e("elva", "找到非父级菜单");
				while (!cursor.isAfterLast()) {
					sections.add(readSection(cursor));
					cursor.moveToNext();
				}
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
					"parentSectionId = ?", new String[] { parentId }, null,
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
		//解析父菜单标题和id
		if(!json.has("sectionBId")){
			values.put("parentSectionId", "");
			values.put("parentSectionTitle", "");
		}else{
			values.put("parentSectionId", json.getString("sectionBId"));
			values.put("parentSectionTitle", json.getString("sectionBName"));
		}
		return values;
	}

	private static FaqSummary readSection(Cursor c) {
		return new FaqSummary(c.getLong(0), c.getString(1), c.getString(2),
				c.getInt(3));
	}

	private static FaqSummaryHelpful readParentSection(Cursor c) {
		return new FaqSummaryHelpful(c.getLong(0), c.getString(4), c.getString(5),
				c.getInt(3));
	}
	
	

}
