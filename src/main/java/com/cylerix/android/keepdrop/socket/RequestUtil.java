/*
 * Recognises HTTP and multipart header lines by substring and cuts a value out of them. Request
 * passes each line it reads through the is* tests and calls the matching get* only when a test
 * passes. All tests are case-sensitive, match anywhere in the line and return false for an empty
 * line.
 */
package com.cylerix.android.keepdrop.socket;

import android.text.TextUtils;
import android.util.Log;

public class RequestUtil {

    public static final String TAG = "RequestUtil";

    public static final String ORIGIN = "Origin";

    //分隔符 下级分隔符 在分割线后面
    public static char splite = '-';

    public static final String boundary = "boundary";

    public static final String content_Type = "Content-Type";

    public static final String multipart_form_data = "multipart/form-data";

    public static final int next_length = 2;

    public static final String content_length = "Content-Length";

    public static final String filename = "filename=";



    //从这里截取boundary
    // 36322704370428914636291159888
    //Content-Type: multipart/form-data; boundary=----------------------------36322704370428914636291159888

    //过滤出请求来源
    public static boolean isOrigin(String line){
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        if (line.contains(ORIGIN)){
            return true;
        }
        return false;
    }

    //过滤出分割线
    public static boolean isBoundary(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"isBoundary TextUtils.isEmpty(line)");
            return false;
        }
        // Only a request Content-Type header that names multipart/form-data and contains boundary
        // qualifies; a part header such as Content-Type: image/png does not.
        if (line.contains(content_Type) && line.contains(multipart_form_data) && line.contains(boundary)){
            Log.i(TAG,"line.contains(content_Type) && line.contains(multipart_form_data) && line.contains(boundary)");
            return true;
        }
        return false;
    }

    public static boolean isContentLength(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"isContentLength TextUtils.isEmpty(line)");
            return false;
        }
        if (line.contains(content_length)){
            return true;
        }
        return false;
    }

    //过滤文件名
    public static boolean isFilename(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"isFilename TextUtils.isEmpty(line)");
            return false;
        }
        if (line.contains(filename)){
            return true;
        }
        return false;
    }

    //过滤文件类型
    public static boolean isFileType(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"isFileType TextUtils.isEmpty(line)");
            return false;
        }
        // Any Content-Type line passes, including the request's multipart one; Request asks only
        // after a file name is known, so the part header is the one taken.
        if (line.contains(content_Type)){
            return true;
        }
        return false;
    }

    public static String getOrigin(String line){
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        String[] split = line.split(" ");
        if (split.length >= 2){
            return split[1];
        }
        return "";
    }

    public static String getBoundary(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"getBoundary TextUtils.isEmpty(line)");
            return "";
        }
        String boundary = "";
        int index = -1;
        // start ends at the = after boundary, or at 0 when boundary= is missing.
        int start = line.indexOf(RequestUtil.boundary + "=");
        start = start == -1 ? 0 : start + RequestUtil.boundary.length();
        // Scans back from the end, stopping before start, for the last hyphen; for
        // boundary=----abc123 the result is abc123. A boundary that itself contains a hyphen is
        // cut after its last hyphen.
        for (int i = line.length() - 1;i > start;i--){
            if (splite == line.charAt(i)){
                index = i;
                break;
            }
        }
        Log.i(TAG,"getBoundary index is:"+index);
        if (index != -1){
            boundary = line.substring(index+1);
        } else if (start > 0){
            boundary = line.substring(start + 1);
        }
        Log.i(TAG,"boundary is:"+boundary);
        return boundary;
    }


    public static String getContentLength(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"getContentLength TextUtils.isEmpty(line)");
            return "0";
        }
        // Takes the last colon-separated piece, trimmed, so Content-Length: 804 gives 804.
        String[] split = line.split(":");
        Log.i(TAG,"chars. length is："+split.length);
        if (split.length >= 2){
            Log.i(TAG,"chars[1].trim() is："+split[split.length -1].trim());
            String fileLength = split[split.length - 1].trim();
            try {
                // The piece is re-encoded from GBK to UTF-8; digits are the same bytes in both, so
                // a numeric length passes unchanged. An encoding error returns an empty string,
                // and a line without a colon returns 0.
                String newLength = new String(fileLength.getBytes("gbk"),"utf-8");
                Log.i(TAG,"newName is："+newLength);
                return newLength;
            }catch (Exception e){
                Log.i(TAG,"newName has error");
                return "";
            }
        }
        return "0";
    }

    public static String getFileName(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"getFileName TextUtils.isEmpty(line)");
            return "";
        }
        // For filename="a.txt" in a Content-Disposition line, splitting on quotes gives four
        // pieces, since the trailing empty one is dropped, and the last piece, a.txt, is returned;
        // fewer than four pieces give an empty string.
        String[] split = line.split("\"");
        Log.i(TAG,"strs.length is："+split.length);
        if (split.length > 3){
            Log.i(TAG,"chars[1].trim() is："+split[split.length -1].trim());
            return split[split.length - 1].trim();
        }
        return "";
    }

    public static String getFileType(String line){
        if (TextUtils.isEmpty(line)) {
            Log.i(TAG,"getFileType TextUtils.isEmpty(line)");
            return "";
        }
        // Returns the last colon-separated piece, trimmed, so Content-Type: image/png gives
        // image/png.
        String[] split = line.split(":");
        Log.i(TAG,"chars.length is："+split.length);
        if (split.length >= 2){
            Log.i(TAG,"chars[1].trim() is："+split[split.length -1].trim());
            return split[split.length - 1].trim();
        }
        return "";
    }
}
