/*
 * Gives read access to form-type FAQ items and write access to section summaries, backed by one
 * FAQ store and one section DAO. Reads wait on ChatManager's faqFormDone flag and return null
 * until it is set; saving only needs the stores to exist.
 */
package com.miraro.chatbot.data;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.db.SectionDao;
import com.miraro.chatbot.db.SectionRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.List;

import org.json.JSONArray;

public class FaqFormRepository {
    /**
     * Qualified in full because the simple names FaqRepository and FaqFormRepository already mean
     * classes in this package.
     */
    private com.miraro.chatbot.db.FaqRepository faqDb;
    private SectionRepository summaryDb;
    private boolean ready;

    public FaqFormRepository() {
        this.ready = initDatabases();
    }

    /**
     * Stores are built only when an application context exists; any construction exception is
     * printed and reported as not ready, so a later call retries.
     */
    private boolean initDatabases() {
        try {
            if (ActivityHolder.getApplicationContext() != null) {
                faqDb = new com.miraro.chatbot.db.FaqFormRepository();
                summaryDb = new SectionDao();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false while the flag is unset, without attempting init.
     */
    private boolean ensureReady() {
        if (!ChatManager.getInstance().faqFormDone) {
            return false;
        }
        if (!ready) {
            ready = initDatabases();
        }
        return ready;
    }

    public List<FaqItem> getItemsBySection(String sectionId) {
        if (!ensureReady()) {
            return null;
        }
        return faqDb.getFaqsBySection(sectionId);
    }

    public boolean saveSummaries(JSONArray data) {
        if (!ready) {
            ready = initDatabases();
        }
        return ready && summaryDb.insertSections(data);
    }
}
