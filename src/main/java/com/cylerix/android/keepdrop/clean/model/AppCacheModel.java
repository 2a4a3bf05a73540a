/*
 * Plain record linking a package name to one cache location, with its cache type key and display
 * name. The fields are filled either all at once by the five-argument constructor or one by one
 * through the setters, and toCacheString turns them into one line of text.
 */
package com.cylerix.android.keepdrop.clean.model;

public class AppCacheModel {


    private Long id;
    private String packageName;
    private String cacheType;
    private String cacheTypeName;
    private String path;


    /**
     * The id is a boxed Long, so it may be null, for example for a record that has no stored id
     * yet.
     */
    public AppCacheModel(Long id, String packageName,
                         String cacheType, String cacheTypeName, String path) {
        this.id = id;
        this.packageName = packageName;
        this.cacheType = cacheType;
        this.cacheTypeName = cacheTypeName;
        this.path = path;
    }

    public AppCacheModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    /**
     * Joins the four text fields with " : " and leaves out id; package a, type b, name c and path
     * /x give "a : b : c : /x", and a null field prints as null.
     */
    public String toCacheString() {
        return packageName + " : " + cacheType + " : " + cacheTypeName + " : " + path;
    }

    public String getCacheTypeName() {
        return cacheTypeName;
    }

    public void setCacheTypeName(String cacheTypeName) {
        this.cacheTypeName = cacheTypeName;
    }
}
