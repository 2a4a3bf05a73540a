package com.cylerix.android.dao.helper;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import com.syvitia.common.MLog;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * 默认错误处理引擎
 *
 */
public final class LinkDatabaseErrorHandler implements DatabaseErrorHandler {

    private static final String TAG = "DefaultDatabaseErrorHandler";

    public LinkDatabaseErrorHandler() {

    }

    /**
     * Deletes the corrupted database's files so the next open finds none. A closed handle cannot
     * list its attached databases, so only its main file goes.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        MLog.e(TAG, "LinkDatabaseErrorHandler Corruption reported by sqlite on database: " + dbObj.getPath());
        if (!dbObj.isOpen()) {
            deleteDatabaseFile(dbObj.getPath());
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        try {
            // Close the database, which will cause subsequent operations to fail.
            // before that, get the attached database list first.
            try {
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                /* ignore */
            }
            try {
                dbObj.close();
            } catch (SQLiteException e) {
                /* ignore */
            }
        } finally {
            // Delete all files of this corrupted database and its attached databases
            if (attachedDbs != null) {
                // getAttachedDbs includes the main database as an entry, so its file is deleted in
                // this loop as well.
                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFile(p.second);
                }
            } else {
                // No list of attached databases is available.
                // Simply delete the main database file.
                deleteDatabaseFile(dbObj.getPath());
            }
        }
    }

    private void deleteDatabaseFile(String fileName) {
        // In-memory and blank paths name no file on disk, so nothing is deleted.
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        MLog.e(TAG, "LinkDatabaseErrorHandler deleting the database file: " + fileName);
        try {
            // Failures are only logged, so corruption handling does not throw from here.
            deleteDatabase(new File(fileName));
        } catch (Exception e) {
            /* print warning and ignore exception */
            MLog.e(TAG, "LinkDatabaseErrorHandler delete failed: " + e.getMessage());
        }
    }

    /**
     * Deletes a database including its journal file and other auxiliary files
     * that may have been created by the database engine.
     *
     * @param file The database file path.
     * @return True if the database was successfully deleted.
     */
    public static boolean deleteDatabase(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        // Ends true if any one file was removed, not only if all were. Files that are already
        // missing just add false.
        boolean deleted = false;
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Master journals are named after the database plus "-mj" and a suffix, so they are
            // matched by prefix in the same directory.
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the directory cannot be read. In that case no master
            // journals are deleted.
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        return deleted;
    }
}
