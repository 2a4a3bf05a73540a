/*
 * Base helpers that read one named column from a cursor's current row, returning null when the
 * cursor has no such column.
 */
package com.github.melvono;

import android.database.Cursor;

import androidx.annotation.Nullable;

public class BaseCursorHelper {

    @Nullable
    protected String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column outside the cursor's projection, and that case
        // becomes null instead of an exception.
        int columnIndex = cursor.getColumnIndex(column);
        return columnIndex == -1 ? null : cursor.getString(columnIndex);
    }

    @Nullable
    protected Integer getInt(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return columnIndex == -1 ? null : cursor.getInt(columnIndex);
    }

    @Nullable
    protected Long getLong(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return columnIndex == -1 ? null : cursor.getLong(columnIndex);
    }
}
