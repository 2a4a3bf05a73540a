/*
 * Holds the answer to an upload token request: where the file is placed (bucket, domain and path),
 * whether it already exists, when the answer expires, and the token itself. All fields are public
 * and also reachable through getters and setters. The full-argument constructor fills every field
 * in declaration order, so the argument order must match that list.
 */
package com.cylerix.android.keepdrop.data.net.model;

/**
 * 请求上传文件返回的token
 */
public class ResponseTokenModel {


    /**
     * bucket : "1-0-10000"
     * exist : 0
     * path : "test.png"
     * expire : 1467339123
     */

    public String bucket;
    public String domain;
    /**
     * An integer flag rather than a boolean; the sample above shows 0, and nothing here limits it
     * to 0 or 1.
     */
    public int exist;
    public String path;
    /**
     * A long, so values beyond the int limit of 2147483647 still fit.
     */
    public long expire;
    public String token;

    public ResponseTokenModel() {
    }

    public ResponseTokenModel(String bucket, String domain, int exist, String path, long expire, String token) {
        this.bucket = bucket;
        this.domain = domain;
        this.exist = exist;
        this.path = path;
        this.expire = expire;
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDomain() {
        return domain;
    }

    public int getExist() {
        return exist;
    }

    public String getPath() {
        return path;
    }

    public long getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "ResponseTokenModel{" +
                "bucket='" + bucket + '\'' +
                ", domain='" + domain + '\'' +
                ", exist=" + exist +
                ", path='" + path + '\'' +
                ", expire=" + expire +
                ", token='" + token + '\'' +
                '}';
    }
}
