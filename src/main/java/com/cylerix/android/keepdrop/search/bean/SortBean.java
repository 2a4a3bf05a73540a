/*
 * Plain mutable pair of an int id and a long modifyTime, read and written only through its getters
 * and setters; both start at zero.
 */
package com.cylerix.android.keepdrop.search.bean;

/**
 * A group's index together with the time it is sorted by.
 */
public class SortBean {
    private int id;
    private long modifyTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public String toString() {
        // Renders as SortBean{id=3, modifyTime=0}, for example.
        return "SortBean{" +
                "id=" + id +
                ", modifyTime=" + modifyTime +
                '}';
    }
}
