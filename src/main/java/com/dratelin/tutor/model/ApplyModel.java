/*
 * Holds one application entry as plain data: a user ID, a child-data string, a hidden flag and an
 * integer tuition mode, each read and written through a getter and setter.
 */
package com.dratelin.tutor.model;

public class ApplyModel {

    private int tuitionMode;
    private String userID, childData;
    private boolean hidden;

    /**
     * Leaves every field at its Java default (null strings, false, 0), so values must come later
     * through the setters.
     */
    public ApplyModel()
    {

    }

    /**
     * Stores tutorNumber as userID and childPreferences as childData; tuitionMode is not set here
     * and stays 0 until setTuitionMode is called.
     */
    public ApplyModel(String tutorNumber,String childPreferences, boolean hidden)
    {
        this.userID = tutorNumber; this.childData = childPreferences; this.hidden = hidden;
    }

    public int getTuitionMode() {
        return tuitionMode;
    }

    public void setTuitionMode(int tuitionMode) {
        this.tuitionMode = tuitionMode;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getChildData() {
        return childData;
    }

    public void setChildData(String childData) {
        this.childData = childData;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
