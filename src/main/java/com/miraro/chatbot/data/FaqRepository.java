/*
 * Reads and writes the main FAQ set: section summaries come from a section-menu DAO and FAQ items
 * from a database repository. Each read returns null until ChatManager's faqDone flag is set and
 * both stores exist, so callers must tell null (not ready) apart from an empty list. The
 * helpful-vote and summary writes skip the flag and need only the stores, retrying their creation
 * if the first attempt found no application context.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.db.FaqDbRepository;
import com.miraro.chatbot.db.SectionMenuDao;
import com.miraro.chatbot.db.SectionRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.db.model.FaqSummary;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.List;

import org.json.JSONArray;

public class FaqRepository {
    /**
     * Qualified in full because the simple name FaqRepository means this class.
     */
    private com.miraro.chatbot.db.FaqRepository faqDb;
    private SectionRepository summaryDb;
    private boolean ready;

    public FaqRepository() {
        this.ready = initDatabases();
    }

    /**
     * Returns false without a context or on any construction error, leaving ready false so later
     * calls retry.
     */
    private boolean initDatabases() {
        try {
            if (ActivityHolder.getApplicationContext() != null) {
                faqDb = new FaqDbRepository();
                summaryDb = new SectionMenuDao();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The flag is checked first, so no init is attempted while the data isn't marked done.
     */
    private boolean ensureReady() {
        if (!ChatManager.getInstance().faqDone) {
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

    public List<FaqSummary> getSummariesBySection(String sectionId) {
        if (!ensureReady()) {
            return null;
        }
        return summaryDb.getSectionsByParent(sectionId);
    }

    public FaqSummary getSummaryById(String id) {
        if (!ensureReady()) {
            return null;
        }
        return summaryDb.getSectionById(id);
    }

    public List<FaqItem> getItemsBySection(String sectionId) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqsBySection(sectionId);
    }

    /**
     * Matches the search term against item bodies via searchByBody.
     */
    public List<FaqItem> getItemsByPublish(String searchTerm) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.searchByBody(searchTerm);
    }

    public List<FaqItem> getItemsByTitle(String searchTerm) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.searchByTitle(searchTerm);
    }

    public List<FaqItem> getAllItems() {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getAllFaqs();
    }

    public FaqItem getItemById(String id) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqById(id);
    }

    /**
     * Looks the item up by publish id, passing sectionId through as that id.
     */
    public FaqItem getLatestItem(String sectionId) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqByPublishId(sectionId);
    }

    /**
     * Does nothing when the stores cannot be created; the update is not gated on faqDone.
     */
    public void setHelpFull(String id, boolean helpful) {
        if (!ready) {
            ready = initDatabases();
        }
        if (ready) {
            faqDb.updateHelpful(helpful, id);
        }
    }

    /**
     * False both when the stores are missing and when insertSections reports failure.
     */
    public boolean saveSummaries(JSONArray data) {
        if (!ready) {
            ready = initDatabases();
        }
        return ready && summaryDb.insertSections(data);
    }
}
