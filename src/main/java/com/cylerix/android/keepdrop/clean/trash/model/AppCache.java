/*
 * Collects per-app cache trash, pairing each AppInfo with a size and, optionally, the files found
 * for it. Entries come from add, which sums the given files, or from addSysCache, which takes the
 * app's reported cache size and has no files. remove keeps the file lists, each AppInfo's cache
 * path list and its cache size in step. cleanAll drops the list entirely.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.model.AppInfo;
import com.cylerix.android.keepdrop.clean.model.BaseTrash;
import com.cylerix.android.keepdrop.clean.model.TrashFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCache extends BaseTrash {
    private List<TmpAppInfo> appList;

    public AppCache() {
        appList = new ArrayList<>();
    }

    /**
     * Returns a fresh list, empty when there are no entries, holding the same AppInfo objects in
     * insertion order.
     */
    public List<AppInfo> getCacheApps() {
        if (appList == null || appList.isEmpty()) {
            return new ArrayList<>();
        }

        List<AppInfo> resultList = new ArrayList<>();
        for (TmpAppInfo info : appList) {
            resultList.add(info.appInfo);
        }

        return resultList;
    }

    public void add(AppInfo appInfo, List<TrashFile> list) {
        if (appInfo == null || list == null || list.isEmpty()) {
            return;
        }

        // The size is the sum of the given files, e.g. sizes 100 and 250 give 350.
        long total = 0;
        for (TrashFile file : list) {
            total += file.size;
        }

        TmpAppInfo tmpAppInfo = new TmpAppInfo();
        tmpAppInfo.appInfo = appInfo;
        tmpAppInfo.size = total;
        tmpAppInfo.fileList = list;

        appList.add(tmpAppInfo);
    }

    /**
     * These entries keep a null file list, so getFileList skips them and remove changes only their
     * AppInfo's cache path list.
     */
    public void addSysCache(AppInfo appInfo) {
        TmpAppInfo tmpAppInfo = new TmpAppInfo();
        tmpAppInfo.appInfo = appInfo;
        tmpAppInfo.size = appInfo.getCacheSize();

        appList.add(tmpAppInfo);
    }

    @Override
    public List<TrashFile> getFileList() {
        if (appList == null || appList.isEmpty()) {
            return null;
        }

        List<TrashFile> resultList = new ArrayList<>();
        for (TmpAppInfo app : appList) {
            if (app.fileList == null) {
                continue;
            }

            resultList.addAll(app.fileList);
        }

        return resultList;
    }

    @Override
    public void remove(List<String> pathList) {
        if (appList == null || appList.isEmpty() ||
                pathList == null || pathList.isEmpty()) {
            return;
        }

        for (String path : pathList) {
            for (TmpAppInfo app : appList) {
                // The path is first taken out of the app's own cache path list, even for entries
                // that have no files.
                remove(path, app.appInfo.getCachePathList());

                if (app.fileList == null) {
                    continue;
                }

                for (Iterator<TrashFile> iterator = app.fileList.iterator(); iterator.hasNext(); ) {
                    TrashFile file = iterator.next();
                    // Only the first matching file per app is removed; its size is subtracted and
                    // written back, e.g. 350 minus 100 sets the AppInfo cache size to 250.
                    if (TextUtils.equals(path, file.path)) {
                        app.size -= file.size;
                        app.appInfo.setCacheSize(app.size);
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    private void remove(String path, List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            return;
        }

        for (Iterator<String> iterator = pathList.iterator(); iterator.hasNext(); ) {
            String pathString = iterator.next();
            if (TextUtils.equals(path, pathString)) {
                iterator.remove();
                return;
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();

        if (appList != null) {
            appList.clear();
            appList = null;
        }
    }

    @Override
    public long getTotalSize() {
        long result = 0;

        if (appList != null) {
            for (TmpAppInfo info : appList) {
                result += info.size;
            }
        }

        return result;
    }

    /**
     * Per-app record; size is kept here and is pushed to the AppInfo only when a file is removed.
     */
    private class TmpAppInfo {
        AppInfo appInfo;
        long size;
        List<TrashFile> fileList;
    }
}
