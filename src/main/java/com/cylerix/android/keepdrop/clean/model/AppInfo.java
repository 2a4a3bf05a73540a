/*
 * Describes one installed app for the cleaner: identity, icon, flags, source and storage paths,
 * app, cache and data sizes, cache locations and a checked state used for selection. It is
 * Parcelable, so the Parcel constructor and writeToParcel must read and write the same fields in
 * the same order; the drawable field is not written, so it is null after a round trip. The cache
 * size can be built up with addCacheSize, and cache paths are appended rather than replaced.
 */
package com.cylerix.android.keepdrop.clean.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppInfo implements Parcelable {
    /**
     * Android calls this to rebuild instances from a Parcel through the protected constructor and
     * to size arrays of them.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Not written to a Parcel, so a copy received through one has no drawable; getIcon reloads the
     * icon from applicationInfo instead.
     */
    private Drawable drawable;
    private String packageName;
    /**
     * 应用名称
     */
    private String name;
    /**
     * 最后更新时间
     */
    private long updateTime;
    /**
     * ApplicationInfo.FLAG_UPDATED_SYSTEM_APP:更新的系统应用
     * ApplicationInfo.FLAG_SYSTEM:系统应用
     * ApplicationInfo.FLAG_EXTERNAL_STORAGE:安装在sd卡
     */
    private int flags;

    private String externalPath;

    private String internalPath;

    private boolean isSystemProcess;

    private boolean isFilterProcess;//是否是过滤进程
    private String sourceDir;

    private long appSize;
    private long cacheSize;
    private long dataSize;
    /**
     * 缓存的路径
     */
    private String cachePath;
    /**
     * Stays null until setCachePathList is first called; after that the setter only ever appends
     * to it.
     */
    private List<String> cachePathList;

    /**
     * Must be set before getIcon is called, because getIcon dereferences it without a null check.
     */
    private ApplicationInfo applicationInfo;
    //是否选中
    private boolean isCheck;

    /**
     * Set only by the (type, size) constructor or setSize; the other constructors leave it at 0.
     */
    private int size;

    private int type;

    private List<SystemCache> sysCacheList;


    public AppInfo() {
    }

    /**
     * Fills only type and size and leaves every other field at its default, including null name
     * and package.
     */
    public AppInfo(int type, int size) {
        super();
        this.type = type;
        this.size = size;
    }

    /**
     * Sets type to 0 and leaves packageName and applicationInfo null, so they must be set
     * separately before getIcon or any lookup by package.
     */
    public AppInfo(String name, Drawable icon, long updateTime, int flags, String sourceDir) {
        super();
        this.name = name;
        this.drawable = icon;
        this.updateTime = updateTime;
        this.flags = flags;
        this.sourceDir = sourceDir;
        type = 0;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; if one side gains, loses or
     * reorders a field, every later field is read from the wrong slot.
     */
    protected AppInfo(Parcel in) {
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isFilterProcess = in.readByte() != 0;
        packageName = in.readString();
        name = in.readString();
        cacheSize = in.readLong();
        appSize = in.readLong();
        dataSize = in.readLong();
        updateTime = in.readLong();
        isSystemProcess = in.readByte() != 0;
        externalPath = in.readString();
        internalPath = in.readString();
        cachePath = in.readString();
        // A null list written with writeStringList comes back as null here, not as an empty list.
        cachePathList = in.createStringArrayList();
        // The entries are rebuilt with SystemCache.CREATOR, so SystemCache must stay Parcelable.
        sysCacheList = in.createTypedArrayList(SystemCache.CREATOR);
        sourceDir = in.readString();
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        flags = in.readInt();
        type = in.readInt();
        size = in.readInt();
        isCheck = in.readByte() != 0;
    }

    /**
     * The parameter named flags hides the field of the same name; it is passed on to
     * writeParcelable, while the app's own flags field is written through this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFilterProcess ? 1 : 0));
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(cacheSize);
        dest.writeLong(appSize);
        dest.writeLong(dataSize);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (isSystemProcess ? 1 : 0));
        dest.writeString(externalPath);
        dest.writeString(internalPath);
        dest.writeString(cachePath);
        dest.writeStringList(cachePathList);
        dest.writeTypedList(sysCacheList);
        dest.writeString(sourceDir);
        dest.writeParcelable(applicationInfo, flags);
        // this.flags is needed here; a plain flags would write the Parcel write flags instead of
        // the app flags.
        dest.writeInt(this.flags);
        dest.writeInt(type);
        dest.writeInt(size);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public List<SystemCache> getSysCacheList() {
        return sysCacheList;
    }

    public void setSysCacheList(List<SystemCache> sysCacheList) {
        this.sysCacheList = sysCacheList;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long memorySize) {
        this.appSize = memorySize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public boolean isFilterProcess() {
        return isFilterProcess;
    }

    public void setFilterProcess(boolean filterProcess) {
        isFilterProcess = filterProcess;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Loads the icon through the PackageManager on every call rather than caching it in drawable.
     */
    public Drawable getIcon(final PackageManager packageManager) {
        return applicationInfo.loadIcon(packageManager);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSystemProcess() {
        return isSystemProcess;
    }

    public void setSystemProcess(boolean systemProcess) {
        isSystemProcess = systemProcess;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public List<String> getCachePathList() {
        return cachePathList;
    }

    /**
     * Appends to the existing list instead of replacing it: with [a] stored, a call with [b]
     * leaves [a, b]. Passing null makes addAll throw a NullPointerException.
     */
    public void setCachePathList(List<String> cachePathList) {
        if (this.cachePathList == null) {
            this.cachePathList = new ArrayList<>();
        }
        this.cachePathList.addAll(cachePathList);
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }


    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public String getInternalPath() {
        return internalPath;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    /**
     * Adds to the running total rather than overwriting it: 100 followed by addCacheSize(50) gives
     * 150.
     */
    public void addCacheSize(long size) {
        this.cacheSize += size;
    }
}
