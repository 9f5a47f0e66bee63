package com.miraro.chatbot.db.model;

import android.os.Parcel;

public class FaqSummary extends BaseFaq {
    public FaqSummary() {
    }

    public FaqSummary(String sectionId, String title, int validState) {
        this.sectionId = sectionId;
        this.title = title;
        this.validState = validState;
    }

    public FaqSummary(long id, String sectionId, String title, int validState) {
        this(sectionId, title, validState);
        this.id = id;
        this.isHelpFull = false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.sectionId);
        out.writeString(this.title);
    }
}
