/*
 * Uploads a local file to a remote storage URL with an HTTP PUT through the gotev upload service,
 * and judges from stored values whether a fresh access token is needed. uploadFileToGcs skips the
 * upload when the server model marks the file as already present. Otherwise it builds the target
 * URL from the model's domain and path and starts a binary upload with a bearer token. It then
 * relays progress, success, failure and cancellation to the caller's listener. Each started
 * upload's delegate stays in a map keyed by upload id until a terminal callback removes it.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylerix.android.keepdrop.data.net.model.ResponseTokenModel;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.gcs.UploadToGCS;

import java.util.HashMap;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class RequestGcsUtil {

    public static final String TAG = "RequestGcsUtil";
    public Context context;
    //任务列表
    private HashMap<String, UploadStatusDelegate> mDelegateHashMap = new HashMap<>();
    /**
     * A single notification config, shared by every upload this instance starts.
     */
    private UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();

    public RequestGcsUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns true when no token is stored or no expiry time is stored, with 0 treated as absent;
     * otherwise returns the negation of TimeUtil.compareTimeStamp(now, expiry).
     */
    public Boolean checkRequestToken() {
        Boolean result = true;
        String accessToken = SPHelper.getInstance().getString("GCS_TOKEN", "");
        if (TextUtils.isEmpty(accessToken)) {
            return result;
        }

        long tokenExpireTime = SPHelper.getInstance().getLong("GCS_TOKEN_EXPIRE_TIME", 0L);
        if (tokenExpireTime == 0L) {
            return result;
        }
        long currentTime = TimeUtil.getTimeStamp();
        Log.i(TAG, "currentTime is:" + Long.valueOf(currentTime));
        Log.i(TAG, "tokenExpireTime is:" + tokenExpireTime);
        Boolean result2 = Boolean.valueOf(true);
        Boolean result3 = TimeUtil.compareTimeStamp(TimeUtil.getTimeStamp(), tokenExpireTime);
        result = !result3;
        Log.i(TAG, "result is:" + result);

        return result;
    }

    public void uploadFileToGcs(String path, ResponseTokenModel data, String token, UploadToGCS.UploadFileListener listener) {
        if (context == null) {
            Log.i(TAG, "context is null");
            return;
        }

        //如果文件存在，不需要上传
        if (data.getExist() == 1) {
            if (listener != null) {
                // When the file already exists, a missing path or domain is reported as a failure
                // with an empty id. Otherwise success is reported with the marker
                // "do_not_upload_server" in place of a URL, and no upload is queued.
                if (null == data.getPath() || null == data.getDomain()) {
                    listener.uploadFailed("", "server error");
                    return;
                }

                if (data.getPath().contains(data.getDomain())) {
                    listener.uploadSuccess("", "do_not_upload_server");
                } else {
                    listener.uploadSuccess("", "do_not_upload_server");
                }
            }
            // Returns here even with a null listener, so an existing file never reaches the upload
            // code.
            return;
        }
        Log.i(TAG, "data.getBucket() is:" + data.getBucket());
        String remotePath = data.getPath();
        String domain = data.getDomain();
        // For example, domain "D" and path "p/f.png" give "D/p/f.png".
        final String pathFile = domain + "/" + remotePath;
        Log.i(TAG, "uploadFileToGcs path is:" + pathFile);
        String url = pathFile;
        UploadStatusDelegate uploadStatusDelegate = null;
        OkHttpClient uploadClient = OkHttpUtility.getHttpClient();
        // This assigns a static field of UploadService, so the OkHttp stack applies to every
        // upload the service runs, not only this one.
        UploadService.HTTP_STACK = new OkHttpStack(uploadClient);
        try {
            uploadStatusDelegate = new UploadStatusDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {
                    Log.i(TAG, "uploadFileToGcs onProgress");
                    if (null != listener) {
                        listener.onProgress(uploadInfo.getUploadId(), uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
                    }
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                    if (exception != null) {
                        Log.i(TAG, "uploadFileToGcs onError" + exception.toString());
                        exception.printStackTrace();
                    } else {
                        Log.i(TAG, "exception == null");
                    }
                    if (serverResponse != null) {
                        Log.i(TAG, "serverResponse code is:" + (serverResponse.getHttpCode()));
                    }
                    if (uploadInfo != null) {
                        Log.i(TAG, "uploadInfo code is:" + (uploadInfo.toString()));
                    }
                    if (null != listener) {
                        listener.uploadFailed(uploadInfo.getUploadId(), "Upload Failed:");
                    }
                    // The entry is dropped after a failure, so a failed upload id no longer holds
                    // its delegate.
                    mDelegateHashMap.remove(uploadInfo.getUploadId());
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    Log.i(TAG, "uploadFileToGcs onCompleted");
                    if (null != listener) {
                        // Success reports pathFile, the URL the file was PUT to, captured as a
                        // final local for use inside this callback.
                        listener.uploadSuccess(uploadInfo.getUploadId(), pathFile);
                    }
                    mDelegateHashMap.remove(uploadInfo.getUploadId());
                    MLog.d(TAG, "left:" + mDelegateHashMap.size());
                }

                @Override
                public void onCancelled(Context context, UploadInfo uploadInfo) {
                    Log.i(TAG, "uploadFileToGcs onCancelled");
                    if (null != listener) {
                        listener.uploadFailed(uploadInfo.getUploadId(), "Upload Cancelled");
                    }
                    mDelegateHashMap.remove(uploadInfo.getUploadId());
                }
            };

            // Sends the file's raw bytes with PUT and an Authorization bearer header; the returned
            // id keys the map and is passed to every listener callback.
            String upLoadId = new BinaryUploadRequest(context, url)
                    .setMethod("PUT")
                    .addHeader("Authorization", "Bearer " + token)
                    .setFileToUpload(path)
                    .setNotificationConfig(uploadNotificationConfig)
                    .setDelegate(uploadStatusDelegate)
                    .startUpload();
            mDelegateHashMap.put(upLoadId, uploadStatusDelegate);
            if (null != listener) {
                listener.uploadStart(upLoadId);
            }
        } catch (Exception exc) {
            // Failures while building or starting the request are logged and reported to the
            // listener with an empty upload id.
            Log.e("AndroidUploadService", exc.getMessage(), exc);
            if (null != listener) {
                listener.uploadFailed("", "Upload Failed:");
            }
        }
    }
}
