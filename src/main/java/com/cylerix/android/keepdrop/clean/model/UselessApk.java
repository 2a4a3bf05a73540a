/*
 * Holds a list of APK entries together with a running total of their sizes. The total is rebuilt
 * or adjusted on each set, add, remove, clean and cleanAll, so getTotalSize needs no loop.
 * getFileList exposes the entries as TrashFile path and size pairs, and the whitelist map is only
 * stored and returned.
 */
package com.cylerix.android.keepdrop.clean.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UselessApk extends BaseTrash {
    private List<ApkInfo> apkList;
    /**
     * Sum of getSize() over apkList as kept by this class's methods; items added straight to the
     * list returned by getApkList are not counted.
     */
    private long totalSize;
    private Map<String, TrashWhiteListInfo> whiteListMap;

    public List<ApkInfo> getApkList() {
        if (apkList == null)
            apkList = new ArrayList<>();
        return apkList;
    }

    /**
     * 设置列表数据，带计算功能
     */
    public void setApkList(List<ApkInfo> mList) {
        this.apkList = mList;
        // The total is rebuilt from zero, so sizes 10 and 25 give 35, and a null list leaves it at
        // 0.
        this.totalSize = 0;
        if (this.apkList != null) {
            for (ApkInfo c : this.apkList) {
                totalSize += c.getSize();
            }
        }
    }

    public void add(ApkInfo c) {
        if (this.apkList == null)
            this.apkList = new ArrayList<>();
        this.apkList.add(c);
        totalSize += c.getSize();
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public List<TrashFile> getFileList() {
        // Returns null rather than an empty list when there are no APKs.
        if (this.apkList == null || this.apkList.isEmpty())
            return null;

        List<TrashFile> mList = new ArrayList<>();
        for (ApkInfo c : this.apkList) {
            TrashFile tf = new TrashFile();
            tf.path = c.getPath();
            tf.size = c.getSize();
            mList.add(tf);
        }
        return mList;
    }

    @Override
    public void remove(List<String> ids) {
        if (this.apkList == null || this.apkList.isEmpty() || ids == null || ids.isEmpty())
            return;

        // Matching is by path, so every entry with that path is dropped and its size subtracted;
        // an id with no match changes nothing.
        for (String s : ids) {
            for (Iterator<ApkInfo> iterator = this.apkList.iterator(); iterator.hasNext(); ) {
                ApkInfo c = iterator.next();
                if (TextUtils.equals(s, c.getPath())) {
                    this.totalSize -= c.getSize();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();
        if (this.apkList != null) {
            this.apkList.clear();
            this.apkList = null;
        }
        this.totalSize = 0;
    }

    /**
     * Unlike remove, this also deletes each matched file from storage; an empty path or a null
     * list does nothing.
     */
    public void clean(String path) {
        if (!TextUtils.isEmpty(path) && this.apkList != null) {
            for (Iterator<ApkInfo> iterator = this.apkList.iterator(); iterator.hasNext(); ) {
                ApkInfo c = iterator.next();
                if (TextUtils.equals(path, c.getPath())) {
                    cleanApk(c);
                    iterator.remove();
                }
            }
        }
    }

    private void cleanApk(ApkInfo c) {
        totalSize -= c.getSize();
        new File(c.getPath()).delete();
    }

    public Map<String, TrashWhiteListInfo> getWhiteListMap() {
        return whiteListMap;
    }

    public void setWhiteListMap(Map<String, TrashWhiteListInfo> whiteListMap) {
        this.whiteListMap = whiteListMap;
    }
}
