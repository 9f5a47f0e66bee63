package com.miraro.chatbot.data;

import com.miraro.chatbot.core.ChatManager;
import com.miraro.chatbot.db.FaqDao;
import com.miraro.chatbot.db.FaqFormDbRepository;
import com.miraro.chatbot.db.SectionDao;
import com.miraro.chatbot.db.SectionRepository;
import com.miraro.chatbot.db.model.FaqItem;
import com.miraro.chatbot.view.ActivityHolder;

import java.util.List;

import org.json.JSONArray;

public class FaqFormRepository {
    private FaqDao faqDb;
    private SectionRepository summaryDb;
    private boolean ready;

    public FaqFormRepository() {
        this.ready = initDatabases();
    }

    private boolean initDatabases() {
        try {
            if (ActivityHolder.getApplicationContext() != null) {
                faqDb = new FaqFormDbRepository();
                summaryDb = new SectionDao();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private boolean ensureReady() {
        if (!ChatManager.getInstance().faqFormReady) {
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
        return summaryDb.insertSections(data);
    }
}
