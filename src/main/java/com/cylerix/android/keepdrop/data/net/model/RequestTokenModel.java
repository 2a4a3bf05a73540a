/*
 * Holds the fields of a token request for one file: a name, a fileKey and an applyToken integer.
 * They can be set through the constructor or the setters, and applyToken has no range check.
 */
package com.cylerix.android.keepdrop.data.net.model;

public class RequestTokenModel {

    /**
     * name : "test.jpg"
     * fileKey : key
     * applyToken : 1
     */

    public String name;
    public String fileKey;
    public int applyToken;

    public RequestTokenModel() {
    }

    public RequestTokenModel(String name, String fileKey, int applyToken) {
        this.name = name;
        this.fileKey = fileKey;
        this.applyToken = applyToken;
    }

    public String getName() {
        return name;
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getApplyToken() {
        return applyToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setApplyToken(int applyToken) {
        this.applyToken = applyToken;
    }

    @Override
    public String toString() {
        // Debug text only; e.g. new RequestTokenModel("a.jpg", "k", 1) prints
        // RequestTokenModel{name='a.jpg', fileKey='k', applyToken='1'}.
        return "RequestTokenModel{" +
                "name='" + name + '\'' +
                ", fileKey='" + fileKey + '\'' +
                ", applyToken='" + applyToken + '\'' +
                '}';
    }
}
