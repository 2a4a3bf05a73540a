package com.syvitia.libs.gcs.mode;

/**
 * Where a file goes (domain + "/" + path). exist 1 means the gateway already holds the file;
 * token (with its expiry time in ms) authorises the upload.
 */
public class TokenResponesData {

    private String domain;
    private String path;
    private int exist;
    private long expire;
    private String token;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public long getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }
}
