/*
 * A Parcelable value: writeToParcel and the Parcel constructor must handle name, packageName,
 * cacheSize and applicationInfo in the same order, and a field added to one must be added to the
 * other. CREATOR is what Android uses to rebuild instances, while the no-argument constructor
 * serves code that fills one through setters.
 */
package com.cylerix.android.keepdrop.clean.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The system-held cache of one installed app. Parcelled inside AppInfo; like there, the drawable
 * is not parcelled, so it is null after crossing a Parcel.
 */
public class SystemCache implements Parcelable {
    public static final Creator<SystemCache> CREATOR = new Creator<SystemCache>() {
        @Override
        public SystemCache createFromParcel(Parcel in) {
            return new SystemCache(in);
        }

        @Override
        public SystemCache[] newArray(int size) {
            // Used by Parcel when reading a typed array of these entries.
            return new SystemCache[size];
        }
    };

    private String name;
    private String packageName;
    private long cacheSize;
    private ApplicationInfo applicationInfo;
    private Drawable drawable;

    public SystemCache() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected SystemCache(Parcel in) {
        name = in.readString();
        packageName = in.readString();
        cacheSize = in.readLong();
        // ApplicationInfo's class loader is passed so that its class can be found when the parcel
        // is read.
        applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeLong(cacheSize);
        // The flags are passed on to ApplicationInfo's own writing.
        dest.writeParcelable(applicationInfo, flags);
    }

    @Override
    public int describeContents() {
        // 0 because the parcelled content holds no file descriptors.
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
