/*
 * Holds one transaction record as plain data: amount and a separate total amount, UPI ID, tuition
 * name, vacancy and tutor IDs, extra details and a seconds-based timestamp. getTransactionID
 * creates a random 14-character ID on its first read when none was set and caches it, so later
 * reads return the same value until setTransactionID replaces it. getDateTime returns the raw
 * seconds and GetDateTime a short formatted date.
 */
package com.dratelin.tutor.model;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class Transaction {

    private double amount, totalAmount;
    private String upiID, tuitionName, transactionID;
    private String vacancyID;
    private String tutorID, extraDetails;
    /**
     * Seconds since the epoch; GetDateTime multiplies by 1000 before formatting.
     */
    private long dateTime;

    public String getUpiID() {
        return upiID;
    }

    public void setUpiID(String upiID) {
        this.upiID = upiID;
    }

    public String getExtraDetails() {
        return extraDetails;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }

    public String getTransactionID() {
        if (this.transactionID != null)
        {
            return this.transactionID;
        }
        else
        {
            // Characters the generated ID is drawn from.
            final String ALPHAWITHNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
            final int lengthTrxnID = 14;
            StringBuilder stringBuilder = new StringBuilder(lengthTrxnID);

            for (int i = 0; i < lengthTrxnID; i++)
            {
                // Math.random() is in [0, 1), so multiplying by the alphabet length L and
                // truncating yields an index from 0 to L-1 and charAt never goes out of range.
                int index = (int)(ALPHAWITHNUM.length()*Math.random());
                stringBuilder.append(ALPHAWITHNUM.charAt(index));
            }
            // Caching the ID makes it stable across repeated reads of the same object.
            this.transactionID = stringBuilder.toString();
            return this.transactionID;
        }
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getVacancyID() {
        return vacancyID;
    }

    public void setVacancyID(String vacancyID) {
        this.vacancyID = vacancyID;
    }

    public String getTutorID() {
        return tutorID;
    }

    public void setTutorID(String tutorID) {
        this.tutorID = tutorID;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
    public String GetDateTime() {
        // Seconds to milliseconds, e.g. 90 becomes 90000.
        Timestamp timestamp = new Timestamp(this.dateTime * 1000);
        // Two-digit day, full month name and two-digit year, with no time of day.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yy");
        return simpleDateFormat.format(timestamp);
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTuitionName() {
        return tuitionName;
    }

    public void setTuitionName(String tuitionName) {
        this.tuitionName = tuitionName;
    }

    /**
     * Stored independently of amount; nothing here derives one from the other.
     */
    public double GetTotalAmount() {
        return totalAmount;
    }

    public void SetTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Calls getDateTime, so the raw seconds value is printed rather than the formatted
        // GetDateTime text.
        return this.upiID + " " + this.tuitionName + " " + this.getDateTime() + " " + this.amount;
    }
}
