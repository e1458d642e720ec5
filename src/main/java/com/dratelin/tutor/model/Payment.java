/*
 * Holds one payment record as plain data: amount, UPI ID, tuition and vacancy identifiers, tutor
 * ID, screenshot link, a seconds-based timestamp and a keyword list with a separate match count.
 * The keyword list is created lazily by addKeyword, so it stays null until a keyword is added or a
 * list is set. getDateTime turns the stored seconds into readable text, and toString joins UPI ID,
 * tuition name, that formatted date and amount.
 */
package com.dratelin.tutor.model;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Payment {

    private double amount;
    /**
     * Stored as given; nothing in this class computes it from keywordList.
     */
    private int keywordMatch;
    private String upiID, tuitionName, extraDetails, paymentID;
    private String vacancyNumber, vacancyID, tutorID, screenshotLink;
    /**
     * Seconds since the epoch, not milliseconds; getDateTime scales it by 1000 before formatting.
     */
    private long dateTime;
    private ArrayList<String> keywordList;

    public ArrayList<String> GetKeywordList() {
        return keywordList;
    }

    /**
     * Keeps the caller's list reference itself, so later changes made through either reference are
     * seen by both.
     */
    public void SetKeywordList(ArrayList<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void clearKeywordList()
    {
        // Guard so clearing before any list exists does nothing instead of throwing a
        // NullPointerException; the list object is kept, only emptied.
        if (this.keywordList != null)
        {
            this.keywordList.clear();
        }
    }

    public void addKeyword (String keyword)
    {
        // Creates the list on the first add; duplicates are not checked, so adding the same
        // keyword twice stores it twice.
        if (this.keywordList == null)
        {
            this.keywordList = new ArrayList<>();
        }
        this.keywordList.add(keyword);
    }

    public int GetKeywordMatch() {
        return keywordMatch;
    }

    public void SetKeywordMatch(int keywordMatch) {
        this.keywordMatch = keywordMatch;
    }

    public String getVacancyNumber() {
        return vacancyNumber;
    }

    public void setVacancyNumber(String vacancyNumber) {
        this.vacancyNumber = vacancyNumber;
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

    public String getScreenshotLink() {
        return screenshotLink;
    }

    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
    }

    public String getUpiID() {
        return upiID;
    }

    public void setUpiID(String upiID) {
        this.upiID = upiID;
    }

    public String getTuitionName() {
        return tuitionName;
    }

    public void setTuitionName(String tuitionName) {
        this.tuitionName = tuitionName;
    }

    public String getExtraDetails() {
        return extraDetails;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getDateTime() {
        // Converts seconds to milliseconds for Timestamp, e.g. a stored 90 becomes 90000 ms, which
        // is 90 seconds after the epoch.
        Timestamp timestamp = new Timestamp(dateTime * 1000);
        // Pattern gives two-digit day, full month name, four-digit year, then a 12-hour clock with
        // an AM/PM marker, using the device's default locale and time zone; a new formatter is
        // built on each call.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy, hh:mm a");
        return simpleDateFormat.format(timestamp);
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Uses the formatted date from getDateTime; any unset string field prints as "null".
        return this.upiID + " " + this.tuitionName + " " + this.getDateTime() + " " + this.amount;
    }
}
