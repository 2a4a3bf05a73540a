/*
 * Builds, for one package name, a list of cache entries from the folder paths that mPathMap holds
 * for that package. The class is a lazily created, process-wide singleton. queryAppCachesByPackage
 * gets the raw paths from getCachePath and wraps each one in an AppCacheModel with cache type
 * "Unknown_Cache". Any path that does not exist as given gets the SD card root put in front of it,
 * and repeated paths are dropped. The static package table and the per-instance path map are plain
 * HashMaps with no locking around them.
 */
package com.cylerix.android.keepdrop.clean;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.clean.model.AppCacheModel;
import com.cylerix.android.keepdrop.util.LocalManageUtil;
import com.syvitia.common.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCachePathHelper {
    /**
     * Package names mapped to empty strings, filled once when the class is loaded.
     */
    private static final Map<String, String> sAppMap = new HashMap<>();
    /**
     * Maps a package name to its cache folder paths and is read by getCachePath. A package with no
     * key yields null.
     */
    private Map<String, List<String>> mPathMap = new HashMap<>();

    static {
        sAppMap.put("com.whatsapp", "");
        sAppMap.put("com.twitter.android", "");
        sAppMap.put("com.spotify.music", "");
        sAppMap.put("com.snapchat.android", "");
        sAppMap.put("com.picsart.studio", "");
        sAppMap.put("com.lenovo.anyshare.gps", "");
        sAppMap.put("com.kiloo.subwaysurf", "");
        sAppMap.put("com.instagram.android", "");
        sAppMap.put("com.google.android.videos", "");
        sAppMap.put("com.google.android.play.games", "");
        sAppMap.put("com.google.android.music", "");
        sAppMap.put("com.google.android.apps.translate", "");
        sAppMap.put("com.google.android.apps.tachyon", "");
        sAppMap.put("com.google.android.apps.photos", "");
        sAppMap.put("com.google.android.apps.docs", "");
        sAppMap.put("com.facebook.orca", "");
        sAppMap.put("com.facebook.mlite", "");
        sAppMap.put("com.facebook.lite", "");
        sAppMap.put("com.facebook.katana", "");
        sAppMap.put("com.android.settings", "");
        sAppMap.put("com.android.mms", "");
        sAppMap.put("io.faceapp", "");
        sAppMap.put("com.ubercab", "");
        sAppMap.put("com.snaptube.premium", "");
        sAppMap.put("com.sec.android.gallery3d", "");
        sAppMap.put("com.sec.android.app.voicenote", "");
        sAppMap.put("com.sec.android.app.shealth", "");
        sAppMap.put("com.sec.android.app.sbrowser", "");
        sAppMap.put("com.sec.android.app.popupcalculator", "");
        sAppMap.put("com.samsung.android.voc", "");
        sAppMap.put("com.vkontakte.android", "");
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes sure that happens once, even across threads.
     */
    private static class LazyHolder {
        private static final AppCachePathHelper INSTANCE = new AppCachePathHelper();
    }

    public static AppCachePathHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns a new list on each call. The list is empty when pkg is empty or has no entry in
     * mPathMap. urlMap only serves as a set of resolved paths, so each path appears at most once.
     */
    public List<AppCacheModel> queryAppCachesByPackage(String pkg) {
        String sdRoot = DeviceUtil.getSDCardRootPath();
        LocalManageUtil.getSelectLanguageModel().getUploadLocal();
        List<AppCacheModel> list = new ArrayList<>();
        Map<String, AppCacheModel> urlMap = new HashMap<>();
        for (AppCacheModel item : list) {
            if (!new File(item.getPath()).exists()) {
                item.setPath(sdRoot + item.getPath());
            }
            if (!urlMap.containsKey(item.getPath())) {
                urlMap.put(item.getPath(), null);
            }
        }
        List<String> cachePath = getCachePath(pkg);
        // A null path list ends the query and returns the list, still empty.
        if (cachePath == null) {
            return list;
        }
        for (String path : cachePath) {
            AppCacheModel item = new AppCacheModel();
            item.setPackageName(pkg);
            item.setCacheType("Unknown_Cache");
            item.setPath(path);
            // Relative paths are resolved against the SD card root
            if (!new File(item.getPath()).exists()) {
                // The root is joined to the path with no separator check, whether the path is
                // absolute or not. For example, root "/storage/emulated/0" plus
                // "/Android/data/p/cache" gives "/storage/emulated/0/Android/data/p/cache".
                item.setPath(sdRoot + item.getPath());
            }
            // Duplicates are judged on the path after the root is added. Two raw paths that
            // resolve to the same string yield one item, and the first one kept wins.
            if (!urlMap.containsKey(item.getPath())) {
                urlMap.put(item.getPath(), null);
                list.add(item);
            }
        }
        return list;
    }


    /**
     * An empty or null pkg returns null without reading the map. Otherwise the stored list for
     * pkg, which may be null, is returned as the same reference.
     */
    public List<String> getCachePath(String pkg) {
        if (TextUtils.isEmpty(pkg)) return null;
        List<String> list = mPathMap.get(pkg);
        if (list == null && list != null && !list.isEmpty()) {
            mPathMap.put(pkg, list);
        }
        return list;
    }

}
