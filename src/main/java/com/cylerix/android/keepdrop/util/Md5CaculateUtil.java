/*
 * Computes MD5 digests of local files as 32-character lowercase hex strings, either for one file
 * or for every file in a directory. Subdirectories are searched as well when the caller asks for
 * it.
 */
package com.cylerix.android.keepdrop.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地文件进行md5计算
 **/

public class Md5CaculateUtil{
 
    /**
     * 获取单个文件的MD5值！
     */
    public static String getFileMD5(File file) {
        // Returns null for a directory, a missing path, or any read or digest failure, and closes
        // the stream on the failure path.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1 KB chunks, so a large file never has to fit in memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
        // Signum 1 keeps the value positive, and the format pads it to 32 hex digits, so a digest
        // starting 0x0a yields a string starting with "0a".
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }
 
 
    /**
     * 获取目录下所有文件的MD5值
     */
    public static Map<String, String> getDirMD5(File path, boolean isContainChild) {
        // Returns null when path is not a directory, but an empty map when listFiles fails. Keys
        // are file paths, and files that cannot be hashed are skipped.
        if (!path.isDirectory()) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        String md5;
        File[] files = path.listFiles();
        if (files == null) {
            return map;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // 判断是否为文件夹
            if ( f.isDirectory() && isContainChild) {
 
                map.putAll(getDirMD5(f, isContainChild));
            } else {
                md5 = getFileMD5(f);
                if (md5 != null) {
                    map.put(f.getPath(), md5);
                }
            }
        }
        return map;
    }
 
}
