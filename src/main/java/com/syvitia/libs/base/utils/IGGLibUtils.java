/*
 * Static Android helpers for text files in the app's internal storage, manifest meta-data lookups,
 * hour differences, event-count merging and random strings. The file helpers work on the same
 * internal files: saveFileToInternal appends, checkAndBackupFile moves a file to a backup name
 * once it passes a size limit, and loadInternalFile reads one back as text. No state is kept
 * between calls, and only differHour lets exceptions escape.
 */
package com.syvitia.libs.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.IOUtil;
import com.syvitia.libs.base.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class IGGLibUtils {
    private static String TAG = "IGGLibUtils";

	/**
	 * Appends data to an internal file.
	 */
	public static boolean saveFileToInternal(Context context, String data, String fileName) {
		// Cleared by either catch, so false means the file could not be opened or written. Data is
		// encoded with the platform default charset and appended after existing content.
		boolean bRet = true;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_APPEND);
			fos.write(data.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			bRet = false;
			e.printStackTrace();
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
		} finally {
			IOUtil.close(fos);
		}

		return bRet;
	}

	/**
	 * 
	 * @param context
	 * @param fInCacheMaxSize
	 *            This is internal cache file size MAX.
	 * @param fInCacheName
	 *            This is internal cache file name.
	 * @param fOutCacheName
	 *            This is out internal cache file name.
	 * @return
	 */
	public static boolean checkAndBackupFile(Context context, int fInCacheMaxSize, String fInCacheName, String fOutCacheName) {
		boolean bRet = false;
		File ef = context.getFileStreamPath(fInCacheName);
		if (!ef.exists()) {
			return false;
		}
		// Only a file strictly longer than fInCacheMaxSize bytes is copied. A file at or under the
		// limit returns false and stays in place.
		if (ef.length() > fInCacheMaxSize) {
			FileOutputStream fos = null;
			FileInputStream fis = null;
			try {
				fis = context.openFileInput(fInCacheName);
				// MODE_PRIVATE replaces any earlier backup instead of appending to it.
				fos = context.openFileOutput(fOutCacheName, Context.MODE_PRIVATE);
				byte[] buff = new byte[10240];
				int leen;
				// Copies in 10240-byte chunks until read returns -1.
				do {

					leen = fis.read(buff);
					if (leen >= 0) {
						fos.write(buff, 0, leen);
					}
				} while (leen >= 0);
				bRet = true;
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception exc2) {
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception exc2) {
					}
				}
			}
		}
		// The source is deleted only after a complete copy, so an exception mid-copy leaves the
		// original file in place.
		if (bRet) {
			ef.delete(); // delete fInCacheName
		}
		return bRet;
	}

	/**
	 * Load cache data
	 * 
	 * @param context
	 * @param fInCacheName
	 * @return
	 */
	public static String loadInternalFile(Context context, String fInCacheName) {
		// Returns "" when the file is missing, unreadable or too large for memory, since all three
		// are caught silently.
		String sRet = "";
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fInCacheName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;

			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			fis.close();
			sRet = bos.toString();
		} catch (IOException e) {
		} catch (OutOfMemoryError eExt) {
		} finally {
			IOUtil.close(fis);
		}
		return sRet;
	}

    /**
     * Calculating the time difference (how many hours)
     * @param fromTime
     * @param toTime
     * @return
     * @throws Exception
     */
    public static int differHour(String fromTime, String toTime) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-M-d HH:mm:ss" );
        Date froms = format.parse(fromTime);
        Date to = format.parse(toTime);
        // The cast truncates: a 5,400,000 ms gap is 1.5 hours and returns 1, and any gap under an
        // hour returns 0. -1 marks toTime before fromTime, and strings not matching the pattern
        // make parse throw.
        long d = to.getTime() - froms.getTime();
        if (d < 0) {
            return -1;
        }
        else {
            return (int)(d * 1.0 / (60 * 60 * 1000));
        }
    }

    public static String getApp_Key(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // With no meta-data in the manifest, metaData is null and this throws; the catch
                // below turns that into "".
                String appKey = appInfo.metaData.getString(Constant.APP_KEY);
                if (!TextUtils.isEmpty(appKey)) {
                    return appKey;
                } else {
                    if (Constant.DebugMode) {
                        Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                    }
                }
            }
        } catch (Exception e) {
            if (Constant.DebugMode) {
                Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return "";
    }

    public static int getApp_Id(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // getInt returns 0 for a missing key, so 0 serves as the not-found value.
                int appKey = appInfo.metaData.getInt(Constant.APP_ID);
                if (appKey != 0) {
                    return appKey;
                } else {
                    if (Constant.DebugMode) {
                        Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                    }
                }
            }
        } catch (Exception e) {
            if (Constant.DebugMode) {
                Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static String mergerEvent(String sEvents) {
        if (sEvents == null || sEvents.equalsIgnoreCase("")) {
            return "";
        }

        HashMap<String, Long> eventMap = new HashMap<>();
        // Entries are joined by '+', each "name*count", and counts for the same name are summed,
        // so "a*2+b*5+a*3" gives a*5 and b*5. Entries without '*' or with a non-numeric count are
        // skipped, and fields after the second are ignored.
        String[] lines = sEvents.split("\\+");
        for (String line : lines) {
            String[] items = line.split("\\*");
            if (items == null) {

            } else if (items.length > 1) {
                try {
                    long val = Long.parseLong(items[1]);
                    Long o = eventMap.get(items[0]);
                    if (o == null) {
                        eventMap.put(items[0], val);
                    } else {
                        eventMap.put(items[0], o + val);
                    }
                } catch (Exception e) {
                }
            }
        }

        StringBuilder sb = new StringBuilder();

        int i = 0;
        // HashMap iteration order is unspecified, so names may come out in a different order than
        // the input.
        for (java.util.Map.Entry<String, Long> pEvent: eventMap.entrySet()) {
            if (i++ > 0) {
                sb.append('+');
            }
            sb.append(pEvent.getKey());
            sb.append('*');
            sb.append(pEvent.getValue());
        }
        return sb.toString();
    }

    public static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<length;i++){
            // 62 is the length of str, so every index from 0 to 61 is reachable. A length of zero
            // or less returns "".
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

}
