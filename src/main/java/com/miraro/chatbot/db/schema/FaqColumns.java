/*
 * Column name lists for FAQ queries; the detail list repeats the summary list's six names and
 * appends the update time, date and image URL columns.
 */
package com.miraro.chatbot.db.schema;

public class FaqColumns {
    public static final String[] SUMMARY_COLUMNS = {
            "faqId", "publishId", "sectionId", "title",
            "isValid", "isHelpFull"
    };

    public static final String[] DETAIL_COLUMNS = {
            "faqId", "publishId", "sectionId", "title",
            "isValid", "isHelpFull", "lastUpdateTime",
            "lastUpdateDate", "imgUrl"
    };
}
