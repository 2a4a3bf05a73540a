/*
 * Turns the results of FileScanManager's scans into one flat list of SearchBean records (images,
 * installed apks, videos, audios, documents, zip and epum items), then searches, pages,
 * de-duplicates and deletes over such lists. All state is static and shared. getAllDatas fills
 * alldatas and numbers every bean from the shared id counter, and getAllNewDatas copies alldatas
 * and appends user apks from the full apk scan. getSameFileSizeMap then reads that copy, so
 * getAllDatas and getAllNewDatas must run before it. Duplicate finding runs in two passes: it
 * first groups files by byte length, then hashes only files whose length is shared. The delete
 * helpers change the lists they are given in place.
 */
package com.cylerix.android.keepdrop.search.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel;
import com.cylerix.android.keepdrop.download.util.DownloadUtil;
import com.cylerix.android.keepdrop.manager.FileScanManager;
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterApkInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterAudioInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterAudioInfoItem;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterDocumentInfoItem;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterEpumInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterEpumInfoItem;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterVideoInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterVideoInfoItem;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterZipInfo;
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterZipInfoItem;
import com.cylerix.android.keepdrop.search.bean.SearchBean;
import com.cylerix.android.keepdrop.search.bean.SortBean;
import com.cylerix.android.keepdrop.util.EncryptUtils;
import com.cylerix.android.keepdrop.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so all callers in the process see the same lists, maps and flags.
 */
public class DataUtil {

    public static final String TAG = "DataUtil";
    /**
     * Fifty items per page, the page size getSubsectionList slices by.
     */
    public static final int SUBSECTION = 50;
    /**
     * Wrapped with Collections.synchronizedList, whose single calls lock the list itself;
     * getAllDatas holds that same lock across the whole fill, so another thread's call on the list
     * waits until every category is added.
     */
    public static List<SearchBean> alldatas = Collections.synchronizedList(new ArrayList<>());
    /**
     * Plain list filled once by getAllNewDatas and returned as is on later calls while it holds
     * anything; getSameFileSizeMap scans it for duplicate candidates.
     */
    public static List<SearchBean> allNewDatas = new ArrayList<>();
    /**
     * Maps the string encryptMD5File2String returns for a file's contents to every bean with that
     * content; getSameFileMap adds to it and never clears it, so buckets persist across calls.
     */
    public static Map<String, ArrayList<SearchBean>> sameFileMap = new HashMap<>();
    /**
     * Maps a file length in bytes to the beans of that length; the value is a set, so the same
     * bean listed twice counts once.
     */
    public static Map<Long, HashSet<SearchBean>> sameFileSizeMap = new HashMap<>();
    /**
     * First holds every bean whose length is shared with another; getSameFileMap then clears and
     * refills it with only the beans whose contents match, ordered group by group.
     */
    public static ArrayList<SearchBean> sameFileBeans = new ArrayList<>();
    /**
     * Sum of File.length over the duplicate list, in bytes; written by getSameFileMap and
     * recomputed by getAllSameFileLength.
     */
    public static long sameFileBeansLength = 0;
    //所有数据是否加载完全
    public static boolean isLoadComplete = false;
    public static boolean isStartScan = false;
    /**
     * Set at the end of getSameFileMap; while true, getSameFileSizeMap returns without rescanning.
     */
    public static boolean isFindSameFileEnd = false;
    /**
     * Running bean number, reset to 0 by getAllDatas and incremented once per bean, so ids are
     * unique across categories; getAllNewDatas continues from where getAllDatas stopped.
     */
    public static int id = 0;
    public static boolean isStopScanFiles = false;
    public static boolean isReadApkFinish = false;

    public static String cateId = "";

    /**
     * Reads installed apk data and returns only its user entries; the system list is fetched but
     * not returned.
     */
    public static final ArrayList<FluterApkInfoItem> test() {
        FlutterApkInfo apkDataInstalled = FileScanManager.INSTANCE.getApkDataInstalled();
        ArrayList<FluterApkInfoItem> systemItems = apkDataInstalled.getSystemItems();
        ArrayList<FluterApkInfoItem> userItems = apkDataInstalled.getUserItems();
        return userItems;
    }

    /**
     * @return List<SearchBean>
     * @MethodName getAllDatas
     * @Description 获取所有的分类的数据
     */
    public static List<SearchBean> getAllDatas() {
        // Returns the cached list when isLoadComplete is set; otherwise rebuilds it from the scan
        // results.
        Log.i(TAG, "getAllDatas start");
        if (isLoadComplete) {
            return alldatas;
        }
        // Clearing and resetting id together keeps ids dense from 0. The loaders below run in
        // order and each appends, so with 3 images and 2 user apks the images get ids 0 to 2 and
        // the apks get 3 and 4.
        alldatas.clear();
        id = 0;
        synchronized (alldatas) {
            //图片类型
            getAllImages();
            //apk类型
            getAllAPKs();
            //视频类型
            getAllVideos();
            //音频类型
            getAllAudios();
            //文档类型
            getAllDocuments();
            //压缩文件类型
            getAllZipDatas();
            //压书类型
            getAllEpumDatas();
            Log.i(TAG, "getAllDatas end");
            Log.i(TAG, "alldatas size is" + alldatas.size());
        }

        return alldatas;
    }

    public static List<SearchBean> getAllNewDatas() {
        Log.i(TAG, "getAllNewDatas start");
        // Any content counts as cached, so the copy is made once and a later change to alldatas is
        // not seen here.
        if (allNewDatas.size() > 0) {
            Log.i(TAG, "allNewDatas.size() > 0 will return");
            return allNewDatas;
        }
        // Copies whatever alldatas holds at this moment, so getAllDatas should run first or the
        // result holds only apks.
        allNewDatas.addAll(alldatas);
        Log.i(TAG, "allNewDatas before size is:" + allNewDatas.size());
        //apk类型
        FlutterApkInfo apkDataAll = FileScanManager.INSTANCE.getApkDataAll();
        if (apkDataAll != null) {
            ArrayList<FluterApkInfoItem> userItems = apkDataAll.getUserItems();
            for (int i = 0; i < userItems.size(); i++) {
                SearchBean searchBean = new SearchBean();
                FluterApkInfoItem fluterApkInfoItem = userItems.get(i);
                searchBean.setType("USER_APK_TYPE");
                searchBean.setSize(fluterApkInfoItem.getSizeStr());
                searchBean.setFilePath(fluterApkInfoItem.getPath());
                searchBean.setThumbPath(fluterApkInfoItem.getThumbPath());
                searchBean.setName(fluterApkInfoItem.getAppName());
                // The modify time is a long, so seconds become milliseconds without int overflow.
                // 1,700,000,000 s gives 1,700,000,000,000 ms, far past the int maximum of
                // 2,147,483,647. Milliseconds match File.lastModified, used for images.
                searchBean.setModifyTime(fluterApkInfoItem.getModifyTime() * 1000);
                searchBean.setId(id++);
                allNewDatas.add(searchBean);
            }
        }
        Log.i(TAG, "allNewDatas after size is:" + allNewDatas.size());
        return allNewDatas;
    }

    public static void getAllImages() {
        // Camera and gallery maps each map a key to a list of image paths; every path becomes one
        // IMAGE_TYPE bean, and the keys themselves are not stored.
        HashMap<String, ArrayList<String>> cameraData = FileScanManager.INSTANCE.getImageData().getCameraData();
        if (cameraData != null) {
            for (Map.Entry<String, ArrayList<String>> entry : cameraData.entrySet()) {
                ArrayList<String> values = entry.getValue();
                if (values == null || values.size() == 0) {
                    Log.i(TAG, "values == null || values.size() == 0");
                    continue;
                }
                for (int j = 0; j < values.size(); j++) {
                    SearchBean searchBean = new SearchBean();
                    searchBean.setType("IMAGE_TYPE");

                    String imagePath = values.get(j);
                    searchBean.setFilePath(imagePath);
                    String name = getNameByImagePath(imagePath);
                    searchBean.setName(name);
                    // Size is the display string from FileUtils, not a byte count; getSameFileMap
                    // later compares it against "0B".
                    String size = getSizePath(imagePath);
                    searchBean.setSize(size);
                    searchBean.setId(id++);
                    File file = new File(imagePath);
                    // A missing file keeps the bean's default modify time; otherwise the time
                    // comes from lastModified in milliseconds since the epoch.
                    if (file.exists()) {
                        searchBean.setModifyTime(file.lastModified());
                    }

                    alldatas.add(searchBean);
                }
            }
        } else {
            Log.i(TAG, "imagesMap is null");
        }

        Log.i(TAG, "get galleryData  start------------>");
        // Same conversion as the camera loop; an image path present in both maps becomes two beans
        // with distinct ids.
        HashMap<String, ArrayList<String>> galleryData = FileScanManager.INSTANCE.getImageData().getGalleryData();
        if (galleryData == null) {
            Log.i(TAG, "galleryData is null");
        } else {
            for (Map.Entry<String, ArrayList<String>> entry : galleryData.entrySet()) {
                ArrayList<String> values = entry.getValue();
                if (values == null || values.size() == 0) {
                    Log.i(TAG, "values == null || values.size() == 0");
                    continue;
                }
                for (int j = 0; j < values.size(); j++) {
                    SearchBean searchBean = new SearchBean();
                    searchBean.setType("IMAGE_TYPE");

                    String imagePath = values.get(j);
                    searchBean.setFilePath(imagePath);
                    String name = getNameByImagePath(imagePath);
                    searchBean.setName(name);
                    String size = getSizePath(imagePath);
                    searchBean.setSize(size);
                    searchBean.setId(id++);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        searchBean.setModifyTime(file.lastModified());
                    }

                    alldatas.add(searchBean);
                }


            }
        }
        Log.i(TAG, "image load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllAPKs() {
        // Reads installed apk data, adding user entries before system entries, each with its own
        // type string.
        FlutterApkInfo apkInfo = FileScanManager.INSTANCE.getApkDataInstalled();
        if (apkInfo == null) {
            Log.i(TAG, "FlutterApkInfo is null");
            return;
        }
        ArrayList<FluterApkInfoItem> userItems = apkInfo.getUserItems();
        ArrayList<FluterApkInfoItem> systemItems = apkInfo.getSystemItems();

        if (userItems != null) {
            int size = userItems.size();
            for (int i = 0; i < size; i++) {
                SearchBean searchBean = new SearchBean();
                FluterApkInfoItem fluterApkInfoItem = userItems.get(i);
                searchBean.setType("USER_APK_TYPE");
                searchBean.setSize(fluterApkInfoItem.getSizeStr());
                searchBean.setFilePath(fluterApkInfoItem.getPath());
                searchBean.setThumbPath(fluterApkInfoItem.getThumbPath());
                searchBean.setName(fluterApkInfoItem.getAppName());
                // A zero modify time makes getSameFileSizeMap skip these beans, keeping installed
                // user apks out of duplicate search.
                searchBean.setModifyTime(0);
                searchBean.setId(id++);
                alldatas.add(searchBean);
            }
        } else {
            Log.i(TAG, "userApks is null");
        }
        Log.i(TAG, "userApks load complete and alldatas.size is:" + alldatas.size());
        if (systemItems != null) {
            int size = systemItems.size();
            for (int i = 0; i < size; i++) {
                SearchBean searchBean = new SearchBean();
                FluterApkInfoItem fluterApkInfoItem = systemItems.get(i);
                searchBean.setType("SYSTEM_APK_TYPE");
                searchBean.setSize(fluterApkInfoItem.getSizeStr());
                searchBean.setFilePath(fluterApkInfoItem.getPath());
                searchBean.setThumbPath(fluterApkInfoItem.getThumbPath());
                searchBean.setName(fluterApkInfoItem.getAppName());
                // System apks also get zero, so they too are left out of duplicate search.
                searchBean.setModifyTime(0);
                searchBean.setId(id++);

                alldatas.add(searchBean);
            }
        } else {
            Log.i(TAG, "systemApks is null");
        }

        Log.i(TAG, "systemApks load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllVideos() {
        // A null container or an empty item list returns before adding anything; getAllDatas then
        // goes on with the next loader.
        FlutterVideoInfo videoInfo = FileScanManager.INSTANCE.getVideoData();
        if (videoInfo == null) {
            Log.i(TAG, "videoInfo is null");
            return;
        }
        ArrayList<FlutterVideoInfoItem> flutterVideoInfoItems = videoInfo.getItems();
        if (flutterVideoInfoItems == null || flutterVideoInfoItems.size() == 0) {
            Log.i(TAG, "flutterVideoInfoItems == null || flutterVideoInfoItems.size() == 0");
            return;
        }
        for (int i = 0; i < flutterVideoInfoItems.size(); i++) {
            SearchBean searchBean = new SearchBean();
            FlutterVideoInfoItem flutterVideoInfoItem = flutterVideoInfoItems.get(i);
            searchBean.setType("VIDEO_TYPE");
            searchBean.setSize(flutterVideoInfoItem.getSizeStr());
            searchBean.setFilePath(flutterVideoInfoItem.getFilePath());
            searchBean.setThumbPath(flutterVideoInfoItem.getThumbPath());
            searchBean.setName(flutterVideoInfoItem.getFileName());
            // Videos and audios are the only categories here that carry a duration.
            searchBean.setDuration(flutterVideoInfoItem.getDuration());
            searchBean.setId(id++);
            // Scaling by 1000 puts video times in the same milliseconds as image times, so sorting
            // by modify time compares like units.
            searchBean.setModifyTime(flutterVideoInfoItem.getModifyTime() * 1000);
            alldatas.add(searchBean);
        }
        Log.i(TAG, "getAllVideos load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllAudios() {
        FlutterAudioInfo audioInfo = FileScanManager.INSTANCE.getAudioData();
        if (audioInfo == null) {
            Log.i(TAG, "audioInfo is null");
            return;
        }
        ArrayList<FlutterAudioInfoItem> flutterAudioInfoItems = audioInfo.getItems();
        if (flutterAudioInfoItems == null || flutterAudioInfoItems.size() == 0) {
            Log.i(TAG, "flutterAudioInfoItems == null || flutterAudioInfoItems.size() == 0");
            return;
        }
        for (int i = 0; i < flutterAudioInfoItems.size(); i++) {
            SearchBean searchBean = new SearchBean();
            FlutterAudioInfoItem flutterAudioInfoItem = flutterAudioInfoItems.get(i);
            searchBean.setType("AUDIO_TYPE");
            searchBean.setSize(flutterAudioInfoItem.getSizeStr());
            searchBean.setFilePath(flutterAudioInfoItem.getFilePath());
            searchBean.setThumbPath(flutterAudioInfoItem.getThumbPath());
            searchBean.setName(flutterAudioInfoItem.getFileName());
            searchBean.setId(id++);
            searchBean.setDuration(flutterAudioInfoItem.getDuration());
            searchBean.setModifyTime(flutterAudioInfoItem.getModifyTime() * 1000);
            alldatas.add(searchBean);
        }
        Log.i(TAG, "getAllAudios load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllDocuments() {
        // Documents, zips and epum items set no thumbnail path, only type, size, path, name, id
        // and time.
        FlutterDocumentInfo documentInfo = FileScanManager.INSTANCE.getDocumentData();
        if (documentInfo == null) {
            Log.i(TAG, "audioInfo is null");
            return;
        }
        ArrayList<FlutterDocumentInfoItem> documentInfoItems = documentInfo.getItems();
        if (documentInfoItems == null || documentInfoItems.size() == 0) {
            Log.i(TAG, "documentInfoItems == null || flutterAudioInfoItems.size() == 0");
            return;
        }
        for (int i = 0; i < documentInfoItems.size(); i++) {
            SearchBean searchBean = new SearchBean();
            FlutterDocumentInfoItem documentInfoItem = documentInfoItems.get(i);
            searchBean.setType("DOCUMENT_TYPE");
            searchBean.setSize(documentInfoItem.getSizeStr());
            searchBean.setFilePath(documentInfoItem.getPath());
            searchBean.setName(documentInfoItem.getFileName());
            searchBean.setId(id++);
            searchBean.setModifyTime(documentInfoItem.getModifyTime() * 1000);
            alldatas.add(searchBean);
        }
        Log.i(TAG, "getAllDocuments load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllZipDatas() {
        FlutterZipInfo zipInfo = FileScanManager.INSTANCE.getZipData();
        if (zipInfo == null) {
            Log.i(TAG, "zipInfo is null");
            return;
        }
        ArrayList<FlutterZipInfoItem> zipnfoItems = zipInfo.getItems();
        if (zipnfoItems == null || zipnfoItems.size() == 0) {
            Log.i(TAG, "flutterZipnfoItems == null || flutterZipnfoItems.size() == 0");
            return;
        }
        for (int i = 0; i < zipnfoItems.size(); i++) {
            SearchBean searchBean = new SearchBean();
            FlutterZipInfoItem zipnfoItem = zipnfoItems.get(i);
            searchBean.setType("ZIP_TYPE");
            searchBean.setSize(zipnfoItem.getSizeStr());
            searchBean.setFilePath(zipnfoItem.getPath());
            searchBean.setName(zipnfoItem.getFileName());
            searchBean.setId(id++);
            searchBean.setModifyTime(zipnfoItem.getModifyTime() * 1000);
            alldatas.add(searchBean);
        }
        Log.i(TAG, "getAllZipData load complete and alldatas.size is:" + alldatas.size());
    }

    public static void getAllEpumDatas() {
        // Last loader called by getAllDatas, so its beans get the highest ids in alldatas.
        FlutterEpumInfo epumInfo = FileScanManager.INSTANCE.getEpumData();
        if (epumInfo == null) {
            Log.i(TAG, "epumInfo is null");
            return;
        }
        ArrayList<FlutterEpumInfoItem> epumnfoItems = epumInfo.getItems();
        if (epumnfoItems == null || epumnfoItems.size() == 0) {
            Log.i(TAG, "flutterEpumnfoItems == null || flutterEpumnfoItems.size() == 0");
            return;
        }
        for (int i = 0; i < epumnfoItems.size(); i++) {
            SearchBean searchBean = new SearchBean();
            FlutterEpumInfoItem epumnfoItem = epumnfoItems.get(i);
            searchBean.setType("EPUM_TYPE");
            searchBean.setSize(epumnfoItem.getSizeStr());
            searchBean.setFilePath(epumnfoItem.getPath());
            searchBean.setName(epumnfoItem.getFileName());
            searchBean.setId(id++);
            searchBean.setModifyTime(epumnfoItem.getModifyTime() * 1000);
            alldatas.add(searchBean);
        }
        Log.i(TAG, "getAllEpumDatas load complete and alldatas.size is:" + alldatas.size());
    }

    /**
     * Returns the text after the last separator. "/sdcard/DCIM/a.jpg" splits into "", "sdcard",
     * "DCIM", "a.jpg" and gives "a.jpg". String.split drops trailing empty strings, so
     * "/sdcard/DCIM/" gives "DCIM", and "/" alone gives an empty array, which the length check
     * catches.
     */
    public static String getNameByImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "path is null");
            return "";
        }
        String[] paths = path.split(File.separator);
        if (paths == null || paths.length == 0) {
            Log.i(TAG, "paths is null");
            return "";
        }
        return paths[paths.length - 1];
    }

    /**
     * An empty or null path gives "0KB" without touching the file system; otherwise FileUtils
     * formats the size.
     */
    public static String getSizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "paths is null");
            return "0KB";
        }
        return FileUtils.getFileSize(path);
    }

    /**
     * @param key         人为输入的关键字
     * @param searchBeans
     * @return ArrayList<SearchBean>
     * @MethodName search
     * @Description 根据SearchBean集合和从界面获取的key 返回满足条件的集合
     */
    public static ArrayList<SearchBean> search(String key, List<SearchBean> searchBeans) {
        // Builds a new list holding the matches in input order; the input list is not changed.
        ArrayList<SearchBean> searchResultList = new ArrayList<>();
        // Pattern.quote makes the key literal, so "a.b" matches only names containing "a.b", not
        // "axb". find() accepts the key anywhere in the name, matching is case-sensitive, and an
        // empty key matches every name.
        Pattern pattern = Pattern.compile(Pattern.quote(key));
        for (int i = 0; i < searchBeans.size(); i++) {
            String name = searchBeans.get(i).getName();
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                searchResultList.add(searchBeans.get(i));
            }
        }
        return searchResultList;
    }


    /**
     * Appends page index of the source list onto subsectionList without clearing it, so the caller
     * passes an empty list to get a single page.
     */
    public static void getSubsectionList(ArrayList<SearchBean> subsectionList, ArrayList<SearchBean> originalSearchResultList, int index) {
        if (originalSearchResultList == null || originalSearchResultList.size() == 0 || subsectionList == null) {
            Log.i(TAG, "getListData searchResultList is null or size == 0 or subsectionList == null");
            return;
        }
        int subsectionSize = originalSearchResultList.size();
        // Logs the count of full pages; for example, 120 items log 2.
        Log.i(TAG, "subsectionSize is: " + subsectionSize / 50);
        //判断是否越界
        int start = index * 50;
        // With 120 items, index 2 gives start 100 and an end clamped from 150 to 120, copying
        // items 100 to 119; index 3 gives start 150 and returns. A start equal to the size passes
        // this check, but the loop then copies nothing.
        if (start > subsectionSize) {
            Log.i(TAG, "(index * SUBSECTION)  > searchResultListSize need return");
            return;
        }
        int end = (index + 1) * 50;
        if (end > subsectionSize) {
            end = subsectionSize;
        }
        for (int i = start; i < end; i++) {
            subsectionList.add(originalSearchResultList.get(i));
        }
        Log.i(TAG, "subsectionList is:" + subsectionList.toString());
        Log.i(TAG, "subsectionList size is:" + subsectionList.size());
    }


    /**
     * Returns the hash string for the file at path, or an empty string when the path is empty or
     * nothing exists there.
     */
    public static String getMd5ByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "getMd5ByPath path is null or ''");
            return "";
        }
        File file = new File(path);
        if (!file.exists()) {
            Log.i(TAG, "getMd5ByPath file not exists");
            return "";
        }
        return EncryptUtils.encryptMD5File2String(file);
    }

    /**
     * The parameter is a list of beans, not paths; on return it holds only confirmed duplicates,
     * rewritten in place.
     */
    public static void getSameFileMap(ArrayList<SearchBean> path) {

        if (path.size() == 0) {
            Log.i(TAG, "searchBeans.size()  == 0");
            return;
        }

        Log.i(TAG, "getSameFileSizeMap sameFileBeansSize is:" + sameFileBeans.size());
        Long oldTime = System.currentTimeMillis();
        Log.i(TAG, "getSameFileMap oldTime is:" + oldTime);

        // Reads and hashes every existing regular file, so cost grows with the total bytes read;
        // null beans, empty paths, missing files and directories are skipped.
        for (int i = 0; i < path.size(); i++) {
            SearchBean searchBean = path.get(i);
            if (searchBean == null) {
                continue;
            }
            String filePath = searchBean.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                Log.i(TAG, "path is null or ''");
                continue;
            }
            File file = new File(filePath);
            if (!file.exists() || file.isDirectory()) {
                Log.i(TAG, "file == null || !file.exists()");
                continue;
            }
            String encryptMd5 = EncryptUtils.encryptMD5File2String(file);
            // Beans with equal hashes share one list; because the map is static, groups also
            // include beans from earlier calls.
            if (!sameFileMap.containsKey(encryptMd5)) {
                sameFileMap.put(encryptMd5, new ArrayList<SearchBean>());
            }
            if (sameFileMap.get(encryptMd5) == null || searchBean == null) {
                continue;
            }
            sameFileMap.get(encryptMd5).add(searchBean);
        }
        Long newTime = System.currentTimeMillis();
        Log.i(TAG, "getSameFileMap newTime is:" + newTime);
        Log.i(TAG, "getSameFileMap newTime - oldTime is:" + (newTime - oldTime));
        Log.i(TAG, "getSameFileMap sameMap size is:" + sameFileMap.size());
        List<List<SearchBean>> ans = new ArrayList<>();

        // Only hashes seen more than once form a group. Each group is sorted newest first, so its
        // first bean has the latest modify time.
        for (List<SearchBean> list : sameFileMap.values()) {
            if (list.size() > 1) {
                Collections.sort(list, new Comparator<SearchBean>() {
                    @Override
                    public int compare(SearchBean searchBean1, SearchBean searchBean2) {
                        if (searchBean1 == null || searchBean2 == null) {
                            return -1;
                        }
                        return Long.valueOf(searchBean2.getModifyTime()).compareTo
                                (Long.valueOf(searchBean1.getModifyTime()));
                    }
                });
                ans.add(list);
            }
        }
        int size = ans.size();
        Log.i(TAG, "ans size is:" + size);

        // Each SortBean records a group's index in ans and the time of its newest bean, so groups
        // can be reordered without moving them.
        List<SortBean> sortBeans = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            SortBean sortBean = new SortBean();
            sortBean.setId(i);
            sortBean.setModifyTime(ans.get(i).get(0).getModifyTime());
            sortBeans.add(sortBean);
        }
        Log.i(TAG, "sortBeans size is:" + sortBeans.size());
        Log.i(TAG, "sortBeans toString is:" + sortBeans.toString());

        // Orders groups newest first by their newest file; with group A newest at 500 and group B
        // at 900, B comes first. Collections.sort is stable, so groups with equal times keep the
        // HashMap iteration order.
        Collections.sort(sortBeans, new Comparator<SortBean>() {
            @Override
            public int compare(SortBean sortBean, SortBean t1) {
                return Long.valueOf(t1.getModifyTime()).compareTo(sortBean.getModifyTime());
            }
        });

        Log.i(TAG, "--------------------------------------------------------------------------------");
        Log.i(TAG, "sortBeans size is:" + sortBeans.size());
        Log.i(TAG, "sortBeans toString is:" + sortBeans.toString());

        List<List<SearchBean>> finalAns = new ArrayList<>();
        for (int i = 0; i < sortBeans.size(); i++) {
            int id = sortBeans.get(i).getId();
            Log.i(TAG, "id is:" + id);
            finalAns.add(ans.get(id));
        }

        Log.i(TAG, "getSameFileMap paths size is:" + path.size());
        // The input list is cleared and refilled, so a caller holding it, such as sameFileBeans,
        // sees the result.
        path.clear();
        Log.i(TAG, "getSameFileMapp aths size is:" + path.size());

        for (int i = 0; i < finalAns.size(); i++) {
            List<SearchBean> list = finalAns.get(i);
            Log.i(TAG, "---------------------i is" + i);
            for (SearchBean searchBean : list) {
                // Beans whose size string is null or "0B" are dropped even inside a duplicate
                // group, so a group can end up with fewer than two beans.
                if (searchBean.getSize() != null && !searchBean.getSize().equals("0B")) {
                    path.add(searchBean);
                }
            }
        }

        Log.i(TAG, "-------------------------------------------------------------------------------------------");
        Log.i(TAG, "getSameFileMapp end searchBeans size is:" + path.size());

        //重复文件的总体积
        sameFileBeansLength = 0;
        for (int i = 0; i < path.size(); i++) {
            SearchBean searchBean = path.get(i);
            if (!TextUtils.isEmpty(searchBean.filePath)) {
                File file = new File(searchBean.filePath);
                long length = file.length();
                sameFileBeansLength += length;
            }
        }
        // Marks the search done; getSameFileSizeMap will not run again while this stays true.
        isFindSameFileEnd = true;
    }

    /**
     * Recomputes the total from the current files behind sameFileBeans and stores it. A file
     * deleted since the search adds 0, as File.length returns 0 for a missing file.
     */
    public static long getAllSameFileLength() {
        sameFileBeansLength = 0;
        for (int i = 0; i < sameFileBeans.size(); i++) {
            SearchBean searchBean = sameFileBeans.get(i);
            if (TextUtils.isEmpty(searchBean.filePath)) {
                continue;
            }
            File file = new File(searchBean.filePath);
            long length = file.length();
            sameFileBeansLength += length;
        }
        return sameFileBeansLength;
    }

    /**
     * Needs getAllNewDatas to have filled allNewDatas. It compares byte lengths first so that only
     * files whose length is shared get hashed: with lengths 10, 10 and 20, only the two 10-byte
     * files reach getSameFileMap.
     */
    public static void getSameFileSizeMap() {
        Log.i(TAG, "getSameFileSizeMap start");
        if (allNewDatas.size() == 0) {
            Log.i(TAG, "allNewDatas.size() == 0");
            return;
        }

        if (isFindSameFileEnd) {
            Log.i(TAG, "isFindSameFileEnd == true");
            return;
        }

        Long oldTime = System.currentTimeMillis();
        for (int i = 0; i < allNewDatas.size(); i++) {
            SearchBean searchBean = allNewDatas.get(i);
            if (searchBean == null) {
                Log.i(TAG, "bean is null");
                continue;
            }
            // beans without a modify time (e.g. installed apks) are skipped
            if (searchBean.modifyTime == 0) {
                Log.i(TAG, "(allNewDatas.get(i).modifyTime == 0");
                continue;
            }
            String filePath = allNewDatas.get(i).filePath;

            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }
            // Empty files are left out, so zero-byte files never count as duplicates.
            long length = file.length();
            if (length == 0) {
                continue;
            }
            if (!sameFileSizeMap.containsKey(length)) {
                sameFileSizeMap.put(length, new HashSet<SearchBean>());
            }

            if (sameFileSizeMap.get(length) == null || searchBean == null) {
                continue;
            }
            sameFileSizeMap.get(length).add(searchBean);
        }
        Long newTime = System.currentTimeMillis();
        Log.i(TAG, "newTime - oldTime is:" + (newTime - oldTime));
        Log.i(TAG, "sameFileSizeMap size is:" + sameFileSizeMap.size());
        List<HashSet<SearchBean>> ans = new ArrayList<>();

        // A length seen only once cannot have a twin, so only sets with two or more beans go on.
        for (HashSet<SearchBean> set : sameFileSizeMap.values()) {
            if (set.size() > 1) {
                ans.add(set);
            }
        }

        Log.i(TAG, "ans size is:" + ans.size());

        // Appends to sameFileBeans without clearing it first; set iteration order is not fixed, so
        // candidates arrive in no set order until getSameFileMap sorts them.
        for (int i = 0; i < ans.size(); i++) {
            HashSet<SearchBean> set = ans.get(i);
            Log.i(TAG, "---------------------i is" + i);
            for (SearchBean searchBean : set) {
                sameFileBeans.add(searchBean);
            }
        }
        Log.i(TAG, "sameFileBeans -----------------------------------------------------------------------------------------------------------");
        Log.i(TAG, "sameFileBeans size is:" + sameFileBeans.size());
        Log.i(TAG, "will handlr md5");
        // Hashing confirms matching content; this call replaces the content of sameFileBeans with
        // the duplicates and sets isFindSameFileEnd.
        getSameFileMap(sameFileBeans);
    }


    /**
     * Deletes each checked bean's file through FileUtils and removes the bean from the list only
     * when deletion reports success, so a bean whose file could not be deleted stays listed and
     * checked.
     */
    public static void deleteSelectedBean(ArrayList<SearchBean> searchBeans) {
        if (searchBeans == null || searchBeans.size() == 0) {
            Log.i(TAG, "searchBeans == null || searchBeans.size() == 0");
        }

        Log.i(TAG, "deleteSelectedBean before size is:" + searchBeans.size());
        // Iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<SearchBean> iterator = searchBeans.iterator();
        while (iterator.hasNext()) {
            SearchBean searchBean = iterator.next();
            if (searchBean.isChecked()) {
                boolean deleteSameFileResult = FileUtils.deleteFile(searchBean.filePath);
                Log.i(TAG, "deleteSameFileResult is:" + deleteSameFileResult);
                if (deleteSameFileResult) {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "deleteSelectedBean after size is:" + searchBeans.size());
    }

    /**
     * Removes, in place, every item whose categoryId equals id; equals is called on id, so an item
     * with a null categoryId simply stays.
     */
    public static void deleteLocalVedio(List<RecommendVedioModel.RecommendVedioItem> vedios, String id) {
        if (vedios == null || vedios.size() == 0 || TextUtils.isEmpty(id)) {
            Log.i(TAG, "vedios == null || vedios.size() == 0 || TextUtils.isEmpty(id)");
        }

        Log.i(TAG, "deleteLocalVedio before size is:" + vedios.size());
        Iterator<RecommendVedioModel.RecommendVedioItem> iterator = vedios.iterator();
        while (iterator.hasNext()) {
            RecommendVedioModel.RecommendVedioItem item = iterator.next();
            if (id.equals(item.categoryId)) {
                iterator.remove();
            }
        }
        Log.i(TAG, "deleteLocalVedio after size is:" + vedios.size());
    }

    /**
     * Removes checked beans from the list only and touches no file. Returns false for a null or
     * empty list and true otherwise, even when nothing was checked.
     */
    public static boolean deleteDownloadingBean(ArrayList<SearchBean> searchBeans) {
        if (searchBeans == null || searchBeans.size() == 0) {
            Log.i(TAG, "searchBeans == null || searchBeans.size() == 0");
            return false;
        }
        Log.i(TAG, "deleteSelectedBean before size is:" + searchBeans.size());
        Iterator<SearchBean> iterator = searchBeans.iterator();
        while (iterator.hasNext()) {
            SearchBean searchBean = iterator.next();
            if (searchBean.isChecked()) {
                iterator.remove();
            }
        }
        Log.i(TAG, "deleteSelectedBean after size is:" + searchBeans.size());
        return true;
    }

    /**
     * Removes checked tasks unless AsyncTask reports them RUNNING, so pending and finished tasks
     * go while a running one stays even when checked. Returns true for any non-empty list.
     */
    public static boolean deleteDownloadingTask(ArrayList<DownloadUtil.DownloadTask> tasks) {
        if (tasks == null || tasks.size() == 0) {
            Log.i(TAG, "tasks == null || tasks.size() == 0");
            return false;
        }
        Log.i(TAG, "tasks before size is:" + tasks.size());

        Iterator<DownloadUtil.DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadUtil.DownloadTask task = iterator.next();
            if (task.getBean().isChecked() && task.getStatus() != AsyncTask.Status.RUNNING) {
                iterator.remove();
            }
        }
        Log.i(TAG, "tasks after size is:" + tasks.size());
        return true;
    }

}
