/*
 * Binds one cursor to typed getters for each CallLogInfo field, reading the row the cursor
 * currently points at.
 */
package com.github.melvono.calllog;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.github.melvono.BaseCursorHelper;

class CursorHelper extends BaseCursorHelper {
    private final Cursor cursor;

    CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Each getter returns null when its field's column was left out of the projection, for example
     * by Query.include.
     */
    @Nullable
    String getCachedName() {
        return getString(cursor, CallLogInfo.Field.CachedName.getColumn());
    }

    @Nullable
    String getCallNumber() {
        return getString(cursor, CallLogInfo.Field.CallNumber.getColumn());
    }

    @Nullable
    Integer getCallType() {
        return getInt(cursor, CallLogInfo.Field.CallType.getColumn());
    }

    @Nullable
    Long getCallTime() {
        return getLong(cursor, CallLogInfo.Field.CallTime.getColumn());
    }

    @Nullable
    Integer getDuration() {
        return getInt(cursor, CallLogInfo.Field.Duration.getColumn());
    }
}
