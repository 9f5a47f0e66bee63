/*
 * Holds a single FAQ entry that travels between components as a Parcelable. The constructors fill
 * the shared BaseFaq fields plus item details; the id-taking variants delegate to the matching
 * id-less one and then set id. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.miraro.chatbot.db.model;

import android.os.Parcel;

public class FaqItem extends BaseFaq {
    private String faqId;
    private String publishId;
    private String content;
    private int helpCount;
    private String lastUpdateTime;
    private String lastUpdateDate;
    private int readState;
    /**
     * Null when built with the seven- or eight-argument constructors, which also leave
     * lastUpdateTime and lastUpdateDate null.
     */
    private String imgUrl;

    public String getImgUrl() {
        return this.imgUrl;
    }

    public FaqItem(){}

    /**
     * readState and the helpful flag keep their defaults of 0 and false here; only the Parcel
     * constructor sets them.
     */
    public FaqItem(String faqId, String publishId, String sectionId, String title, String body, int validState, int helpCount) {
        this.faqId = faqId;
        this.publishId = publishId;
        this.sectionId = sectionId;
        this.title = title;
        this.content = body;
        this.validState = validState;
        this.helpCount = helpCount;
    }

    public FaqItem(String faqId, String publishId, String sectionId, String title, String body, int validState, int helpCount, String lastUpdateTime, String lastUpdateDate, String imgUrl) {
        this.faqId = faqId;
        this.publishId = publishId;
        this.sectionId = sectionId;
        this.title = title;
        this.content = body;
        this.validState = validState;
        this.helpCount = helpCount;
        this.lastUpdateTime = lastUpdateTime;
        this.lastUpdateDate = lastUpdateDate;
        this.imgUrl = imgUrl;
    }

    public FaqItem(long id, String faqId, String publishId, String sectionId, String title, String body, int validState, int helpCount) {
        this(faqId, publishId, sectionId, title, body, validState, helpCount);
        this.id = id;
    }

    public FaqItem(long id, String faqId, String publishId, String sectionId, String title, String body, int validState, int helpCount, String lastUpdateTime, String lastUpdateDate, String imgUrl) {
        this(faqId, publishId, sectionId, title, body, validState, helpCount, lastUpdateTime, lastUpdateDate, imgUrl);
        this.id = id;
    }

    public int getHelpCount() {
        return this.helpCount;
    }

    public void setHelpCount(int helpCount) {
        this.helpCount = helpCount;
    }

    public String getContent() {
        return this.content;
    }

    public String getFaqId() {
        return this.faqId;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public int getReadState() {
        return this.readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Java evaluates arguments left to right, so the eleven reads map to id, faqId, publishId,
     * sectionId, title, body, validState, helpCount, lastUpdateTime, lastUpdateDate and imgUrl;
     * readState and the flag follow.
     */
    protected FaqItem(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(),
                in.readString(), in.readString(), in.readString());
        this.readState = in.readInt();
        this.isHelpFull = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.faqId);
        out.writeString(this.publishId);
        out.writeString(this.sectionId);
        out.writeString(this.title);
        out.writeString(this.content);
        out.writeInt(this.validState);
        out.writeInt(this.helpCount);
        out.writeString(this.lastUpdateTime);
        out.writeString(this.lastUpdateDate);
        out.writeString(this.imgUrl);
        out.writeInt(this.readState);
        // The boolean goes out as 1 or 0 and is read back with any non-zero value meaning true.
        out.writeInt(this.isHelpFull ? 1 : 0);
    }

    /**
     * Required by Parcelable for rebuilding FaqItem objects and arrays from parcels.
     */
    public static final Creator<FaqItem> CREATOR = new Creator<FaqItem>() {
        @Override
        public FaqItem createFromParcel(Parcel in) {
            return new FaqItem(in);
        }

        @Override
        public FaqItem[] newArray(int size) {
            return new FaqItem[size];
        }
    };
}
