/*
 * Section summary variant whose id-taking constructor marks it helpful; the three-argument
 * constructor leaves the flag false.
 */
package com.miraro.chatbot.db.model;

public class FaqSummaryHelpful extends FaqSummary {
    public FaqSummaryHelpful() {
    }

    public FaqSummaryHelpful(String sectionId, String title, int validState) {
        this.sectionId = sectionId;
        this.title = title;
        this.validState = validState;
    }

    /**
     * Chains to this class's three-argument constructor rather than the superclass's four-argument
     * one, so the flag ends up true.
     */
    public FaqSummaryHelpful(long id, String sectionId, String title, int validState) {
        this(sectionId, title, validState);
        this.id = id;
        this.isHelpFull = true;
    }

}
