/*
 * Defines section storage: inserting sections from a JSON array with a success flag, and looking
 * them up by id, by parent, or all.
 */
package com.miraro.chatbot.db;

import java.util.List;

import org.json.JSONArray;

import com.miraro.chatbot.db.model.FaqSummary;

public interface SectionRepository {
    boolean insertSections(JSONArray sections);
    FaqSummary getSectionById(String sectionId);
    List<FaqSummary> getSectionsByParent(String parentSectionId);
    List<FaqSummary> getAllSections();
}
