package com.dratelin.tutor.model;

/**
 * Data payload of a push message. The field names are the data keys the receiving app reads.
 */
public class NotificationData {

    private String title, message, intentType, specialData;

    public NotificationData(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public void setSpecialData(String specialData) {
        this.specialData = specialData;
    }
}
