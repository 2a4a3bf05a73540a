/*
 * Parcelable group of Media items with a combined size, icon, type code and selection flag,
 * identified by uniqueId for equals and hashCode.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TrashListChildInfo implements Parcelable {
    /**
     * totalSize is stored as set and is not derived from fileList in this class.
     */
    public long totalSize;
    public byte[] icon;
    public List<Media> fileList;
    public int type;
    public String uniqueId;
    public boolean isSelect = false;

    public TrashListChildInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: size, icon, type, selection byte,
        // uniqueId, then the Media list.
        dest.writeLong(this.totalSize);
        dest.writeByteArray(this.icon);
        dest.writeInt(this.type);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.uniqueId);
        dest.writeTypedList(this.fileList);
    }

    protected TrashListChildInfo(Parcel in) {
        this.totalSize = in.readLong();
        this.icon = in.createByteArray();
        this.type = in.readInt();
        this.isSelect = in.readByte() != 0;
        this.uniqueId = in.readString();
        // The list is rebuilt through Media.CREATOR, so each item goes through Media's own parcel
        // order.
        this.fileList = in.createTypedArrayList(Media.CREATOR);
    }

    public static final Creator<TrashListChildInfo> CREATOR = new Creator<TrashListChildInfo>() {
        @Override
        public TrashListChildInfo createFromParcel(Parcel source) {
            return new TrashListChildInfo(source);
        }

        @Override
        public TrashListChildInfo[] newArray(int size) {
            return new TrashListChildInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TrashListChildInfo) {
            TrashListChildInfo info = (TrashListChildInfo) o;
            // Only uniqueId decides equality; totalSize, files and selection are ignored.
            return uniqueId.equals(info.uniqueId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null uniqueId hashes to 0.
        return uniqueId == null ? 0 : uniqueId.hashCode();
    }
}
