/*
 * Maps a file path to a numeric type code based on its extension. getFileType looks up the
 * lower-cased extension in a table of image, audio and video extensions and returns 8, 10 or 9,
 * falling back to 6. It also treats mp4 files under two folders as audio. getReportFileType uses
 * its own hard-coded checks and a different set of codes. The same file can therefore get
 * different numbers from the two methods: a png gives 8 from one and 4 from the other.
 */
package com.cylerix.android.keepdrop.clean;

import android.text.TextUtils;

import com.cylerix.android.keepdrop.constant.Constants;

import java.util.HashMap;

public class FileTypeUtil {
    private static final String MIME_IMAGE = "image";
    private static final String MIME_AUDIO = "audio";
    private static final String MIME_VIDEO = "video";

    /**
     * Path prefixes compared with startsWith. Any path that begins with one of them, including
     * files in subfolders, counts as audio.
     */
    private static String[] sAudioPath = {
            Constants.SD_PATH + "/Android/data/com.instagram.android/files/music",
            Constants.SD_PATH + "/Music/Instagram",
    };

    /**
     * Maps an extension (lower case, without the dot) to a coarse media kind; only getFileType
     * reads it.
     */
    private static final HashMap<String, String> sFileTypes = new HashMap<>();

    static {
        // Image
        sFileTypes.put("jpg", MIME_IMAGE);
        sFileTypes.put("jpeg", MIME_IMAGE);
        sFileTypes.put("png", MIME_IMAGE);
        sFileTypes.put("webp", MIME_IMAGE);
        sFileTypes.put("gif", MIME_IMAGE);
        sFileTypes.put("bmp", MIME_IMAGE);

        // Audio
        sFileTypes.put("mp3", MIME_AUDIO);
        sFileTypes.put("m4a", MIME_AUDIO);
        sFileTypes.put("wav", MIME_AUDIO);
        sFileTypes.put("amr", MIME_AUDIO);
        sFileTypes.put("awb", MIME_AUDIO);
        sFileTypes.put("wma", MIME_AUDIO);
        sFileTypes.put("ogg", MIME_AUDIO);
        sFileTypes.put("flac", MIME_AUDIO);
        sFileTypes.put("opus", MIME_AUDIO);
        sFileTypes.put("slk", MIME_AUDIO);

        // Video
        sFileTypes.put("mp4", MIME_VIDEO);
        sFileTypes.put("m4v", MIME_VIDEO);
        sFileTypes.put("mov", MIME_VIDEO);
        sFileTypes.put("3gpp", MIME_VIDEO);
        sFileTypes.put("3gpp2", MIME_VIDEO);
        sFileTypes.put("wmv", MIME_VIDEO);
        sFileTypes.put("avi", MIME_VIDEO);
        sFileTypes.put("mkv", MIME_VIDEO);
        sFileTypes.put("flv", MIME_VIDEO);
        sFileTypes.put("rm", MIME_VIDEO);
        sFileTypes.put("rmvb", MIME_VIDEO);
        sFileTypes.put("asf", MIME_VIDEO);
        sFileTypes.put("asx", MIME_VIDEO);
        sFileTypes.put("vob", MIME_VIDEO);
    }

    /**
     * An empty or null path never counts as special.
     */
    private static boolean specialAudioPath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        for (String p : sAudioPath) {
            if (path.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    public static int getFileType(String path) {
        String type = null;
        // Null when the name has no dot or ends with a dot, as in "README" or "a.". Such paths
        // skip the lookup and fall through to 6.
        String ext = getExtensionName(path);
        if (ext != null) {
            // mp4 files in these folders hold audio
            if ("mp4".equalsIgnoreCase(ext) && specialAudioPath(path)) {
                // This check runs before the table lookup, which would otherwise class an mp4 as
                // video (9).
                return 10;
            }
            // Lower-casing makes the match case-insensitive: "IMG.JPG" finds "jpg" and returns 8.
            type = sFileTypes.get(ext.toLowerCase());
        }
        if (!TextUtils.isEmpty(type)) {
            if (type.contains(MIME_VIDEO)) {
                return 9;
            } else if (type.contains(MIME_IMAGE)) {
                return 8;
            } else if (type.contains(MIME_AUDIO)) {
                return 10;
            }
        }
        // An unknown extension or none at all returns 6, for example "notes.txt" or "data".
        return 6;
    }

    private static String getExtensionName(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            // lastIndexOf picks the final extension, so "clip.tar.mp4" yields "mp4". The dot must
            // not be the last character.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return null;
    }

    /**
     * Separate mapping with its own codes. png, jpg and jpeg give 4; mp3, m4a, aac and flac give
     * 5; mp4 gives 3; apk 2; txt 6; zip 7; kcf 9; epum 8. Anything else, or a path with no usable
     * extension, returns 10.
     */
    public static int getReportFileType(String path) {
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            if ((dot > -1) && (dot < (path.length() - 1))) {
                // Lower-cased once, so "PHOTO.PNG" matches "png" and returns 4.
                String tmp = path.substring(dot + 1).toLowerCase();
                if (tmp.equals("png") || tmp.equals("jpg") || tmp.equals("jpeg")) {
                    return 4;
                }
                if (tmp.equals("mp3") || tmp.equals("m4a") || tmp.equals("aac") || tmp.equals("flac")) {
                    return 5;
                }
                if (tmp.equals("mp4")) {
                    return 3;
                }
                if (tmp.equals("kcf")) {
                    return 9;
                }
                if (tmp.equals("apk")) {
                    return 2;
                }
                if (tmp.equals("txt")) {
                    return 6;
                }
                if (tmp.equals("zip")) {
                    return 7;
                }
                if (tmp.equals("epum")) {
                    return 8;
                }
            }
        }
        return 10;
    }

}
