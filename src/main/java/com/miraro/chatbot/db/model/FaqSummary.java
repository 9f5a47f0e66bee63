/*
 * Section summary carrying only the BaseFaq fields, parcelled as id, sectionId, title, validState
 * and the helpful flag, in that order.
 */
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

    /**
     * Sets the flag false explicitly; the Parcel constructor then overwrites it with the stored
     * value.
     */
    public FaqSummary(long id, String sectionId, String title, int validState) {
        this(sectionId, title, validState);
        this.id = id;
        this.isHelpFull = false;
    }

    protected FaqSummary(Parcel in) {
        // Arguments are evaluated left to right, matching the first four values written by
        // writeToParcel.
        this(in.readLong(), in.readString(), in.readString(), in.readInt());
        this.isHelpFull = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.sectionId);
        out.writeString(this.title);
        out.writeInt(this.validState);
        out.writeInt(this.isHelpFull ? 1 : 0);
    }

    /** Also reads a FaqSummaryHelpful, as a FaqSummary with its helpful flag. */
    public static final Creator<FaqSummary> CREATOR = new Creator<FaqSummary>() {
        @Override
        public FaqSummary createFromParcel(Parcel in) {
            return new FaqSummary(in);
        }

        @Override
        public FaqSummary[] newArray(int size) {
            return new FaqSummary[size];
        }
    };
}
