/*
 * Holds one tutor profile as plain data: contact details, qualifications, document strings, two
 * coordinate pairs, rating data, many boolean flags, several long timestamps and device info, each
 * with a getter and setter. Most accessors return the stored field unchanged. getIsoCode falls
 * back to "91" when no code is stored, GetShortName returns the text before the first space of the
 * name, and toString joins name, a plus sign, the stored code and the number. Unset fields keep
 * Java defaults: null for strings and the list, false for flags, 0 for numbers.
 */
package com.dratelin.tutor.model;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public class Tutor {

    private String userID, name, number, address, email, qualification, schooling, status, description, classPref, state, subjects, experience, profileUrl;
    private String wpNumber, marksheet10, marksheet12, collegeDoc, govIdFront, govIdBack, appVersion, upi, referredBy, extraNote, isoCode, landmark;
    /**
     * latitude/longitude and latitudeA/longitudeA are two independent pairs; nothing in this class
     * keeps them in step.
     */
    private double latitude, longitude, rating, latitudeA, longitudeA;
    /**
     * All flags start false, so an unset flag reads as not rated, not male, not verified, not
     * blocked and so on.
     */
    private boolean ratedUs, male, priority, homeTutor, onlineTutor, verified, blocked, profileCreated, notificationAllowed, blackList;
    /**
     * May be null until setLocationPref is called; the setter keeps the caller's list reference.
     */
    private ArrayList<String> locationPref;
    /**
     * Plain long values set from outside; their units are not fixed by this class.
     */
    private long ratingsCount, scDate, scTime, registrationTime, lastSeenTime, completeProfileTime, lastLocation, lastApplied;
    private int androidSDKVersion;
    private boolean mandatoryLocation;

    public boolean isNotificationAllowed() {
        return notificationAllowed;
    }

    public void setNotificationAllowed(boolean notificationAllowed) {
        this.notificationAllowed = notificationAllowed;
    }

    /**
     * blackList, blocked and verified are separate flags; nothing here makes one imply another.
     */
    public boolean isBlackList() {
        return blackList;
    }

    public void setBlackList(boolean blackList) {
        this.blackList = blackList;
    }

    public int getAndroidSDKVersion() { return androidSDKVersion; }

    public void setAndroidSDKVersion(int androidSDKVersion) { this.androidSDKVersion = androidSDKVersion; }

    /**
     * Held as a long, separate from the latitude and longitude doubles.
     */
    public long getLastLocation() { return lastLocation; }

    public void setLastLocation(long lastLocation) { this.lastLocation = lastLocation; }

    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public double getLatitudeA() {
        return latitudeA;
    }

    public void setLatitudeA(double latitudeA) {
        this.latitudeA = latitudeA;
    }

    public double getLongitudeA() {
        return longitudeA;
    }

    public void setLongitudeA(double longitudeA) {
        this.longitudeA = longitudeA;
    }

    /**
     * Independent of the coordinate fields; setting it does not check that any location is stored.
     */
    public boolean isMandatoryLocation() { return mandatoryLocation; }

    public void setMandatoryLocation(boolean mandatoryLocation) { this.mandatoryLocation = mandatoryLocation; }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * ratingsCount and rating are set separately; nothing here recomputes the rating from the
     * count.
     */
    public long GetRatingsCount() {
        return ratingsCount;
    }

    public void SetRatingsCount(long ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public double GetRating() {
        return rating;
    }

    public void SetRating(double rating) {
        this.rating = rating;
    }

    /**
     * Null or empty falls back to "91": an unset code gives "91", while a stored "44" is returned
     * unchanged.
     */
    public String getIsoCode() {
        if (this.isoCode == null || this.isoCode.isEmpty())
        {
            return "91";
        }
        return isoCode; }

    /**
     * Stores the value as given, including null or empty, which getIsoCode then replaces with its
     * default on read.
     */
    public void setIsoCode(String isoCode) { this.isoCode = isoCode; }

    public long getLastApplied() { return lastApplied; }

    public void setLastApplied(long lastApplied) { this.lastApplied = lastApplied; }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public boolean isRatedUs() {
        return ratedUs;
    }

    public void setRatedUs(boolean ratedUs) {
        this.ratedUs = ratedUs;
    }
    /**
     * Cuts at the first space only: "Ab Cd Ef" gives indexOf 2 and substring(0, 2) = "Ab"; a name
     * with no space is returned whole; null returns null; a leading space gives an empty string.
     */
    public String GetShortName() {
        if (this.name != null && this.name.contains(" "))
        {
            return this.name.substring(0 , this.name.indexOf(" "));
        }
        return this.name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getSchooling() {
        return schooling;
    }

    public void setSchooling(String schooling) {
        this.schooling = schooling;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWpNumber() {
        return wpNumber;
    }

    public void setWpNumber(String wpNumber) {
        this.wpNumber = wpNumber;
    }

    public String getClassPref() {
        return classPref;
    }

    public void setClassPref(String classPref) {
        this.classPref = classPref;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpi() {
        return upi;
    }

    public void setUpi(String upi) {
        this.upi = upi;
    }

    /**
     * Defaults to false, so a profile whose gender was never set reads as not male.
     */
    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    /**
     * homeTutor and onlineTutor are independent, so both, either or neither can be true.
     */
    public boolean isHomeTutor() {
        return homeTutor;
    }

    public void setHomeTutor(boolean homeTutor) {
        this.homeTutor = homeTutor;
    }

    public boolean isOnlineTutor() {
        return onlineTutor;
    }

    public void setOnlineTutor(boolean onlineTutor) {
        this.onlineTutor = onlineTutor;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this profile's list.
     */
    public ArrayList<String> getLocationPref() { return locationPref; }

    public void setLocationPref(ArrayList<String> locationPref) { this.locationPref = locationPref; }

    public String getMarksheet10() {
        return marksheet10;
    }

    public void setMarksheet10(String marksheet10) {
        this.marksheet10 = marksheet10;
    }

    public String getMarksheet12() {
        return marksheet12;
    }

    public void setMarksheet12(String marksheet12) {
        this.marksheet12 = marksheet12;
    }

    public String getCollegeDoc() {
        return collegeDoc;
    }

    public void setCollegeDoc(String collegeDoc) {
        this.collegeDoc = collegeDoc;
    }

    public String getGovIdFront() {
        return govIdFront;
    }

    public void setGovIdFront(String govIdFront) {
        this.govIdFront = govIdFront;
    }

    public String getGovIdBack() {
        return govIdBack;
    }

    public void setGovIdBack(String govIdBack) {
        this.govIdBack = govIdBack;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    /**
     * Stored as given; nothing here checks the document fields before it is set true.
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isProfileCreated() {
        return profileCreated;
    }

    public void setProfileCreated(boolean profileCreated) {
        this.profileCreated = profileCreated;
    }

    public long getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(long registrationTime) {
        this.registrationTime = registrationTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public long getCompleteProfileTime() {
        return completeProfileTime;
    }

    public void setCompleteProfileTime(long completeProfileTime) {
        this.completeProfileTime = completeProfileTime;
    }

    /**
     * Date and time are stored as two separate longs and never combined in this class.
     */
    public long getScDate() {
        return scDate;
    }

    public void setScDate(long scDate) {
        this.scDate = scDate;
    }

    public long getScTime() {
        return scTime;
    }

    public void setScTime(long scTime) {
        this.scTime = scTime;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Reads the isoCode field directly, not getIsoCode, so the "91" fallback is not applied
        // and an unset code prints as "null" after the plus sign.
        return this.name + " +" + this.isoCode + this.number;
    }
}
