package com.dratelin.tutor.model;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * One review of a tutor, whose dateTime is kept in seconds.
 */
public class Rating {

    private String name, description;
    private float rating;
    private long dateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * The date alone, as day, full month name and two-digit year, like Transaction.GetDateTime.
     */
    public String getDateHalfTime() {
        Timestamp timestamp = new Timestamp(this.dateTime * 1000);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yy");
        return simpleDateFormat.format(timestamp);
    }
}
