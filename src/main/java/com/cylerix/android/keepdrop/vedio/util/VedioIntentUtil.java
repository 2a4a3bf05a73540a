/*
 * Keeps lists of objects and Bundles in a process-wide singleton so one screen can leave data for
 * another to collect, keyed by a category string. A put replaces any earlier pair under the same
 * key. Each getter removes its own entry as it reads, so every value can be taken once, and the
 * list and the bundle are removed separately. A null category is ignored on put and gives null on
 * get.
 */
package com.cylerix.android.keepdrop.vedio.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public class VedioIntentUtil {

    private final HashMap<String, List<Object>> saveMap = new HashMap<>();

    private final HashMap<String, Bundle> bundleMap = new HashMap<>();

    private static volatile VedioIntentUtil instance;

    /**
     * Double-checked locking: volatile publishes a fully built instance, and the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static VedioIntentUtil instance() {
        if (null == instance) {
            synchronized (VedioIntentUtil.class) {
                if (null == instance) {
                    instance = new VedioIntentUtil();
                }
            }
        }
        return instance;
    }

    private VedioIntentUtil() {

    }

    public void putCategory(String category, List<Object> datas, Bundle bundle) {
        if (null != category) {
            saveMap.put(category, datas);
            bundleMap.put(category, bundle);
        }
    }

    public List<Object> getCategoryVideos(String category) {
        if (null != category) return saveMap.remove(category);

        return null;
    }

    public Bundle getCategoryBundle(String category) {
        if (null != category) return bundleMap.remove(category);

        return null;
    }

    public void clearCategories() {
        saveMap.clear();
        bundleMap.clear();
    }

    public static final int AD_INDEX_IN_TAB = 0;
    public static final int AD_INDEX_DETAIL = 1;
    public static final int AD_INDEX_VIEW_PAGER = 0;
    public static final String EXTRA_VIDEO_ITEM = "video_item";
    public static final String ACTION_REMOVE_VIDEO_ITEM = "remove_video_item";
}
