/*
 * Logs to logcat and queues each message in memory with a timestamp, where i and d are active only
 * in debug builds and e and eNow always are. The queue is flushed to a file on one background
 * thread at most once every five seconds. setLogPath must be called before anything reaches disk,
 * because writeLog and clearUILogs read LogFilePath and LogRoot. setContext lets the purge
 * timestamp be stored in SharedPreferences. A flush rotates the log file once it reaches 1 MiB
 * and, at most every six days, deletes files in LogRoot older than three days.
 */
package com.syvitia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MLog {

	/**
	 * Used only to reach SharedPreferences for the purge timestamp; while it is null, that
	 * timestamp is neither loaded nor saved.
	 */
	private static Context appContext;
	private static long lastStartTime; // 最后启动时间
	private static long lastWriteTime; // 最后写入日志时间
	private static String LogFilePath;
	private static String LogRoot;
	private static final ArrayList<String> msgList = new ArrayList<String>();

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setLogPath(String root, String file) {
		LogRoot = root;
		LogFilePath = file;
	}

	public static void i(String tag, String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		if (BuildCfg.debug) {
			Log.i(tag, logInfo);
			addMsg(logInfo);
		}
	}
	public static void d(String tag, String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		if (BuildCfg.debug) {
			Log.d(tag, logInfo);
			addMsg(logInfo);
		}
	}
	public static void e(String tag, String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		Log.e(tag, logInfo);
		// Unlike the other methods, this overload puts the tag in front of the queued message.
		addMsg(tag+" : "+logInfo);
	}


	public static final String TAG  = "link";
	public static final String TAG_N2A = "N2A";
	public static void eNow(String s) {
		if(TextUtils.isEmpty(s))return;
		Log.e(TAG, s);
		// Zeroing the last write time makes the five-second check in write pass, so the queued
		// lines, including this one, are handed to the executor at once.
		lastWriteTime = 0;
		addMsg(s);
	}
	
	public static void i(String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		if (BuildCfg.debug) {
			Log.i(TAG, logInfo);
			addMsg(logInfo);
		}
	}
	public static void d(String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		if (BuildCfg.debug) {
			Log.d(TAG, logInfo);
			addMsg(logInfo);
		}
	}
	public static void e(String logInfo) {
		if (TextUtils.isEmpty(logInfo)) return;
		Log.e(TAG, logInfo);
		addMsg(logInfo);
	}
	
	/**
	 * SimpleDateFormat keeps mutable state, so each logging thread gets its own instance.
	 */
	private static ThreadLocal<SimpleDateFormat> TLDateFormat = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		}
	};

	/**
	 * Messages logged within five seconds of the last flush stay queued until a later log call
	 * passes the interval.
	 */
	private static void addMsg(String msg) {
		synchronized (msgList) {
			String logTime = TLDateFormat.get().format(System.currentTimeMillis());
			msgList.add(logTime + "  " + msg);
		}
		write();
	}
	
	private static void write() {
		ArrayList<String> msgsTemp = null;
		if (System.currentTimeMillis() - lastWriteTime >= 5 * 1000) {
			lastWriteTime = System.currentTimeMillis();
			// The queue is copied and cleared under the lock so logging threads are not blocked
			// while the background thread builds and writes the batch.
			synchronized (msgList) {
				if (msgList.size() > 0) {
					msgsTemp = new ArrayList<String>(msgList);
					msgList.clear();
				}
			}
			if (msgsTemp != null && msgsTemp.size() > 0) {
				final ArrayList<String> tmp = msgsTemp;
				LOG_EXECUTOR.execute(new Runnable() {
					public void run() {
						try {
							StringBuilder sb = new StringBuilder("\n");
							for (String item : tmp) {
								sb.append(item).append("\n");
							}
							tmp.clear();
							writeLog(sb.toString());
							
							clearUILogs(); // 清楚缓存日志，三天前
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	public static final String KEY_UILOG_START_TIME = "uilog_start_time";
	/**
	 * A single worker thread writes batches one at a time in the order they were submitted.
	 */
	private static final ExecutorService LOG_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

	private static void clearUILogs() {
		// On the first run the stored start time is loaded; if none exists, the current time is
		// stored, which delays the first purge by six days.
		if (lastStartTime == 0) {
			lastStartTime = loadLongKey(KEY_UILOG_START_TIME);
			if (lastStartTime == 0) {
				lastStartTime = System.currentTimeMillis();
				saveLongKey(KEY_UILOG_START_TIME, lastStartTime);
			}
		}

		// For example, with a stored time of day 0, a flush on day 7 deletes files last modified
		// before day 4 and resets the stored time to day 7.
		if (System.currentTimeMillis() - lastStartTime < 6 * 24 * 60 * 60 * 1000l) {
			return;
		}

		try {
			File file = new File(LogRoot);
			if (!file.isDirectory()) return;

			File[] files = file.listFiles();
			if (files == null || files.length == 0) return;

			for (File f : files) {
				if (f != null && f.lastModified() < System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000l) f.delete(); // 日志保留3天
			}

			lastStartTime = System.currentTimeMillis();
			saveLongKey(KEY_UILOG_START_TIME, lastStartTime);
		} catch (Throwable e) {
		}
	}
	
	private static void saveLongKey(String key, long value) {
		Context context = appContext;
		if (context == null) return;
		// The preference file is named after the key itself.
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static long loadLongKey(String key) {
		Context context = appContext;
		if (context == null) return 0;
		SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getLong(key, 0l);
	}

	private static void writeLog(String msgs) {
		if (TextUtils.isEmpty(LogFilePath)) return;
		try {
			File logFile = new File(LogFilePath);
			// At 1,048,576 bytes the current file is renamed to LogRoot/<millis>.txt. The call
			// returns right after the rename without writing msgs, and the next batch starts a new
			// file.
			if (IOUtil.getFileSize(logFile) >= 1024l * 1024l) {
				logFile.renameTo(new File(LogRoot, System.currentTimeMillis() + ".txt"));
				return;
			}

			IOUtil.writeFile(logFile, msgs);
		} catch (Throwable e) {
		}
	}

}
