package com.syvitia.libs.feedback.mode;

/**
 * Reply to Feedback.submitFeedback. code 0 is success; -1 is set locally when the request
 * or the parsing failed.
 */
public class FeedbackResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
