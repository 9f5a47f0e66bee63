/*
 * Shared fields and Parcelable base for FAQ items and section summaries; each subclass supplies
 * its own writeToParcel and CREATOR.
 */
package com.miraro.chatbot.db.model;

import android.os.Parcelable;

public abstract class BaseFaq implements Parcelable {
    protected long id;
    protected String title;
    protected String sectionId;
    protected int validState;
    protected boolean isHelpFull;

    public String getTitle() {
        return title;
    }

    public String getSectionId() {
        return sectionId;
    }

    public boolean isHelpFull() {
        return isHelpFull;
    }

    /**
     * Returns 0 since no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
