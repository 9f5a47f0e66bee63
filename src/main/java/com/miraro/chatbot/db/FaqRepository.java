/*
 * Defines the FAQ storage operations shared by the repositories: lookups by id or publish id,
 * listing all or by section, title and body search, and recording a helpful or unhelpful vote.
 */
package com.miraro.chatbot.db;

import com.miraro.chatbot.db.model.FaqItem;

import java.util.List;

public interface FaqRepository {
    void updateHelpful(boolean isPlus, String faqId);
    FaqItem getFaqById(String faqId);
    FaqItem getFaqByPublishId(String publishId);
    List<FaqItem> getAllFaqs();
    List<FaqItem> getFaqsBySection(String sectionId);
    List<FaqItem> searchByTitle(String keyWord);
    List<FaqItem> searchByBody(String keyWord);
}
