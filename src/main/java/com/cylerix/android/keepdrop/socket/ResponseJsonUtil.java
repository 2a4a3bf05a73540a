/*
 * Builds the JSON reply strings sent back over the socket: an init reply with a head-image path
 * and the stored nickname, a ping reply listing the files queued for sending, and a bare status
 * reply. Each builder does its work inside a try block and returns the text of an empty JSONObject
 * if anything throws. getPingJson reads the queue held by PcFilePathManager.INSTANCE, appends
 * those models to the static localSendFileModels list, and then clears the queue through
 * clearSendFileModels.
 */
package com.cylerix.android.keepdrop.socket;

import android.util.Log;

import com.cylerix.android.keepdrop.constant.Constants;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.socket.model.SendFileModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseJsonUtil {
    public static final String TAG = "ResponseJsonUtil";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String IMAGE_HEAD_PATH = "imgheadpath";
    public static final String NICKNAME = "nickname";
    public static final String HEADIMG_PNG = "/headimg";
    public static final String PATH = "path";
    public static final String THUMB = "thumb";
    public static final String NAME = "name";
    public static final String SIZE = "size";
    public static final String FILETYPE = "filetype";
    public static final String FILELIST = "filelist";
    /**
     * getPingJson only ever appends to this list, so across many pings it holds every model that
     * was offered.
     */
    public static ArrayList<SendFileModel> localSendFileModels = new ArrayList<>();
    public static ArrayList<SendFileModel> downLoadSuccessFileModels = new ArrayList<>();
    public static List<String> filePaths = new ArrayList<>();

    /**
     * Reply shape is {"code":code,"data":{"imgheadpath":"/headimg","nickname":name}}; the nickname
     * comes from SPHelper key "user_name" and falls back to Constants.DEFAULT_NAME when nothing is
     * stored.
     */
    public static final String getInitJson(int code) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put(CODE, code);

            JSONObject dataJson = new JSONObject();
            dataJson.put(IMAGE_HEAD_PATH, HEADIMG_PNG);
            String name = SPHelper.getInstance().getString("user_name", Constants.DEFAULT_NAME);
            dataJson.put(NICKNAME, name);

            resultJson.put(DATA, dataJson);
            result = resultJson.toString();
            Log.i(TAG, "getInitJson result.toString() is:" + result);
        } catch (Exception e) {
            Log.i(TAG, "getInitJson has error");
            e.printStackTrace();
            // On failure the caller gets "{}", so the reply has no code field at all rather than a
            // partial object.
            result = new JSONObject().toString();
        }
        return result;
    }


    /**
     * Reply shape is {"code":code,"data":{"filelist":[...]}}, with one object per queued model
     * holding path, name, thumb, size and filetype; path and thumb carry the model's send ids
     * rather than file-system paths.
     */
    public static final String getPingJson(int code) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put(CODE, code);

            ArrayList<SendFileModel> sendFileModels = PcFilePathManager.INSTANCE.getSendFileModels();
            Log.i(TAG, "getPingJson start sendFileModels.size is:" + sendFileModels.size());
            if (sendFileModels != null && sendFileModels.size() > 0) {
                // The queued models are copied here, before the queue is cleared further down, so
                // a record of what was offered survives the clear.
                localSendFileModels.addAll(sendFileModels);
            }
            Log.i(TAG, "localSendFileModels is:" + localSendFileModels.size());
            JSONArray jsonArray = new JSONArray();
            for (SendFileModel sendFileModel : sendFileModels) {
                JSONObject stuJson=new JSONObject();
                stuJson.put(PATH, sendFileModel.getSendPcId());
                stuJson.put(NAME, sendFileModel.getFileName());
                stuJson.put(THUMB, sendFileModel.getSendPcThumbId());
                stuJson.put(SIZE, sendFileModel.getFileSize());
                // Appending "" sends the file type as a JSON string, so a type of 2 becomes "2".
                stuJson.put(FILETYPE, sendFileModel.getFileType() + "");
                jsonArray.put(stuJson);
            }
            JSONObject fileJson = new JSONObject();
            fileJson.put(FILELIST, jsonArray);

            resultJson.put(DATA, fileJson);

            // Clearing comes after the array is built; if anything above throws, this line is
            // skipped and the same files are listed again on the next ping.
            PcFilePathManager.INSTANCE.clearSendFileModels();
            result = resultJson.toString();
            Log.i(TAG, "getPingJson result.toString() is:" + result);
        } catch (Exception e) {
            Log.i(TAG, "getInitJson has error");
            e.printStackTrace();
            result = new JSONObject().toString();
        }
        return result;
    }

    /**
     * Maps true to {"code":0} and false to {"code":-1}, with no data object.
     */
    public static final String getDownloadOrUpload(boolean status) {
        String result = "";
        try {
            JSONObject resultJson = new JSONObject();
            if (status) {
                resultJson.put(CODE, 0);
            } else {
                resultJson.put(CODE, -1);
            }
            result = resultJson.toString();
            Log.i(TAG, "getPingJson result.toString() is:" + result);
        } catch (Exception e) {
            Log.i(TAG, "getInitJson has error");
            e.printStackTrace();
            result = new JSONObject().toString();
        }
        return result;
    }
}
