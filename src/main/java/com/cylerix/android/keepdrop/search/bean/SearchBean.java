/*
 * Holds one file entry, used both for search results and for the download-status screen, as a
 * serializable bean with public fields plus getters and setters. Identity rests on filePath alone:
 * equals and hashCode both use only that field, so two beans with the same path match in
 * hash-based collections whatever their other fields hold. Natural ordering through compareTo is
 * by modifyTime, oldest first.
 */
package com.cylerix.android.keepdrop.search.bean;

import com.cylerix.android.keepdrop.data.net.model.FavoriteModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class SearchBean implements Comparable<SearchBean>, Serializable {
    public int id;
    public String fileImageUrl;
    public String name;
    /**
     * Size is kept as a ready-to-show string rather than a byte count, so it cannot be compared
     * numerically without parsing.
     */
    public String size;
    public String typeImageUrl;
    /**
     * Raw image bytes are stored and returned as the same array reference by the constructor,
     * getter and setter, so a change made through one holder shows in all of them.
     */
    public byte[] fileImagebytes;
    public String filePath;
    /**
     * Selection flag; it is not part of equals or hashCode, so checking or unchecking an entry
     * does not change its identity.
     */
    public boolean isChecked;
    public String type;


    public long duration;
    /**
     * The only field compareTo reads; it stays 0 unless set, because the main constructor does not
     * take it.
     */
    public long modifyTime;
    public String thumbPath;
    public FavoriteModel.ImageUrl imageUrl;

    //下载状态界面
    public int  downloadPercentage; //下载进度
    /**
     * Downloaded amount is a display string like downloadSpeed, not a number.
     */
    public String hasDownloadSize;//已下载大小
    public String downloadSpeed;//下载速度

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getHasDownloadSize() {
        return hasDownloadSize;
    }

    public void setHasDownloadSize(String hasDownloadSize) {
        this.hasDownloadSize = hasDownloadSize;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public FavoriteModel.ImageUrl getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(FavoriteModel.ImageUrl imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }


    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Fills the core fields only; duration, modifyTime, thumbPath, imageUrl and the download
     * fields keep their Java defaults (0, null) until their setters are called.
     */
    public SearchBean(int id, String fileImageUrl, String name, String size, String typeImageUrl, byte[] fileImagebytes, String filePath, boolean isChecked, String type) {
        this.id = id;
        this.fileImageUrl = fileImageUrl;
        this.name = name;
        this.size = size;
        this.typeImageUrl = typeImageUrl;
        this.fileImagebytes = fileImagebytes;
        this.filePath = filePath;
        this.isChecked = isChecked;
        this.type = type;

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The whole fileImagebytes array is printed element by element through Arrays.toString, so
        // the output grows with the image size; downloadSpeed is not included.
        return "SearchBean{" +
                "id=" + id +
                ", fileImageUrl='" + fileImageUrl + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", typeImageUrl='" + typeImageUrl + '\'' +
                ", fileImagebytes=" + Arrays.toString(fileImagebytes) +
                ", filePath='" + filePath + '\'' +
                ", isChecked=" + isChecked +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", modifyTime=" + modifyTime +
                ", thumbPath='" + thumbPath + '\'' +
                ", imageUrl=" + imageUrl +
                ", downloadPercentage=" + downloadPercentage +
                ", hasDownloadSize=" + hasDownloadSize +
                '}';
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, which also uses only filePath; Objects.hashCode gives 0
        // when filePath is null.
        return Objects.hashCode(filePath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means an instance of a subclass is never equal to a plain
        // SearchBean, even with the same path.
        if (o == null || getClass() != o.getClass()) return false;
        SearchBean that = (SearchBean) o;
        // Objects.equals treats two null paths as equal, so beans that have no path all match one
        // another.
        return Objects.equals(filePath, that.filePath);
    }

    public static final String IMAGE_TYPE = "IMAGE_TYPE";
    public static final String VIDEO_TYPE = "VIDEO_TYPE";
    public static final String AUDIO_TYPE = "AUDIO_TYPE";
    public static final String SYSTEM_APK_TYPE = "SYSTEM_APK_TYPE";
    public static final String USER_APK_TYPE = "USER_APK_TYPE";
    public static final String ZIP_TYPE = "ZIP_TYPE";
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String EPUM_TYPE = "EPUM_TYPE";

    public String getFileImageUrl() {
        return fileImageUrl;
    }

    public void setFileImageUrl(String fileImageUrl) {
        this.fileImageUrl = fileImageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }


    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public byte[] getFileImagebytes() {
        return fileImagebytes;
    }

    public void setFileImagebytes(byte[] fileImagebytes) {
        this.fileImagebytes = fileImagebytes;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    /**
     * Leaves every field at its default; callers fill the bean through setters or the public
     * fields.
     */
    public SearchBean() {
    }

    @Override
    public int compareTo(SearchBean searchBean) {
        // Ascending by modifyTime: a bean with 100 sorts before one with 200, and equal times
        // return 0 even when the paths differ.
        return Long.valueOf(modifyTime).compareTo(searchBean.getModifyTime());
    }
}
