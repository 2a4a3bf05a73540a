/*
 * Gathers scan results for ad trash, uninstall residue, app cache, useless APKs and DCIM
 * thumbnails, plus a RAM figure, into one object. Any group field may be null, and every method
 * skips null groups. The totals add up group sizes, remove hands the selected paths to each group,
 * getTrashList flattens their file paths into one list, and cleanAll deletes each group's files
 * and then drops that group.
 */
package com.cylerix.android.keepdrop.clean.model;

import com.cylerix.android.keepdrop.clean.trash.model.AdTotalTrash;
import com.cylerix.android.keepdrop.clean.trash.model.AppCache;
import com.cylerix.android.keepdrop.clean.trash.model.DCIMThumbnails;
import com.cylerix.android.keepdrop.clean.trash.model.UninstallResidual;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾大集合呀
 */

public class GlobalTrash {

    public AdTotalTrash adTotalTrash;
    public UninstallResidual uninstallResidual;
    public AppCache appCache;
    public UselessApk uselessApk;
    /**
     * The only part that is not a file group: getTotalSize counts it, getTotalSizeExcludeRam and
     * cleanAll ignore it, and remove zeroes it only when isRam is true.
     */
    public long ramSize;
    public DCIMThumbnails dcimThumbnails;

    /**
     * Adds each non-null group's size plus ramSize; with ad 100, cache 200, no other groups and
     * ramSize 50, the result is 350.
     */
    public long getTotalSize() {
        long total = 0;

        if (adTotalTrash != null) {
            total += adTotalTrash.getTotalSize();
        }

        if(appCache != null) {
            total += appCache.getTotalSize();
        }

        if (uninstallResidual != null) {
            total += uninstallResidual.getTotalSize();
        }

        if(uselessApk != null) {
            total += uselessApk.getTotalSize();
        }

        total += ramSize;

        if(dcimThumbnails != null) {
            total += dcimThumbnails.getTotalSize();
        }

        return total;
    }

    /**
     * Same sum as getTotalSize without ramSize; the same example gives 300.
     */
    public long getTotalSizeExcludeRam() {
        long total = 0;

        if (adTotalTrash != null) {
            total += adTotalTrash.getTotalSize();
        }

        if(appCache != null) {
            total += appCache.getTotalSize();
        }

        if (uninstallResidual != null) {
            total += uninstallResidual.getTotalSize();
        }

        if(uselessApk != null) {
            total += uselessApk.getTotalSize();
        }

        if(dcimThumbnails != null) {
            total += dcimThumbnails.getTotalSize();
        }

        return total;
    }

    /**
     * 删除已选的文件
     *
     * @param paths     已选路径

     */
    public void remove(List<String> paths, boolean isRam) {
        // Hands the same path list to every group, and each group drops its own matching entries;
        // RAM is handled separately through the flag.
        remove(adTotalTrash, paths);
        remove(uninstallResidual, paths);
        remove(appCache, paths);
        remove(uselessApk, paths);
        remove(dcimThumbnails, paths);
        if (isRam) {
            ramSize = 0;
        }
    }

    /**
     * Null-safe helper, so groups that were never scanned or were already cleaned are passed over.
     */
    private void remove(BaseTrash trash, List<String> paths) {
        if (trash != null) {
            trash.remove(paths);
        }
    }

    /**
     * Collects paths in a fixed order (ad, residue, cache, APK, thumbnails) and includes nothing
     * for RAM.
     */
    public ArrayList<String> getTrashList() {
        ArrayList<String> list = new ArrayList<>();
        getTrashList(adTotalTrash, list);
        getTrashList(uninstallResidual, list);
        getTrashList(appCache, list);
        getTrashList(uselessApk, list);
        getTrashList(dcimThumbnails, list);
        return list;
    }

    private void getTrashList(BaseTrash trash, List<String> list) {
        if (trash == null) {
            return;
        }
        List<TrashFile> files = trash.getFileList();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (TrashFile file : files) {
            // Adds paths unfiltered, so a null or empty path in a group also appears in the
            // result.
            list.add(file.path);
        }
    }

    /**
     * Reads each group's size before deleting its files, then sets the field to null so later
     * totals and calls skip it. The result is the sum of those sizes: ad 100 and cache 200 return
     * 300 whether or not every delete succeeded. ramSize is neither added nor reset here.
     */
    public long cleanAll() {
        long total = 0;
        if (adTotalTrash != null) {
            total += adTotalTrash.getTotalSize();
            adTotalTrash.cleanAll();
            adTotalTrash = null;
        }
        if (uninstallResidual != null) {
            total += uninstallResidual.getTotalSize();
            uninstallResidual.cleanAll();
            uninstallResidual = null;
        }
        if(appCache != null) {
            total += appCache.getTotalSize();
            appCache.cleanAll();
            appCache = null;
        }
        if(uselessApk != null) {
            total += uselessApk.getTotalSize();
            uselessApk.cleanAll();
            uselessApk = null;
        }
        if(dcimThumbnails != null) {
            total += dcimThumbnails.getTotalSize();
            dcimThumbnails.cleanAll();
            dcimThumbnails = null;
        }
        return total;
    }
}
