/*
 * Parcelable, cloneable record for one media or trash item, carrying its path, size, times, type
 * code, owning package and UI state such as selection and audio playback. Identity rests on the
 * path alone: equals and hashCode compare only path, so two items with the same path but different
 * names or sizes are equal in sets and maps. Parceling writes and reads the fields in one fixed
 * order.
 */
package com.cylerix.android.keepdrop.clean.trash.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable, Cloneable {
    /**
     * Values for audioPlayState; a new Media starts at AUDIO_STATE_NONE.
     */
    public static final int AUDIO_STATE_NONE = 0;
    public static final int AUDIO_STATE_PAUSE = 1;
    public static final int AUDIO_STATE_PLAY = 2;
    public long id;// ID
    public String path;
    public String originPath;//回收站原始路径
    public String name;
    public byte[] icon;
    public long size;
    public long time;
    public int mimeType;
    public String pkgName;
    public String appName;
    public long duration;// Duración (ms)
    public String durations;// Formatear la duración // hh: mm: ss

    public boolean isSelect;// Si está seleccionado
    public boolean isCollect;
    public int audioPlayState = AUDIO_STATE_NONE;
    //Eliminar el tipo de la basura
    public int trashType;
    public int timeType;

    public Media() {

    }

    /**
     * Sets only the five given fields; the rest keep their defaults, e.g. id 0 and audioPlayState
     * AUDIO_STATE_NONE.
     */
    public Media(String path, String name, long time, long size, int mimeType) {
        this.path = path;
        this.time = time;
        this.size = size;
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * The four type checks test distinct mimeType codes, so at most one is true; any other code
     * makes all four false.
     */
    public boolean isVideo() {
        return mimeType == 2;
    }

    public boolean isImage() {
        return mimeType == 1;
    }

    public boolean isFile() {
        return mimeType == 3;
    }

    public boolean isVoice() {
        return mimeType == 4;
    }

    @Override
    public int hashCode() {
        // The hash goes by path alone, matching equals; a null path leaves only the seed. Example:
        // a null path gives 17.
        int result = 17;
        if (null != path) {
            int hashcode = path.hashCode();
            result = 31 * result + hashcode;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two null paths count as equal, which matches the seed-only hash.
        if (o instanceof Media) {
            Media info = (Media) o;
            return path == null ? info.path == null : path.equals(info.path);
        } else {
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field; the icon array reference is shared with the
        // copy, not duplicated.
        Media media = (Media) super.clone();
        media.id = id;
        media.path = path;
        media.originPath = originPath;
        media.name = name;
        media.icon = icon;
        media.size = size;
        media.time = time;
        media.mimeType = mimeType;
        media.duration = duration;
        media.durations = durations;
        media.isSelect = isSelect;
        media.isCollect = isCollect;
        media.audioPlayState = audioPlayState;
        media.trashType = trashType;
        media.timeType = timeType;
        media.pkgName = pkgName;
        media.appName = appName;
        return media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, since reads are positional.
        // audioPlayState is not written, so a copy rebuilt from a parcel starts at
        // AUDIO_STATE_NONE.
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.originPath);
        dest.writeString(this.name);
        dest.writeByteArray(this.icon);
        dest.writeLong(this.size);
        dest.writeLong(this.time);
        dest.writeInt(this.mimeType);
        dest.writeLong(this.duration);
        dest.writeString(this.durations);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCollect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.trashType);
        dest.writeInt(this.timeType);
        dest.writeString(this.pkgName);
        dest.writeString(this.appName);
    }

    protected Media(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.originPath = in.readString();
        this.name = in.readString();
        this.icon = in.createByteArray();
        this.size = in.readLong();
        this.time = in.readLong();
        this.mimeType = in.readInt();
        this.duration = in.readLong();
        this.durations = in.readString();
        this.isSelect = in.readByte() != 0;
        this.isCollect = in.readByte() != 0;
        this.trashType = in.readInt();
        this.timeType = in.readInt();
        this.pkgName = in.readString();
        this.appName = in.readString();
    }

    /**
     * CREATOR is what Parcel and typed lists, such as TrashListChildInfo's file list, use to
     * rebuild Media objects.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
