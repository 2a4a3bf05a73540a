package com.syvitia.libs.feedback.ticket;

/**
 * A URL handed to the external browser and when (unix seconds), so repeats can be skipped.
 */
public class OpenBrowserBean {

    private String url;
    private long time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
