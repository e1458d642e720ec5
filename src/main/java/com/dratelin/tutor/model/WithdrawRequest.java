/*
 * Describes a tutor's withdrawal: amount, tutor ID and name, UPI ID, note, transaction ID and
 * time. It has no setter for its own request ID, which is built once from random characters the
 * first time it is read and then kept for every later read.
 */
package com.dratelin.tutor.model;

/**
 * Withdrawal request with an ID that is generated on first read, whose dateTime is kept in seconds.
 */
public class WithdrawRequest {

    private int amount;
    private String tutorID, tutorName, upiID, extraNote, transactionID, requestID;
    private long dateTime;

    /**
     * Lazily creates a 14-character ID on the first call and caches it in the field.
     */
    public String getRequestID() {
        // The null check is what makes the ID stable: only the first call builds one, and every
        // later call returns that same string.
        if (this.requestID == null)
        {
            // 62 characters: indices 0 to 25 are capitals, 26 to 35 digits, 36 to 61 lower case.
            final String ALPHAWITHNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz";
            StringBuilder stringBuilder = new StringBuilder(14);

            for (int i = 0; i < 14; i++)
            {
                // Math.random() is below 1, so the index runs from 0 to 61 and never overflows; a
                // draw of 0.5 gives (int)(62 * 0.5) = 31, the digit '5'.
                stringBuilder.append(ALPHAWITHNUM.charAt((int)(ALPHAWITHNUM.length()*Math.random())));
            }
            this.requestID = stringBuilder.toString();
        }
        return this.requestID;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTutorID() {
        return tutorID;
    }

    public void setTutorID(String tutorID) {
        this.tutorID = tutorID;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public String getUpiID() {
        return upiID;
    }

    public void setUpiID(String upiID) {
        this.upiID = upiID;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
