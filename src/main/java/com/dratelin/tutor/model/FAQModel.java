/*
 * Holds one FAQ entry: its question, answer, author ID, database key and post time, plus a keyword
 * list and a match count that other code can fill in and read back while searching. The two
 * keyword members depend on each other only in that clearing works on whatever list addKeyword has
 * built.
 */
package com.dratelin.tutor.model;

import java.util.ArrayList;

/**
 * FAQ entry whose postTime is kept in seconds. faqID is the entry's database key. The keyword list
 * is created on first addKeyword, so it may be null before that.
 */
public class FAQModel {

    private String question, answer, userID, faqID;
    private long postTime;
    /**
     * Stored as given and never derived from keywordList here, so it can disagree with the list's
     * size unless the caller keeps the two in step.
     */
    private int keywordMatch;
    private ArrayList<String> keywordList;

    public ArrayList<String> GetKeywordList() {
        // Returns the field itself, not a copy, so a caller's changes to the list change this
        // entry; null until the first addKeyword.
        return keywordList;
    }

    public void clearKeywordList()
    {
        // Without this check, clearing an entry that never had a keyword would throw, since the
        // list is only built on demand.
        if (this.keywordList != null)
        {
            this.keywordList.clear();
        }
    }

    public void addKeyword (String keyword)
    {
        if (this.keywordList == null)
        {
            // The list accepts duplicates and null, so adding "maths" twice leaves two entries.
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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFaqID() {
        return faqID;
    }

    public void setFaqID(String faqID) {
        this.faqID = faqID;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    @Override
    public String toString() {
        // A null answer adds nothing, so ("How to pay?", null) gives "How to pay?"; a null
        // question is printed as the text "null".
        return this.question + (this.answer != null ? " " + this.answer : "");
    }
}
