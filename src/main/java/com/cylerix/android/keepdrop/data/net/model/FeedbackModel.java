/*
 * Carries one feedback submission: free text, contact details, a list of chosen question strings
 * and an attachment string. The fields are public and also have getters and setters, so callers
 * may use either way; none of them checks for null.
 */
package com.cylerix.android.keepdrop.data.net.model;

import java.util.List;

public class FeedbackModel {

    public String content;
    public String contactInfo;
    public List<String> questions;
    public String attach;

    public FeedbackModel() {
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up here.
     */
    public FeedbackModel(String content, String contactInfo, List<String> questions, String attach) {
        this.content = content;
        this.contactInfo = contactInfo;
        this.questions = questions;
        this.attach = attach;
    }

    public String getContent() {
        return content;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public String getAttach() {
        return attach;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
