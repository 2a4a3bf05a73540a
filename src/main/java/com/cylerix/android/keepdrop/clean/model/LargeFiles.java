/*
 * Sorts found large files into video, audio, image, other and APK lists and keeps a running size
 * total for each list. addFile picks the list from the .apk suffix or from a file type code,
 * deleteByFilePath takes entries out and subtracts their sizes, and clearAll resets everything.
 * The setters replace a list or a total on its own, so callers that use them must keep each list
 * and its total in step.
 */
package com.cylerix.android.keepdrop.clean.model;

import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.clean.FileTypeUtil;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.file.model.LargeFileBean;
import com.cylerix.android.keepdrop.util.CleanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LargeFiles {

    /**
     * Log tag used by deleteByFilePath.
     */
    public static final String TAG = "LargeFiles";

    /**
     * Each list has a matching size field; addFile and deleteByFilePath update both together.
     */
    private List<LargeFileBean> videoList;
    private List<LargeFileBean> audioList;
    private List<LargeFileBean> imageList;
    private List<LargeFileBean> otherList;

    private long videoSize;
    private long audioSize;
    private long imageSize;
    private long otherSize;
    private long apkSize;

    /**
     * APK信息
     */
    private List<LargeFileBean> apkList;

    /**
     * Creates all five lists empty, so addFile, clearAll and deleteByFilePath never meet a null
     * list unless a setter passes one in.
     */
    public LargeFiles() {
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();
        imageList = new ArrayList<>();
        otherList = new ArrayList<>();

        apkList = new ArrayList<>();
    }

    public List<LargeFileBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<LargeFileBean> videoList) {
        this.videoList = videoList;
    }

    public List<LargeFileBean> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<LargeFileBean> audioList) {
        this.audioList = audioList;
    }

    public List<LargeFileBean> getImageList() {
        return imageList;
    }

    public void setImageList(List<LargeFileBean> imageList) {
        this.imageList = imageList;
    }

    public List<LargeFileBean> getOtherList() {
        return otherList;
    }

    public void setOtherList(List<LargeFileBean> otherList) {
        this.otherList = otherList;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }

    public List<LargeFileBean> getApkList() {
        return apkList;
    }

    public void setApkList(List<LargeFileBean> apkList) {
        this.apkList = apkList;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * A path ending in lower-case ".apk" goes down the APK branch only; "/a/b.APK" falls through
     * to the type check. If APK parsing returns null, the file is dropped and added to no list,
     * not even other.
     */
    public void addFile(LargeFileBean bean) {
        if (bean.path.endsWith(".apk")) {
            // Needs the application object to be available, because its PackageManager is used to
            // read the APK.
            ApkInfo info = CleanUtils.parseApkFile(ShareApplication.Companion.getApplication().getPackageManager(), new File(bean.path));
            if (info != null) {
                bean.apkInfo = info;
                apkList.add(bean);
                apkSize += bean.size;
            }
        } else {
            // Codes 9, 10 and 8 pick video, audio and image, and any other code goes to other; a
            // 5000-size file with code 9 adds 5000 to videoSize.
            int type = FileTypeUtil.getFileType(bean.path);
            // 9: video, 10: audio, 8: image
            if (type == 9) {
                videoList.add(bean);
                videoSize += bean.size;
            } else if (type == 10) {
                audioList.add(bean);
                audioSize += bean.size;
            } else if (type == 8) {
                imageList.add(bean);
                imageSize += bean.size;
            } else {
                otherList.add(bean);
                otherSize += bean.size;
            }
        }
    }

    /**
     * The sum of the five running totals, so it only matches the lists if the setters were not
     * used to change a list without its total.
     */
    public long getTotalSize() {
        return imageSize + videoSize + audioSize + otherSize + apkSize;
    }

    /**
     * Clears the existing list objects in place, so lists already handed out by the getters become
     * empty as well.
     */
    public void clearAll() {
        videoList.clear();
        audioList.clear();
        imageList.clear();
        otherList.clear();
        apkList.clear();

        videoSize = 0;
        audioSize = 0;
        imageSize = 0;
        otherSize = 0;
        apkSize = 0;
    }

    /**
     * Updates only the in-memory lists and totals and deletes nothing on disk. Paths must match
     * exactly. The lists are searched in order video, audio, image, other, apk, and the search
     * stops after the first list that holds a match; within that list every entry with the path is
     * removed. Two video entries of 300 with the same path lower videoSize by 600.
     */
    public void deleteByFilePath(String path) {
        // A null or empty path is logged and ignored, leaving all lists unchanged.
        if (TextUtils.isEmpty(path)) {
            Log.i(TAG, "path is null or ''");
            return;
        }
        Log.i(TAG, "path is:" + path);
        Log.i(TAG, "videoList size is:" + videoList.size());
        Log.i(TAG, "audioList size is:" + audioList.size());
        Log.i(TAG, "imageList size is:" + imageList.size());
        Log.i(TAG, "otherList size is:" + otherList.size());
        Log.i(TAG, "apkList size is:" + apkList.size());

        Iterator<LargeFileBean> videoListIt = videoList.iterator();
        boolean isDelete = false;
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        while (videoListIt.hasNext()) {
            LargeFileBean bean = videoListIt.next();
            if (path.equals(bean.path)) {
                Log.i(TAG, "videoListIt path.equals(bean.path) and bean.path is：" + bean.path);
                videoListIt.remove();
                videoSize = videoSize - bean.size;
                isDelete = true;
            }
        }
        if (!isDelete) {
            Iterator<LargeFileBean> audioListIt = audioList.iterator();
            while (audioListIt.hasNext()) {
                LargeFileBean bean = audioListIt.next();
                if (path.equals(bean.path)) {
                    Log.i(TAG, "audioListIt path.equals(bean.path) and bean.path is：" + bean.path);
                    audioListIt.remove();
                    audioSize = audioSize - bean.size;
                    isDelete = true;
                }
            }
        }
        if (!isDelete) {
            Iterator<LargeFileBean> imageListIt = imageList.iterator();
            while (imageListIt.hasNext()) {
                LargeFileBean bean = imageListIt.next();
                if (path.equals(bean.path)) {
                    Log.i(TAG, "imageListIt path.equals(bean.path) and bean.path is：" + bean.path);
                    imageListIt.remove();
                    imageSize = imageSize - bean.size;
                    isDelete = true;
                }
            }
        }
        if (!isDelete) {
            Iterator<LargeFileBean> otherListIt = otherList.iterator();
            while (otherListIt.hasNext()) {
                LargeFileBean bean = otherListIt.next();
                if (path.equals(bean.path)) {
                    Log.i(TAG, "otherListIt path.equals(bean.path) and bean.path is：" + bean.path);
                    otherListIt.remove();
                    otherSize = otherSize - bean.size;
                    isDelete = true;
                }
            }
        }
        // The apk list is searched last, so it does not need to set isDelete.
        if (!isDelete) {
            Iterator<LargeFileBean> apkListIt = apkList.iterator();
            while (apkListIt.hasNext()) {
                LargeFileBean bean = apkListIt.next();
                if (path.equals(bean.path)) {
                    Log.i(TAG, "apkListIt path.equals(bean.path) and bean.path is：" + bean.path);
                    apkListIt.remove();
                    apkSize = apkSize - bean.size;
                }
            }
        }
        // Logs the list sizes again so they can be compared with the counts logged before the
        // removal.
        Log.i(TAG, "videoList size is:" + videoList.size());
        Log.i(TAG, "audioList size is:" + audioList.size());
        Log.i(TAG, "imageList size is:" + imageList.size());
        Log.i(TAG, "otherList size is:" + otherList.size());
        Log.i(TAG, "apkList size is:" + apkList.size());
    }
}
