/*
 * Finds cleanable items on shared storage and deletes files or folders by path. It looks for APK
 * archives, files over 10 MiB, log files, folders named "ad", the DCIM thumbnails folder, per-app
 * external and system caches, and top-level folders left by uninstalled packages. Most scanners
 * either query the MediaStore files table of external storage or walk the file tree recursively,
 * then wrap what they find in model objects. Many loops post a TrashSizeCommand on RxBus for each
 * size found, so a listener can keep a running total while the scan is still going. The
 * system-cache scan uses StorageStatsManager on Android O and above and a reflective
 * PackageManager callback below that. Two static package lists and a stored day string let repeat
 * scans on the same day skip apps already counted.
 */
package com.cylerix.android.keepdrop.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.clean.AppCachePathHelper;
import com.cylerix.android.keepdrop.clean.RxBus;
import com.cylerix.android.keepdrop.clean.TrashSizeCommand;
import com.cylerix.android.keepdrop.clean.app.ApkTrash;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.file.model.LargeFileBean;
import com.cylerix.android.keepdrop.clean.model.AdTrash;
import com.cylerix.android.keepdrop.clean.model.AppCacheModel;
import com.cylerix.android.keepdrop.clean.model.AppInfo;
import com.cylerix.android.keepdrop.clean.model.LargeFiles;
import com.cylerix.android.keepdrop.clean.model.LogTrashModel;
import com.cylerix.android.keepdrop.clean.model.SystemCache;
import com.cylerix.android.keepdrop.clean.model.TrashFile;
import com.cylerix.android.keepdrop.clean.model.UselessApk;
import com.cylerix.android.keepdrop.clean.trash.ScanningCommand;
import com.cylerix.android.keepdrop.clean.trash.model.AdTotalTrash;
import com.cylerix.android.keepdrop.clean.trash.model.AppCache;
import com.cylerix.android.keepdrop.clean.trash.model.DCIMThumbnails;
import com.cylerix.android.keepdrop.clean.trash.model.UninstallResidual;
import com.cylerix.android.keepdrop.constant.Constants;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.util.permission.PermissionsHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Only static members; the state in largeFiles, toDayCleanedAppList, useSysCacheList, obj and
 * getPackageSizeInfoCount is shared by every caller in the process.
 */
public class CleanUtils {

    public static final String TAG = "CleanUtils";
    /**
     * Scale applied to each external cache folder size in getAppExternalCache; a folder measured
     * at 10,000 bytes is reported as (long) (10000 * 1.2) = 12,000.
     */
    public static final float ZOOM_VALUE = 1.2F;
    /**
     * Read-then-write on the stored total, starting from 0 when nothing is stored; with 500 stored
     * and endSize 200 the stored value becomes 700.
     */
    public static void setTotalGarbageCleaningSize(long endSize) {
        long lastSize = SPHelper.getInstance().getLong("total_clean_trash_size", 0);
        SPHelper.getInstance().setLong("total_clean_trash_size", endSize + lastSize);
    }

    /**
     * Gets the APK list from getAllApks using the application context, sorts it newest first and
     * sums the file sizes into the returned ApkTrash.
     */
    public static ApkTrash scanApkTrash(boolean isFromTrashList) {
        ApkTrash apkTrash = new ApkTrash();
        long startTime = System.currentTimeMillis();
        //检测全局
        List<ApkInfo> fileList = getAllApks(ShareApplication.Companion.getApplication(), isFromTrashList).getApkList();
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "newTime - oldTime is:" + (endTime - startTime));
        Log.i(TAG, "fileList size is:" + fileList.size());
        for (ApkInfo apkInfo : fileList) {
            Log.i(TAG, "info is:" + apkInfo.toString());
        }
        apkTrash.setFileList(fileList);
        if (fileList != null && !fileList.isEmpty()) {
            // Long.compare with o2 first gives descending order, so a file modified at 2000 ms
            // sorts ahead of one at 1000 ms; entries built from MediaStore rows by the
            // three-argument parseApkFile get no last-modified time set.
            Collections.sort(fileList, new Comparator<ApkInfo>() {
                @Override
                public int compare(ApkInfo o1, ApkInfo o2) {
                    return Long.compare(o2.getLastModified(), o1.getLastModified());
                }
            });
            // Total of all entry sizes; with an empty list this block is skipped and no size is
            // set on the ApkTrash.
            long apkSize = 0;
            for (ApkInfo info : fileList) {
                apkSize += info.getSize();
            }
            apkTrash.setSize(apkSize);
        }
        return apkTrash;
    }

    /**
     * get all apk file 获取所有的Apk文件
     */
    public static UselessApk getAllApks(Context context, boolean isFromTrashList) {
        long startTime;

        // Results come from two sources into one UselessApk: MediaStore rows whose path ends in
        // ".apk", newest added first, and then a walk of EXTERNAL_SYSTEM_TRASH_PATH; both only add
        // entries that the list does not already contain.
        String[] projection = DOC_PROJECTION;
        Uri allFiles = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();

        UselessApk uselessApk = null;

        // The query can return null; in that case an empty UselessApk is created and only the
        // folder walk fills it.
        Cursor cursor = resolver.query(allFiles, projection, SELECTION_APK, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC"); //全局扫描
        Log.d("C&C", "全局扫描apk start");
        if (null != cursor) {
            uselessApk = getUselessApkFromCursor(cursor, isFromTrashList);
            cursor.close();

            // startTime is taken after the cursor has been read, so the duration logged below
            // covers only the folder walk.
            startTime = System.currentTimeMillis();
            scanApk(uselessApk, Constants.EXTERNAL_SYSTEM_TRASH_PATH, isFromTrashList);
        } else {
            uselessApk = new UselessApk();

            startTime = System.currentTimeMillis();
            scanApk(uselessApk, Constants.EXTERNAL_SYSTEM_TRASH_PATH, isFromTrashList);
        }
        // The white-list map is cleared on every result before it is returned.
        uselessApk.setWhiteListMap(null);
        Log.d("C&C", "全局扫描apk end " + (System.currentTimeMillis() - startTime));
        return uselessApk;
    }

    /**
     * Recursive walk that fills uselessApk in place; names starting with "." are skipped, folders
     * are entered only when they list at least one entry, and files ending in ".apk" are parsed.
     * An exception ends the loop of the level where it happened, and entries already added stay.
     */
    private static void scanApk(UselessApk uselessApk, String path, boolean isFromTrashList) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            File[] files = f.listFiles();
            if (files == null || f.length() <= 0) {
                return;
            }
            for (File item : files) {
                String s = item.getAbsolutePath();
                if (CleanUnitUtil.startsWith(item.getName(), ".")) {
                    continue;
                }
                if (item.isDirectory()) {
                    File[] fs = item.listFiles();
                    if (fs.length > 0) {
                        scanApk(uselessApk, s, isFromTrashList);
                    }
                } else if (s.endsWith(".apk")) {
                    // Every matching file is parsed by the PackageManager here, so large trees of
                    // APKs make this walk slow.
                    ApkInfo apkInfo = parseApkFile(ShareApplication.Companion.getApplication().getPackageManager(), item);
                    if (apkInfo != null && !uselessApk.getApkList().contains(apkInfo)) {
                        uselessApk.add(apkInfo);
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns null when the archive cannot be parsed or has no application info; otherwise it
     * fills name, version, icon, installed flag, path, size and last-modified time from the file.
     */
    public static ApkInfo parseApkFile(PackageManager pm, final File file) {
        String path = file.getAbsolutePath();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }

        ShareApplication app = ShareApplication.Companion.getApplication();
        boolean installed = ApkUtil.Companion.isInstalled(app, packageInfo.packageName);

        ApkInfo apkInfo = new ApkInfo();
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        // Pointing sourceDir and publicSourceDir at the archive lets loadLabel and loadIcon read
        // resources from this file rather than from an installed package.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        String label = appInfo.loadLabel(pm).toString();

        apkInfo.setPkgName(packageInfo.packageName);
        apkInfo.setAppName(label);
        apkInfo.setAppVersionName(packageInfo.versionName);
        // Icon loading is wrapped in a Throwable catch, so an archive whose icon cannot be loaded
        // is still returned, just without an icon.
        try {
            Drawable icon = appInfo.loadIcon(pm);
            apkInfo.setIcon(icon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        apkInfo.setInstalled(installed);
        apkInfo.setFileName(file.getName());
        apkInfo.setPath(path);
        apkInfo.setSize(file.length());
        apkInfo.setLastModified(file.lastModified());
        return apkInfo;
    }


    /**
     * Columns read by all three cursor readers: id, path, MIME type, size and title.
     */
    private static final String[] DOC_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE};

    /**
     * Same array as DOC_PROJECTION, used by the ad and log queries.
     */
    private static final String[] projection = DOC_PROJECTION;
    /**
     * Suffix list checked against each row path by contains().
     */
    public static final String[] APK_TYPE = {".apk"}; //安装包文件格式


    /**
     * LIKE with a leading % matches any path ending in ".apk"; SQLite LIKE ignores ASCII case, but
     * contains() uses a case-sensitive endsWith, so "/sdcard/APP.APK" passes the query and is then
     * dropped.
     */
    private static final String SELECTION_APK = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk" + "')";


    /**
     * Builds a UselessApk from all rows. Each row has its own try, so a row that throws, for
     * example when SIZE is null and Long.valueOf fails, is skipped and reading goes on with the
     * next row.
     */
    private static UselessApk getUselessApkFromCursor(Cursor cursor, boolean isFromTrashList) {
        UselessApk uselessApk = new UselessApk();
        while (cursor.moveToNext()) {
            try {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));

                String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                // SIZE is read as a string and parsed; a non-numeric or null value throws and
                // drops this row.
                long size = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));

                // Second filter on the path suffix; rows whose path is null are skipped here
                // before any parsing.
                if (data == null || !contains(APK_TYPE, data) ) {
                    continue;
                }
                ApkInfo apkInfo = parseApkFile(data, title, size);
                if (apkInfo == null) {
                    continue;
                }
                // A null or empty MIME type is stored as "" so the entry never holds null.
                if (type != null && !TextUtils.isEmpty(type)) {
                    apkInfo.setMimeType(type);
                } else {
                    apkInfo.setMimeType("");
                }
                try {
                    // Pause of SLEEP_TIME (1 ms) for each parsed row, so 1,000 APK rows add at
                    // least about one second.
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Duplicate check by list contains, a linear search per row that depends on how
                // ApkInfo compares entries.
                if (uselessApk.getApkList().contains(apkInfo)) {
                    continue;
                }
                uselessApk.add(apkInfo);

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return uselessApk;
    }

    /**
     * Same parse as the File version, but the file name comes from the MediaStore TITLE and the
     * size from the SIZE column, and no last-modified time is set.
     */
    public static ApkInfo parseApkFile(String path, String title, long size) {
        PackageManager pm = ShareApplication.Companion.getApplication().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }


        ShareApplication app = ShareApplication.Companion.getApplication();
        boolean installed = ApkUtil.Companion.isInstalled(app, packageInfo.packageName);

        ApkInfo apkInfo = new ApkInfo();
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        String label = appInfo.loadLabel(pm).toString();

        apkInfo.setPkgName(packageInfo.packageName);
        apkInfo.setAppName(label);
        apkInfo.setAppVersionName(packageInfo.versionName);
        try {
            Drawable icon = appInfo.loadIcon(pm);
            apkInfo.setIcon(icon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        apkInfo.setInstalled(installed);
        apkInfo.setFileName(title);
        apkInfo.setPath(path);
        apkInfo.setSize(size);
        return apkInfo;
    }


    /**
     * 获取用户大文件
     */

    private static final long LARGE_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * Shared result object; getLargeFiles clears and refills this same instance, so a later call
     * also empties the result an earlier caller holds.
     */
    public static LargeFiles largeFiles = new LargeFiles();
    /**
     * Scans everything under SD_PATH, sorts the hits in the reverse of LargeFileBean's own
     * ordering and adds them to the shared largeFiles.
     */
    public static LargeFiles getLargeFiles(boolean isFromTrashList) {
        largeFiles.clearAll();

        List<LargeFileBean> beanList = scanLargeFiles(Constants.SD_PATH, isFromTrashList);
        Log.i(TAG, "beanList is:" + beanList.size());
        if (beanList != null && !beanList.isEmpty()) {
            Collections.sort(beanList, Collections.<LargeFileBean>reverseOrder());
            for (LargeFileBean bean : beanList) {
                largeFiles.addFile(bean);
            }
        }
        return largeFiles;
    }

    /**
     * Recursive walk skipping names starting with "."; it keeps files strictly larger than 10 *
     * 1024 * 1024 = 10,485,760 bytes, so a file of exactly that size is left out. A
     * TrashSizeCommand is posted for each hit, whatever isFromTrashList is.
     */
    public static List<LargeFileBean> scanLargeFiles(String path, boolean isFromTrashList) {
        List<LargeFileBean> beanList = new ArrayList<>();
        try {
            File f = new File(path);
            if (!f.exists()) {
                return beanList;
            }
            File[] files = f.listFiles();
            if (files == null || f.length() <= 0) {
                return beanList;
            }
            for (int i = 0; i < files.length; i++) {
                if (CleanUnitUtil.startsWith(files[i].getName(), ".")) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    File[] fs = files[i].listFiles();
                    if (fs != null && fs.length > 0) {
                        // Results of each subfolder are appended; folders that list nothing or
                        // cannot be listed are not entered.
                        beanList.addAll(scanLargeFiles(files[i].getAbsolutePath(), isFromTrashList));
                    }
                } else {
                    String s = files[i].getAbsolutePath();
                    long size = files[i].length();
                    if (size > LARGE_FILE_SIZE) {
                        RxBus.getInstance().send(new TrashSizeCommand(size, isFromTrashList));
                        LargeFileBean largeFileBean = new LargeFileBean();
                        largeFileBean.path = s;
                        largeFileBean.size = size;
                        beanList.add(largeFileBean);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends this level, and the list is returned with the entries gathered
            // before it.
            e.printStackTrace();

        }
        return beanList;
    }

    /**
     * Case-sensitive suffix test over the array; "a.log" matches ".log" but "a.LOG" matches
     * nothing, and an empty array gives false.
     */
    private static boolean contains(String[] types,String type){
        int len=types.length;
        for(int i=0;i<len;i++){
            if(type.endsWith(types[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * Suffixes accepted by the path filter in getLogTrashFromCursor.
     */
    public static final String[] LOG_TYPE = {".log", ".logs", ".xlog", ".livelog"};

    /**
     * Milliseconds paused after each item found in several scan loops.
     */
    public static final int SLEEP_TIME = 1;


    /**
     * 获取整个文件夹的大小
     */
    public static long getDirSize(String filePath) {
        //1. 获取文件的大小
        File dir = new File(filePath);
        // Recursive sum of file lengths, not counting the folders themselves; a missing path gives
        // 0. When listFiles returns null, as for a plain file or a folder that cannot be read, the
        // path's own length() is returned, so passing a file path gives that file's size.
        long size = 0;
        if (dir.exists()) {

            //2. 获取文件下所有的文件的大小
            File[] files = dir.listFiles();
            if (files == null) {
                return dir.length();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getDirSize(files[i].getPath());
                } else {
                    size = size + files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Packages whose system cache was already counted today; getAppSystemCache removes them from
     * its input and clears the list once the stored day is no longer today.
     */
    private static List<String> toDayCleanedAppList = new ArrayList<>();
    /**
     * Packages handled by the most recent getAppSystemCache run, or in the pre-O callback only
     * those with cache above zero.
     */
    private static List<String> useSysCacheList = new ArrayList<>();

    /**
     * 将清理应用缓存后的应用列表添加到集合当中。
     */
    public static void addToDayCleanedAppList() {

        // addAll does not skip names already present, so repeated calls on one day can hold
        // duplicates; the stored day string is what getAppSystemCache and getPackageSizeInfo
        // compare against.
        toDayCleanedAppList.addAll(useSysCacheList);
        SPHelper.getInstance().setString("last_clean_system_cache_time", TimeUtil.getCurrentDay());
    }

    /**
     * Returns the length measured before deletion, or 0 if the delete fails. For a directory this
     * is the total of its contents, as measured by getDirSize.
     */
    public static long deleteFile(String filePath) {
        // 返回成功清理的文件大小
        long deletedFileSize = 0;
        Log.e("jsmith","deleteFile start" + deletedFileSize);
        File file = new File(filePath);
        if (!file.exists()) {
            return deletedFileSize;
        } else {
            Log.e("jsmith", "file.exists()");
        }
        // Size is measured before deleting, because nothing is left to measure afterwards.
        long size = file.isDirectory() ? getDirSize(filePath) : file.length();
        Log.e("jsmith", "size is:" + size);

        if (file.isDirectory()) {
            Log.e("jsmith", "file.isDirectory");

            // For a folder, the measured size counts only when deleteDirectory returns true; if
            // some files go but the folder stays, 0 is returned even though space was freed.
            if (deleteDirectory(file)) {
                deletedFileSize += size;
            }
            return deletedFileSize;
        }
        else {
            Log.e("jsmith", "else file.isDirectory");
            if (file.delete()) {
                deletedFileSize += size;
            }
            return deletedFileSize;
        }
    }

    /**
     * Deletes depth-first. Results from the children are ignored, and the return value is
     * folder.delete(), which succeeds only once the folder is empty. A folder that exists but
     * cannot be listed returns false without being deleted.
     */
    public static boolean deleteDirectory(File folder) {
        Log.e("jsmith", "deleteDirectory start");
        if ( folder.exists() ) {
            Log.e("jsmith", "folder.exists");
            File[] files = folder.listFiles();
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    Log.e("jsmith", "files[i].isDirectory()");
                    deleteDirectory(files[i]);
                } else {
                    boolean deleteFileResult = files[i].delete();
                    Log.e("jsmith", "deleteFileResult is" + deleteFileResult);

                }
            }
        }
        // For a missing folder the listing is skipped and delete() returns false.
        return folder.delete();
    }


    /**
     * Walks folders only, skipping names starting with "."; for each one it posts a
     * ScanningCommand with the folder path and pauses 100 ms. It collects nothing, so 600 folders
     * take at least 60 seconds just to report progress.
     */
    public static void refreshScanPath(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            File[] files = f.listFiles();
            // When listFiles returns null the exception is caught below and only this level of the
            // walk stops.
            for (int i = 0; i < files.length; i++) {
                if (CleanUnitUtil.startsWith(files[i].getName(), ".")) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    Thread.sleep(100);
                    String currentAbsolutePath = files[i].getAbsolutePath();
                    RxBus.getInstance().send(new ScanningCommand(currentAbsolutePath));
                    refreshScanPath(files[i].getAbsolutePath());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * get ad trash 获取广告垃圾
     */
    public synchronized static AdTotalTrash getAdTrash(boolean isFromTrashList) {
        // Log files are gathered first, then folders named "ad", and each result is added to the
        // one AdTotalTrash.
        AdTotalTrash adTotalTrash = new AdTotalTrash();
        adTotalTrash.addAdTrash(getAllLogs(ShareApplication.Companion.getApplication(), isFromTrashList));
        adTotalTrash.addAdTrash(getAllAdTrash(ShareApplication.Companion.getApplication(), isFromTrashList));
        return adTotalTrash;
    }



    /**
     * Matches paths ending in "ad", "Ad" or "AD"; a folder such as "/sdcard/download" also ends in
     * "ad", so it is returned here and then rejected by the exact name check in
     * getAdTrashFromCursor.
     */
    private static final String SELECTION_AD = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%ad" +
            "' or "
            + MediaStore.Files.FileColumns.DATA + " LIKE '%Ad"
            + "' or "+ MediaStore.Files.FileColumns.DATA + " LIKE '%AD')";
    public static AdTrash getAllAdTrash(Context context, boolean isFromTrashList) {
        long startTime = System.currentTimeMillis();

        Uri allFiles = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();

        AdTrash adTrash = null;
        // A null cursor gives an empty AdTrash; a non-null cursor is closed by
        // getAdTrashFromCursor's finally block, not here.
        Cursor cursor = resolver.query(allFiles, projection, SELECTION_AD, null, null); //全局扫描
        if (null != cursor) {
            adTrash = getAdTrashFromCursor(cursor, isFromTrashList);
        } else {
            adTrash = new AdTrash();
        }

        return adTrash;
    }


    private static LogTrashModel getAllLogs(Context context, boolean isFromTrashList) {

        Uri allFiles = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = context.getContentResolver();

        LogTrashModel logTrash = null;
        // A null cursor gives an empty LogTrashModel; otherwise the cursor is read fully and
        // closed here.
        Cursor cursor = resolver.query(allFiles, projection, SELECTION_LOG, null,
                null); //全局扫描
        if (null != cursor) {
            logTrash = getLogTrashFromCursor(cursor, isFromTrashList);
            cursor.close();
        } else {
            logTrash = new LogTrashModel();
        }

        return logTrash;
    }

    private static final String SELECTION_LOG = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.log" +
            "' or "
            + MediaStore.Files.FileColumns.DATA + " LIKE '%.logs"
            + "')";

    /**
     * Each row has its own try, so a row that throws, for example on a null SIZE or an interrupted
     * sleep, is skipped before it is added, and reading goes on with the next row.
     */
    private static LogTrashModel getLogTrashFromCursor(Cursor cursor, boolean isFromTrashList) {
        LogTrashModel logTrashModel = new LogTrashModel();
        while (cursor.moveToNext()) {
            try {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));

                // Paths are kept only when they end in one of the LOG_TYPE suffixes, checked
                // case-sensitively.
                if (data == null || !contains(LOG_TYPE, data) ) {
                    continue;
                }
                TrashFile logFile = new TrashFile(id, title, data);
                String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                if (type != null && !TextUtils.isEmpty(type)) {
                    logFile.setMimeType(type);
                } else {
                    logFile.setMimeType("");
                }

                // The size is posted on the bus only when scanning for the trash list, and it is
                // posted before the duplicate check below, so a duplicate row still adds to the
                // running total.
                long size = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                if (isFromTrashList) {
                    RxBus.getInstance().send(new TrashSizeCommand(size, isFromTrashList));
                }
                Thread.sleep(SLEEP_TIME);
                logFile.setSize(size);
                if (logTrashModel.getFileList().contains(logFile)) {
                    continue;
                }
                logTrashModel.add(logFile);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return logTrashModel;
    }


    /**
     * Keeps only rows that are existing directories named exactly "ad", with case mattering. A
     * directory-level failure ends the loop, and the finally block closes the cursor in every
     * case, so callers must not close it.
     */
    private static AdTrash getAdTrashFromCursor(Cursor cursor, boolean isFromTrashList) {
        AdTrash adTrash = new AdTrash();
        try {
            while (cursor.moveToNext()) {
                try {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    long size = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));

                    File file = new File(data);
                    // isDirectory() is false for paths that no longer exist, so stale MediaStore
                    // rows are dropped here.
                    if (file.isDirectory() && file.getName().equals("ad")) {
                        TrashFile entry = new TrashFile();
                        entry.setPath(file.getAbsolutePath());
                        entry.setSize(file.length());
                        adTrash.add(entry);
                        if (isFromTrashList) {
                            RxBus.getInstance().send(new TrashSizeCommand(entry.getSize(), isFromTrashList));
                        }
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        } catch (Exception ignored) {

        } finally {
            cursor.close();
        }
        return adTrash;
    }

    /**
     * 扫描DCIM缩略图文件夹
     */
    public static DCIMThumbnails getDcimThumbnails() {
        // Checks one fixed folder, SD_PATH + "/DCIM/.thumbnails"; when it exists, one TrashFile
        // with its getDirSize total is set, otherwise the model is returned with no file. No bus
        // message is sent.
        DCIMThumbnails dcimThumbnails = new DCIMThumbnails();
        String path = Constants.SD_PATH + "/DCIM/.thumbnails";
        File logDir = new File(path);
        if (logDir.exists()) {
            TrashFile file = new TrashFile();
            file.path = path;
            file.size = getDirSize(path);
            dcimThumbnails.setFile(file);
        }
        return dcimThumbnails;
    }

    /**
     * get useless apk 获取无用的安装包
     *
     */
    public synchronized static UselessApk getUselessApk(boolean isFromTrashList) {

        // Synchronized wrapper around getAllApks with the application context; concurrent callers
        // run one at a time.
        UselessApk apk = getAllApks(ShareApplication.Companion.getApplication(), isFromTrashList);
        // 返回整体脏乱apk
        return apk;
    }

    /**
     * delete appInfo's external cache 清除应用外部存储缓存文件
     */
    public static AppCache getAppExternalCache(ArrayMap<String, List<AppInfo>> mListMap,
                                               boolean isFromTrashList) {
        // The system-cache item comes first, from the "install_app_key" list. Then each app in
        // "no_system_app_key" gets its helper-known cache paths plus direct children of its
        // external path whose names contain "cache". Each path is measured, scaled by ZOOM_VALUE
        // and added when the total is above 0. Any exception, including a missing map entry, ends
        // the whole loop and returns what was gathered.
        AppCachePathHelper mHelper = AppCachePathHelper.getInstance();

        AppCache appCache = new AppCache();
        Map<String, Object> map = new HashMap<>();
        List<String> delList = new ArrayList<>();
        try {
            AppInfo systemCache;
            // O and above use the StorageStatsManager scan; older versions use the synchronized
            // list version of getPackageSizeInfo, which blocks until every callback has come in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemCache = CleanUtils.getAppSystemCache
                        (ShareApplication.Companion.getApplication(), mListMap.get("install_app_key"), isFromTrashList);
            } else {
                systemCache = CleanUtils.getPackageSizeInfo
                        (ShareApplication.Companion.getApplication(), mListMap.get("install_app_key"), isFromTrashList);
            }
            if (systemCache != null) {
                appCache.addSysCache(systemCache);
            }
            List<AppInfo> scanList = mListMap.get("no_system_app_key");
            for (AppInfo appInfo : scanList) {
                if (delList.contains(appInfo.getPackageName())) {  //找到重名包名
                    continue;
                }

                // Starting cache paths for this package come from AppCachePathHelper; the loop
                // below adds folders found on disk.
                List<AppCacheModel> models = mHelper.queryAppCachesByPackage(appInfo.getPackageName());
                List<String> cachePaths = new ArrayList<>();

                for (AppCacheModel model : models) {
                    cachePaths.add(model.getPath());
                }

                File appFile = new File(appInfo.getExternalPath());
                if (appFile.exists()) {
                    File[] files = appFile.listFiles();

                    for (File file : files == null ? new File[0] : files) {
                        // The name is lower-cased, so "Cache" and "webcache" both qualify; only
                        // direct children of the external path are checked, not deeper folders.
                        if (file.getName().toLowerCase().contains("cache")) {

                            boolean isContains = false;
                            // Exact absolute-path comparison keeps a folder already known to the
                            // helper from being counted twice.
                            for (String path : cachePaths) {
                                if (path.equals(file.getAbsolutePath())) {
                                    isContains = true;
                                    break;
                                }
                            }
                            if (!isContains) {
                                cachePaths.add(file.getAbsolutePath());
                            }
                        }

                    }
                }


                // Apps with no candidate paths are skipped and get no cache path or path list set.
                if (cachePaths.isEmpty()) { //如果缓存目录集合为空则直接跳出
                    continue;
                }
                appInfo.setCachePath(appInfo.getExternalPath() + "/");
                appInfo.setCachePathList(cachePaths);

                List<TrashFile> entryList = new ArrayList<>();
                List<String> delPackageName = new ArrayList<>();

                long cacheSize = 0;
                for (String packagePath : cachePaths) { //遍历缓存目录列表

                    /**
                     * 检测是否管理组件缓存
                     */
                    if (map.size() > 0) {
                        if (map.containsKey(packagePath)) { //找到插件缓存
                            map.remove(packagePath);
                            delPackageName.add(packagePath);
                            continue;
                        }
                    }
                    TrashFile entry = new TrashFile(); //创建缓存文件信息对象
                    entry.path = packagePath;
                    // Each folder's size is scaled; folders of 1,000, 0 and 500 bytes give 1,200 +
                    // 0 + 600 = 1,800 for cacheSize.
                    entry.size = (long) (CleanUtils.getDirSize(packagePath) * ZOOM_VALUE);
                    cacheSize += entry.size;
                    entryList.add(entry);
                }

                for (String str : delPackageName) { //删除忽略的缓存目录
                    appInfo.getCachePathList().remove(str);
                }

                // An app whose folders are all empty totals 0 and is left out; type 1 is set for
                // these entries, while the system-cache item uses 0.
                if (cacheSize > 0) { //缓存大小大于0时

                    RxBus.getInstance().send(new TrashSizeCommand(cacheSize, isFromTrashList));
                    appInfo.setCacheSize(cacheSize);
                    appInfo.setType(1);
                    appCache.add(appInfo, entryList);
                    Thread.sleep(SLEEP_TIME);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return appCache;
    }

    /**
     * Monitor used by the list version of getPackageSizeInfo both as its lock and for wait/notify;
     * the counter beside it holds how many size callbacks or failed requests have come in.
     */
    static final Object obj = new Object();
    static int getPackageSizeInfoCount = 0;

    /**
     * Calls PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) by reflection and
     * returns without waiting, so results arrive later in the callback. The callback adds a
     * SystemCache only while fewer than 15 are held and the cache is above zero. It then adds the
     * size to sysCacheItem, posts it on the bus and records the package in useSysCacheList.
     * Lookup, invoke and AbstractMethodError failures are printed and ignored.
     */
    public static void getPackageSizeInfo(Context context, final AppInfo sysCacheItem,
                                          final List<SystemCache> systemCaches, final AppInfo appInfo, final boolean isFromTrashList) {
        final PackageManager pm = context.getPackageManager(); // 得到pm对象
        try {
            Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            // 调用 getPackageSizeInfo 方法，需要两个参数：1、需要检测的应用包名；2、回调
            getPackageSizeInfo.invoke(pm, new Object[]{appInfo.getPackageName(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    // The 15-entry cap is checked when each callback arrives, not when the request
                    // is sent.
                    if (systemCaches.size() < 15 && pStats.cacheSize > 0) {

                        final long cacheSize = pStats.cacheSize;

                        SystemCache cache = new SystemCache();
                        cache.setCacheSize(cacheSize);
                        cache.setPackageName(appInfo.getPackageName());
                        cache.setName(appInfo.getName());
                        cache.setApplicationInfo(appInfo.getApplicationInfo());
                        cache.setDrawable(appInfo.getDrawable());
                        systemCaches.add(cache);
                        sysCacheItem.addCacheSize(cacheSize);
                        RxBus.getInstance().send(new TrashSizeCommand(cacheSize, isFromTrashList));
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Only packages with cache above zero are recorded on this path, while the
                        // O-and-above path records every app it queries.
                        useSysCacheList.add(appInfo.getPackageName());
                    }
                }

            }

            });

        } catch (Exception e) {
            e.printStackTrace();
        } catch (AbstractMethodError error) {
            error.printStackTrace();
        }
    }


    /**
     * 系统缓存
     */

    public static AppInfo getPackageSizeInfo(Context context, List<AppInfo> list, final boolean
            isFromTrashList) {
        // The whole method holds obj. It returns null when the O-and-above permission checks fail,
        // or when the stored day equals today. Otherwise, below O, it sends one reflective request
        // per app, then waits on obj until the counter reaches list.size().
        synchronized (obj) {
            // The counter is static, so it is reset for each run.
            getPackageSizeInfoCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (!PermissionsHelper.isStatAccessPermissionSet(context) || !PermissionsHelper.isNoOption(context)) {
                    return null;
                }

            }

            // The default is empty, so when no date has been stored yet the scan runs.
            String lastTime = SPHelper.getInstance().getString("last_clean_system_cache_time",
                    ""); //获取上次清理系统缓存时间

            String currentDay = TimeUtil.getCurrentDay();
            // The stored day is written by addToDayCleanedAppList; once it equals today, this
            // method returns null for the rest of that day.
            if (currentDay.equals(lastTime)) {  //如果相等则表示今天已经清理过系统缓存
                return null;
            }

            final AppInfo systemCacheItem = new AppInfo();
            systemCacheItem.setName(context.getResources().getString(R.string.JunkFiles_SystemCache));
            final List<SystemCache> systemCaches = new ArrayList<>();
            for (final AppInfo appInfo : list) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        PackageManager pm = context.getPackageManager(); // 得到pm对象
                        try {
                            Method getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                            // 调用 getPackageSizeInfo 方法，需要两个参数：1、需要检测的应用包名；2、回调
                            getPackageSizeInfo.invoke(pm, new Object[]{appInfo.getPackageName(), new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    // Each callback counts itself under obj, whether or not the
                                    // app has any cache.
                                    synchronized (obj) {
                                        getPackageSizeInfoCount ++;
                                    }
                                    if (pStats.cacheSize > 0) {
                                        final long cacheSize = pStats.cacheSize;

                                        SystemCache cache = new SystemCache();
                                        cache.setCacheSize(cacheSize);
                                        cache.setPackageName(appInfo.getPackageName());
                                        cache.setName(appInfo.getName());
                                        cache.setApplicationInfo(appInfo.getApplicationInfo());
                                        cache.setDrawable(appInfo.getDrawable());
                                        systemCaches.add(cache);
                                        systemCacheItem.addCacheSize(cacheSize);
                                        RxBus.getInstance().send(new TrashSizeCommand(cacheSize, isFromTrashList));
                                        try {
                                            Thread.sleep(SLEEP_TIME);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The last callback wakes the waiting thread, which then
                                    // rechecks the loop condition before going on.
                                    if (getPackageSizeInfoCount == list.size()) {
                                        synchronized (obj) {
                                            obj.notify();
                                        }
                                    }
                                }

                            }

                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed request is counted as done, so the wait below can still
                            // finish when some calls throw.
                            getPackageSizeInfoCount ++;
                        } catch (AbstractMethodError error) {
                            error.printStackTrace();
                            getPackageSizeInfoCount ++;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // wait() releases obj, so callbacks can enter their synchronized blocks. The loop
                // guards against waking before every app is counted, and an empty list skips
                // waiting altogether.
                while (getPackageSizeInfoCount < list.size()) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                // If interrupted, the method goes on and returns whatever entries had arrived.
                e.printStackTrace();
            }
            systemCacheItem.setSysCacheList(systemCaches);
            systemCacheItem.setType(0);
            return systemCacheItem;
        }
    }

    /**
     * Filters out apps counted earlier today, then collects per-app system cache into one item of
     * type 0. The caller's mList is changed in place.
     */
    public static AppInfo getAppSystemCache(Context context, List<AppInfo> mList, final boolean isFromTrashList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (!PermissionsHelper.isStatAccessPermissionSet(context) || !PermissionsHelper.isNoOption(context)) {
                return null;
            }

        }

        // The default here is today, so when no date is stored the today list is not cleared; the
        // list version of getPackageSizeInfo defaults to "" and treats the same case as not yet
        // cleaned.
        String lastTime = SPHelper.getInstance().getString("last_clean_system_cache_time",
                TimeUtil.getCurrentDay()); //获取上次清理系统缓存时间

        String currentDay = TimeUtil.getCurrentDay();
        if (!currentDay.equals(lastTime)) {  //不相等则表示上次清理不是今天

            toDayCleanedAppList.clear();
        }
        // Reset on every run, so addToDayCleanedAppList only adds the apps handled by the latest
        // scan.
        useSysCacheList.clear();
        List<AppInfo> containsApps = new ArrayList<>();

        for (AppInfo i : mList) {
            if (toDayCleanedAppList.contains(i.getPackageName())) {
                containsApps.add(i);
            }
        }
        // removeAll edits the caller's list; a list of 20 apps with 3 counted earlier today leaves
        // 17 to scan.
        mList.removeAll(containsApps);



        AppInfo systemCacheItem = new AppInfo();
        systemCacheItem.setName(context.getResources().getString(R.string.JunkFiles_SystemCache));
        List<SystemCache> systemCaches = new ArrayList<>();
        for (AppInfo appInfo : mList) {

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below O each request is asynchronous, so entries for this item can still be
                    // added after this method has returned.
                    getPackageSizeInfo(context, systemCacheItem, systemCaches, appInfo, isFromTrashList);
                } else {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                    long cacheSize = 0;
                    // Cache bytes are summed over every storage volume; a null UUID means the
                    // primary volume and maps to UUID_DEFAULT, and a volume whose UUID string does
                    // not parse is skipped.
                    for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                        String uuidStr = storageVolume.getUuid();
                        UUID uuid;
                        try {
                            uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        // A failure from the uid lookup or the stats query is caught below and
                        // skips only this app.
                        StorageStats stats = storageStatsManager.queryStatsForUid(uuid, DeviceUtils.getUid(context, appInfo.getPackageName()));
                        cacheSize += stats.getCacheBytes();
                    }
                    if (cacheSize > 0) {
                        SystemCache cache = new SystemCache();
                        cache.setCacheSize(cacheSize);
                        cache.setPackageName(appInfo.getPackageName());
                        cache.setName(appInfo.getName());
                        cache.setApplicationInfo(appInfo.getApplicationInfo());
                        cache.setDrawable(appInfo.getDrawable());
                        systemCaches.add(cache);
                        systemCacheItem.addCacheSize(cacheSize);
                        RxBus.getInstance().send(new TrashSizeCommand(cacheSize, isFromTrashList));
                        Thread.sleep(SLEEP_TIME);
                    }
                    // Recorded even when its cache is 0, so after addToDayCleanedAppList the app
                    // is also excluded from later scans that day.
                    useSysCacheList.add(appInfo.getPackageName());
                    // Stops once 15 entries exist; apps after the one that produced the 15th are
                    // not queried.
                    if (systemCaches.size() == 15) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        systemCacheItem.setSysCacheList(systemCaches);
        systemCacheItem.setType(0);
        return systemCacheItem;
    }

    /**
     * Checks only the top-level folders of filePath. A folder counts as leftover when its name
     * passes RegexUtils.isAppPackageName and is not the package of any app in mList. Its size is
     * the total of its contents, from getDirSize.
     */
    public static UninstallResidual scanUninstallResidual(String filePath, List<AppInfo> mList, boolean isFromTrashList) {
        UninstallResidual uninstallResidual = new UninstallResidual();
        // 卸载残留
        List<TrashFile> fileList = new ArrayList<>();
        // Installed package names are collected once and checked by list contains, a linear search
        // for each folder.
        List<String> packageNameList = new ArrayList<>();
        for (AppInfo appInfo : mList) {
            packageNameList.add(appInfo.getPackageName());
        }
        try {
            File f = new File(filePath);
            if (f.exists()) {
                File[] files = f.listFiles();
                // If listFiles returns null the exception is caught below and an empty result is
                // returned; only direct children are checked, and names are compared exactly, with
                // case mattering.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        String s = files[i].getAbsolutePath();
                        String packageName = files[i].getName();
                        if (RegexUtils.isAppPackageName(packageName) && !packageNameList.contains(packageName)) {
                            long size = getDirSize(s);
                            TrashFile entry = new TrashFile(); //创建残留文件信息对象
                            entry.path = s;
                            entry.size = size;
                            fileList.add(entry);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        uninstallResidual.setFileList(fileList);
        return uninstallResidual;
    }
}
