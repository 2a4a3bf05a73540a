/*
 * Groups ad-related trash entries into one BaseTrash, flattening their files, summing their sizes
 * and passing removals to each entry; the entry list is created on the first add and dropped by
 * cleanAll.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import com.cylerix.android.keepdrop.clean.model.BaseTrash;
import com.cylerix.android.keepdrop.clean.model.TrashFile;

import java.util.ArrayList;
import java.util.List;

public class AdTotalTrash extends BaseTrash {
    private List<BaseAdModel> adList;

    public void addAdTrash(BaseAdModel ad) {
        if (ad == null) {
            return;
        }

        if (adList == null) {
            adList = new ArrayList<>();
        }

        adList.add(ad);
    }

    @Override
    public List<TrashFile> getFileList() {
        // Returns null when there are no entries, but an empty list when entries exist and hold no
        // files.
        if (adList == null || adList.isEmpty()) {
            return null;
        }

        List<TrashFile> fileList = new ArrayList<>();
        for (BaseAdModel ad : adList) {
            if (ad.getFileList() != null) {
                fileList.addAll(ad.getFileList());
            }
        }

        return fileList;
    }

    public List<BaseAdModel> getAdList() {
        return adList;
    }

    @Override
    public void remove(List<String> pathList) {
        if (adList == null || adList.isEmpty() ||
                pathList == null || pathList.isEmpty()) {
            return;
        }

        // Each path goes to every entry, and each entry drops only its first file with that path.
        for (String path : pathList) {
            for (BaseAdModel ad : adList) {
                ad.remove(path);
            }
        }
    }

    @Override
    public void cleanAll() {
        super.cleanAll();

        if (adList != null) {
            adList.clear();
            adList = null;
        }
    }

    @Override
    public long getTotalSize() {
        long total = 0;

        if (adList != null) {
            for (BaseAdModel ad : adList) {
                // Entry totals include amounts added by countTotalSize, so this sum can exceed the
                // files' combined sizes.
                total += ad.getTotalSize();
            }
        }

        return total;
    }
}
