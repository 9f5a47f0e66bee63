/*
 * Gives access to the third FAQ set, backed by a module repository for items and a section-image
 * DAO for summaries. Reads need ChatManager's faqYyReady flag and created stores, returning null
 * otherwise; saveSummaries only needs the stores. Store creation is retried lazily when the
 * constructor ran without an application context.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.db.FaqRepository;
import com.miraro.chatbot.db.FaqModuleRepository;
import com.miraro.chatbot.db.SectionImageDao;
import com.miraro.chatbot.db.SectionRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.db.model.FaqSummary;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.List;

import org.json.JSONArray;

public class FaqYyRepository {
    /**
     * Imported directly, since this class's own name does not clash with db.FaqRepository.
     */
    private FaqRepository faqDb;
    private SectionRepository summaryDb;
    private boolean ready;

    public FaqYyRepository() {
        this.ready = initDatabases();
    }

    /**
     * No context or a construction exception yields false, and a later call retries.
     */
    private boolean initDatabases() {
        try {
            if (ActivityHolder.getApplicationContext() != null) {
                faqDb = new FaqModuleRepository();
                summaryDb = new SectionImageDao();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private boolean ensureReady() {
        if (!ChatManager.getInstance().faqYyReady) {
            return false;
        }
        if (!ready) {
            ready = initDatabases();
        }
        return ready;
    }

    public List<FaqSummary> getAllSummaries() {
        if (!ensureReady()) {
            return null;
        }
        return summaryDb.getAllSections();
    }

    /**
     * Not gated by faqYyReady, so summaries can be written before the flag is set.
     */
    public boolean saveSummaries(JSONArray data) {
        if (!ready) {
            ready = initDatabases();
        }
        return ready && summaryDb.insertSections(data);
    }

    public List<FaqItem> getItemsBySection(String sectionId) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqsBySection(sectionId);
    }

    public FaqItem getItemById(String id) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqById(id);
    }
}
