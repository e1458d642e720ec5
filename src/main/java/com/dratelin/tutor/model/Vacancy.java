/*
 * Holds one tuition vacancy as a flat set of fields with getters and setters, and adds derived
 * views over that state. Numeric codes drive several checks: status answers IsLive, IsBooked,
 * IsStarted and IsCompleted, tuitionMode is read as bit flags, and genderPref as a three-way code.
 * The fee, coordinate and link helpers feed GetTextFormat, which builds a shareable plain-text
 * message from most of the fields. The keyword list is created on first use, and
 * removeImportantData overwrites contact fields in place, so later reads of those fields return
 * the blanked values.
 */
package com.dratelin.tutor.model;

import java.util.ArrayList;
import java.util.Locale;

public class Vacancy {

    /**
     * Zero means no exact fee was set; GetExactFee then falls back to the midpoint of fees1 and
     * fees2.
     */
    private int exactFee;

    /**
     * Stays null until the first addKeyword or SetKeywordList call.
     */
    private ArrayList<String> keywordList;
    private int keywordMatch;

    private String vacancyID;
    private String tcTutorID;
    private String teacherID;
    private String postedBy;
    private String editedBy;
    private int tutorChanged;
    private String name;
    private String number;
    private String wpNumber;

    private String area;
    private String exactLocation;
    /**
     * Both coordinates reach the map link in GetTextFormat only through the six-decimal string
     * helpers.
     */
    private double latitude;
    private double longitude;

    private String classCourse;
    private String subjectTopic;
    private String schoolCollege;
    private String note;
    private String weekDays;
    private String duration;

    private int genderPref;     // 1 for male, 2 for female, 3 for both
    private int tuitionMode;    // bit flags: 1 for home, 2 for online, 4 for tutor's place

    private int noOfDays;
    /**
     * The two ends of the fee range, printed in this order by GetFees and averaged by GetExactFee
     * when no exact fee is stored.
     */
    private int fees1;
    private int fees2;
    private int amountPerWeek;
    private int drateLinCharges;
    private boolean monthFeesType; // false for fees per class, true for fees per month
    private String referredBy;
    private long postTime;

    private String state;
    private int status;         // 1 for live, 2 for booked, 3 for started, 5 for completed
    /**
     * Read through getIsoCode, which substitutes "91" when this is null or empty.
     */
    private String isoCode;
    private int recoveredFees;

    private boolean postedByParent;
    private boolean urgent;
    private boolean excludeFromStat;
    private boolean featured;
    private String adminNote;
    private String parentName;

    private boolean tutorConfirmed;
    private int applied;
    private long editTime;
    private long bookedTime;
    private long cancelledTime;
    private long completedTime;
    private long startedTime;

    private String syllabusLink;

    private int minAppVersion;
    private long goLiveAfter;

    public String getTcTutorID() {
        return tcTutorID;
    }

    public void setTcTutorID(String tcTutorID) {
        this.tcTutorID = tcTutorID;
    }

    public int getMinAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(int minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    /**
     * Each contact field becomes a single space rather than null, so callers that concatenate or
     * read these fields afterwards still get a non-null string; the change is not reversible from
     * this object.
     */
    public void removeImportantData() {
        this.name=" ";
        this.number=" ";
        this.wpNumber=" ";
        this.referredBy=" ";
    }
    public ArrayList<String> GetKeywordList() {
        return keywordList;
    }

    /**
     * Stores the caller's list itself, so later adds or clears through this object also change
     * that list, and the reverse.
     */
    public void SetKeywordList(ArrayList<String> keywordList) {
        this.keywordList = keywordList;
    }

    /**
     * Empties the list but keeps the same list object; a list that was never created stays null.
     */
    public void clearKeywordList(){
        if(this.keywordList != null)
            this.keywordList.clear();
    }

    /**
     * Creates the list lazily, so a vacancy with no keywords costs no list until the first add.
     * Duplicates are kept.
     */
    public void addKeyword(String keyword){
        if(this.keywordList == null)
            this.keywordList = new ArrayList<>();
        this.keywordList.add(keyword);
    }

    public int GetKeywordMatch() {
        return keywordMatch;
    }

    public void SetKeywordMatch(int keywordMatch) {
        this.keywordMatch = keywordMatch;
    }

    public String GetLatitudeS(){
        // Six decimal places, for example 12.9716 becomes "12.971600". Locale.US keeps the decimal
        // point whatever the device's locale, so the map link's pair stays readable.
        return String.format(Locale.US, "%.6f", latitude);
    }

    /**
     * Formatted the same way as the latitude so both halves of the coordinate pair share precision
     * and decimal separator.
     */
    public String GetLongitudeS(){
        return String.format(Locale.US, "%.6f", longitude);
    }

    /**
     * Null and an empty string are treated the same, so callers need only this one check before
     * showing a syllabus link.
     */
    public boolean IsSyllabusEmpty(){
        return (this.syllabusLink==null || this.syllabusLink.isEmpty());
    }

    public String getSyllabusLink() {
        return syllabusLink;
    }

    public void setSyllabusLink(String syllabusLink) {
        this.syllabusLink = syllabusLink;
    }

    /**
     * Builds a deep link by appending the vacancy ID as is to the inner path; the package and flag
     * parameters after it are fixed.
     */
    public String GetVacancyLink(){
        return "https://tutorapp.example/vacancy/?link=https://tutorapp.example/vacancy/" + this.getVacancyID() + "&apn=com.dratelin.tutor&efr=1";
    }
    public String getIsoCode() {
        // Falls back to "91" for null or empty, so callers never get an empty code from this
        // getter.
        if(isoCode == null || isoCode.isEmpty()){
            return "91";
        }
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    /**
     * Uses integer division, so the midpoint truncates: fees 300 and 500 give 400, while 300 and
     * 401 give 350. A stored non-zero exact fee wins over the range.
     */
    public int GetExactFee() {
        return exactFee==0? ((this.fees1+this.fees2)/2) : exactFee ;
    }
    /**
     * Returns the raw stored value, 0 when never set, unlike GetExactFee, which derives a
     * midpoint.
     */
    public int getExactFee() {
        return exactFee;
    }

    public void setExactFee(int exactFee) {
        this.exactFee = exactFee;
    }





    public boolean IsCompleted(){
        return (status == 5);
    }



    public String getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(String teacherID) {
        this.teacherID = teacherID;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    public int getTutorChanged() {
        return tutorChanged;
    }

    public void setTutorChanged(int tutorChanged) {
        this.tutorChanged = tutorChanged;
    }

    public boolean isUrgent() {
        return urgent;
    }
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }
    public boolean isFeatured() {
        return featured;
    }
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Each status check compares against a single code, so at most one of the four status checks
     * is true, and none is for a code other than 1, 2, 3 or 5.
     */
    public boolean IsLive() {
        return (status == 1);
    }
    public boolean IsBooked() {
        return (status == 2);
    }
    public boolean IsStarted() {
        return (status == 3);
    }

    /**
     * Equal ends print as one amount, "300"; otherwise both ends joined by a dash, "300-500", with
     * no reordering.
     */
    public String GetFees(){
        if (this.fees1 == this.fees2)
            return String.valueOf(this.fees1);
        else
            return this.fees1 + "-" + this.fees2;
    }

    /**
     * Each check tests one bit independently, so mode 3 is both home and online, and mode 5 is
     * home and tutor's place.
     */
    public boolean IsHomeTutor(){
        return ((tuitionMode&1)!=0);
    }
    public boolean IsOnlineTutor(){
        return ((tuitionMode&2)!=0);
    }
    public boolean IsTutorPlace(){
        return ((tuitionMode&4)!=0);
    }
    /**
     * Code 3 makes both preference checks true; any other value, such as 0, makes both false.
     */
    public boolean IsMalePref(){
        return (genderPref == 1 || genderPref == 3);
    }
    public boolean IsFemalePref(){
        return (genderPref == 2 || genderPref == 3);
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
    public String getExactLocation() {
        return exactLocation;
    }
    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }
    public String getClassCourse() {
        return classCourse;
    }
    public void setClassCourse(String classCourse) {
        this.classCourse = classCourse;
    }
    public String getSubjectTopic() {
        return subjectTopic;
    }
    public void setSubjectTopic(String subjectTopic) {
        this.subjectTopic = subjectTopic;
    }
    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getSchoolCollege() {
        return schoolCollege;
    }
    public void setSchoolCollege(String schoolCollege) {
        this.schoolCollege = schoolCollege;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getVacancyID() {
        return vacancyID;
    }
    public void setVacancyID(String vacancyID) {
        this.vacancyID = vacancyID;
    }

    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public String getWpNumber() {
        return wpNumber;
    }
    public void setWpNumber(String wpNumber) {
        this.wpNumber = wpNumber;
    }

    public int getGenderPref() {
        return genderPref;
    }
    public void setGenderPref(int genderPref) {
        this.genderPref = genderPref;
    }

    public String getWeekDays() {
        return weekDays;
    }
    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getFees1() {
        return fees1;
    }
    public void setFees1(int fees1) {
        this.fees1 = fees1;
    }
    public int getFees2() {
        return fees2;
    }
    public void setFees2(int fees2) {
        this.fees2 = fees2;
    }
    public int getNoOfDays() {
        return noOfDays;
    }
    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public int GetApplied() {
        return applied;
    }
    public void SetApplied(int applied) {
        this.applied = applied;
    }

    public int getTuitionMode() {
        return tuitionMode;
    }
    public void setTuitionMode(int tuitionMode) {
        this.tuitionMode = tuitionMode;
    }

    public long getPostTime() {
        return postTime;
    }
    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }
    public long getEditTime() {
        return editTime;
    }
    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }
    public long getBookedTime() {
        return bookedTime;
    }
    public void setBookedTime(long bookedTime) {
        this.bookedTime = bookedTime;
    }
    public long getStartedTime() {
        return startedTime;
    }
    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }
    public long getCancelledTime() {
        return cancelledTime;
    }
    public void setCancelledTime(long cancelledTime) {
        this.cancelledTime = cancelledTime;
    }
    public long getCompletedTime() {
        return completedTime;
    }
    public void setCompletedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long getGoLiveAfter() {
        return goLiveAfter;
    }
    public void setGoLiveAfter(long goLiveAfter) {
        this.goLiveAfter = goLiveAfter;
    }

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

    public boolean isTutorConfirmed() {
        return tutorConfirmed;
    }
    public void setTutorConfirmed(boolean tutorConfirmed) {
        this.tutorConfirmed = tutorConfirmed;
    }


    public boolean isMonthFeesType() {
        return monthFeesType;
    }
    public void setMonthFeesType(boolean monthFeesType) {
        this.monthFeesType = monthFeesType;
    }

    public String getAdminNote() {
        return adminNote;
    }
    public void setAdminNote(String adminNote) {
        this.adminNote = adminNote;
    }

    public String getParentName() {
        return parentName;
    }
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getReferredBy() {
        return referredBy;
    }
    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }
    public int getRecoveredFees() {
        return recoveredFees;
    }
    public void setRecoveredFees(int recoveredFees) {
        this.recoveredFees = recoveredFees;
    }

    public int getAmountPerWeek() {
        return amountPerWeek;
    }

    public void setAmountPerWeek(int amountPerWeek) {
        this.amountPerWeek = amountPerWeek;
    }

    public int getDrateLinCharges() {
        return drateLinCharges;
    }

    public void setDrateLinCharges(int drateLinCharges) {
        this.drateLinCharges = drateLinCharges;
    }

    public boolean isPostedByParent() {
        return postedByParent;
    }

    public void setPostedByParent(boolean postedByParent) {
        this.postedByParent = postedByParent;
    }

    public boolean isExcludeFromStat() {
        return excludeFromStat;
    }

    public void setExcludeFromStat(boolean excludeFromStat) {
        this.excludeFromStat = excludeFromStat;
    }

    @Override
    public String toString(){
        // Fields are joined with single spaces; a null field appears as the word "null".
        return name+" "+exactLocation+" "+classCourse+" "+subjectTopic+" "
                +area+" "+schoolCollege+" "+note+" "+state;
    }

    /**
     * Assembles the message top to bottom: header lines, a one-line headline from urgency, gender
     * and mode, then class details, availability, note, apply link and, for home tuition, a map
     * link. It calls GetFees, GetVacancyLink and the coordinate helpers, so their formats show up
     * directly in the text.
     */
    public String GetTextFormat(){
        String text = "New Tuition Requirement Alert - Check out the Latest Opportunity on TutorHub\n\n" +
                "Please download the app before applying, https://tutorapp.example/tutorapp\n\n";
        if(this.isUrgent()){
            text += "Urgent ";
        }
        // For code 3 or any other value no gender word is added, so the headline goes straight to
        // the tutor type.
        if(this.getGenderPref() == 1){
            text += "Male";
        }
        else if(this.getGenderPref() == 2){
            text += "Female";
        }
        // The combined case is tested first so mode 3 is not caught by the home-only branch; every
        // mode without the home bit falls to the online wording.
        if(this.IsHomeTutor() && this.IsOnlineTutor()){
            text += " Home/Online Tutor";
        }
        else if(this.IsHomeTutor()){
            text += " Home Tutor";
        }
        else {
            text += " Online Tutor";
        }
        text += " required";
        // Stays empty unless the home bit is set; the same value is reused below as the label of
        // the map link.
        String compact = "";
        if(this.IsHomeTutor()){
            String location = this.getExactLocation();
            // Keeps only the text before the first colon, so "Sector 5: near park" becomes "Sector
            // 5" before the area is appended.
            if(location.contains(":")){
                location = location.substring(0, location.indexOf(":"));
            }
            compact = location + ", "+this.getArea();
            text += " in " + compact;
        }

        // Values are concatenated directly, so a null field prints as "null"; the fee unit reads
        // Month or Class from monthFeesType.
        text += "\nClass: " + this.getClassCourse() +
                "\nSchool: " + this.getSchoolCollege() +
                "\nSubject: " + this.getSubjectTopic() +
                "\n" + this.getNoOfDays() + " days in a week"+
                "\nFees: " + this.GetFees() + "/" + (this.isMonthFeesType()? "Month" : "Class") +
                "\nClass duration: " + this.getDuration();

        // weekDays is scanned for the digits 1 to 7, with 1 as Sunday; contains ignores order and
        // separators, so "1357" yields "Sun, Tue, Thu, Sat" and "7,1" yields "Sun, Sat".
        if(this.getWeekDays() != null)
        {text += "\nAvailability: ";
            String days = this.getWeekDays();
            if(days.contains("1"))
                text+="Sun, ";
            if(days.contains("2"))
                text+="Mon, ";
            if(days.contains("3"))
                text+="Tue, ";
            if(days.contains("4"))
                text+="Wed, ";
            if(days.contains("5"))
                text+="Thu, ";
            if(days.contains("6"))
                text+="Fri, ";
            if(days.contains("7"))
                text+="Sat";
        }

        text +="\nNote: " + this.getNote();
        text += "\n\nApply Link: " + this.GetVacancyLink();
        // Same condition that filled compact, so the label here is the location and area; only
        // spaces are replaced with %20, other characters pass as they are.
        if(IsHomeTutor()){
            text += "\n\nLocation link: http://maps.google.com/maps?q=loc:"+
                    this.GetLatitudeS()+","+this.GetLongitudeS()+
                    "("+compact.replaceAll(" ", "%20")+")";
        }
        return text;
    }
}
