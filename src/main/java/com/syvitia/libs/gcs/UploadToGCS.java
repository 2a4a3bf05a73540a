/*
 * Drives a file upload in three steps. It gets a token from the file-token server, PUTs the file
 * through the background upload service to the storage URL the server returns, and then reports
 * the finished upload back to the token server. The singleton holds the context and server URL set
 * by init, plus the token and its expiry, which later uploads reuse until the expiry passes.
 * Network work runs on Bolts background tasks. Results reach callers only through
 * UploadFileListener callbacks.
 */
package com.syvitia.libs.gcs;

import android.content.Context;
import android.util.Log;

import bolts.Task;

import com.syvitia.common.MLog;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.gcs.mode.TokenRespones;
import com.syvitia.libs.gcs.mode.TokenResponesData;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.BinaryUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

/**
 * File upload to GCS
 */
public class UploadToGCS {

  private static UploadToGCS   uploadToGCS = new UploadToGCS();
  private Context              context;
  private String               url;
  private String               token;
  private UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();
  /**
   * Holds each live delegate by upload id from its start until its error, cancel or completion
   * callback. It is synchronized because entries are added on the uploading thread and removed
   * from callbacks and background tasks.
   */
  private Map<String, UploadStatusDelegate> mDelegateHashMap = Collections.synchronizedMap(new HashMap<>());
  /**
   * Taken directly from the token response and compared against System.currentTimeMillis() before
   * each upload.
   */
  private long                 expire;    //token effective time

  public static UploadToGCS getUploadToGCS() {
    return uploadToGCS;
  }

  private UploadToGCS() {}

  public UploadNotificationConfig getUploadNotificationConfig() {
    return uploadNotificationConfig;
  }

  public void setUploadNotificationConfig(UploadNotificationConfig uploadNotificationConfig) {
    this.uploadNotificationConfig = uploadNotificationConfig;
  }

  public void init(Context context, String url) {
    this.context = context;
    this.url = url;

    // Sets the upload service's global namespace, which applies to every upload in the process.
    UploadService.NAMESPACE = "com.syvitia.libs.statistics";
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * A missing token, or an expiry already passed, fetches a new token before uploading; otherwise
   * the cached token is used. Example: with expire 1000 and a current time of 1500, the fetch path
   * runs.
   */
  public void uploadFile(String securityKey, String localFile, final UploadFileListener uploadFileListener) {
    if ((token == null) || (System.currentTimeMillis() > expire)) {
      tokenInitAndUpload(securityKey, localFile, uploadFileListener);
    } else {
      tokenExsitAndUpload(securityKey, localFile, uploadFileListener);
    }
  }

  /**
   * token exists and upload
   *
   * @param localFile
   * @param uploadFileListener
   */
  private void tokenExsitAndUpload(String securityKey, String localFile, final UploadFileListener uploadFileListener) {
    // The check runs in the background; a missing file is reported as 'File not found' with an
    // empty upload id.
    Task.callInBackground(() -> {
      File file = new File(localFile);
      if (file.exists()) {

        TokenResponesData tokenResponesData = new TokenResponesData();
        // The domain comes from the keepdrop.server system property, with a built-in default.
        // exist is set to 0, so uploadFileToGcs always goes on to the PUT here.
        tokenResponesData.setDomain(System.getProperty("keepdrop.server", "https://storage.googleapis.com/example-bucket"));
        tokenResponesData.setPath("common_dev/CA56E3ABBBF366EB96BA7B09D6F1625C0BB155AEDBF0BA2D23661FBB989194ED.jpg");
        tokenResponesData.setExist(0);

        uploadFileToGcs(securityKey, localFile, uploadFileListener, tokenResponesData);
      } else if (uploadFileListener != null) {
        uploadFileListener.uploadFailed("", "File not found");
      }
      return null;
    });
  }

  /**
   * Token initialization and upload
   *
   * @param localFile
   * @param uploadFileListener
   */
  private void tokenInitAndUpload(String securityKey, String localFile, final UploadFileListener uploadFileListener) {
    Task.callInBackground(() -> {

      // The token check is repeated inside the task because another upload may have refreshed the
      // token in the meantime. The task yields null when the file is missing, the request fails,
      // the code is non-zero, or the token turns out to be valid.
      if ((token == null) || (System.currentTimeMillis() > expire)) {
        File file = new File(localFile);
        if (file.exists()) {
          String fileName = file.getName();
          String md5 = GCSTokenGet.md5HashCode(new FileInputStream(file));
          TokenRespones tokenRespones = GCSTokenGet.getToken(context, url, md5, fileName, securityKey);
          if ((tokenRespones != null) && (tokenRespones.getCode() == 0)) {
            // Only a response with code 0 updates the cached token and expiry, so a failure keeps
            // any earlier values.
            expire = tokenRespones.getData().getExpire();
            token = tokenRespones.getData().getToken();
            return tokenRespones;
          }
        }
        return null;
      }
      return null;
    }).continueWith(task -> {
      // getResult is also null when the background task threw, so every such case is reported as
      // 'Server error'.
      TokenRespones tokenRespones = task.getResult();
      if (tokenRespones == null) {
        if (uploadFileListener != null) {
          uploadFileListener.uploadFailed("", "Server error");
        }
        return null;
      }
      uploadFileToGcs(securityKey, localFile, uploadFileListener, tokenRespones.getData());
      return null;
    });
  }

  /**
   * exist == 1 starts no upload; success is reported at once with the file's URL.
   */
  private void uploadFileToGcs(String securityKey, String localFile, final UploadFileListener uploadFileListener, final TokenResponesData tokenResponesData) {
    if (tokenResponesData.getExist() == 1) {
      if (uploadFileListener != null) {
        if ((tokenResponesData.getPath() == null) || (tokenResponesData.getDomain() == null)) {
          uploadFileListener.uploadFailed("", "server error");
          return;
        }

        // A path that already contains the domain is used as it is. Otherwise the two are joined
        // with '/': domain d and path a/b.jpg give d/a/b.jpg.
        if (tokenResponesData.getPath().contains(tokenResponesData.getDomain())) {
          uploadFileListener.uploadSuccess("", tokenResponesData.getPath());
        } else {
          uploadFileListener.uploadSuccess("", tokenResponesData.getDomain() + "/" + tokenResponesData.getPath());
        }
      }
      return;
    }

    final String url = tokenResponesData.getDomain() + "/" + tokenResponesData.getPath();
    OkHttpClient client = OkHttpUtility.getHttpClient();
    // Replaces the upload service's global HTTP stack with one built on the shared OkHttp client;
    // this applies to every upload started afterwards.
    UploadService.HTTP_STACK = new OkHttpStack(client);
    try {
      final UploadStatusDelegate uploadStatusDelegate = new UploadStatusDelegate() {
        @Override
        public void onProgress(Context context, UploadInfo uploadInfo) {
          if(uploadFileListener != null) {
            uploadFileListener.onProgress(uploadInfo.getUploadId(), uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
          if(uploadFileListener != null){
            uploadFileListener.uploadFailed( uploadInfo.getUploadId(), "Upload Failed");
          }

          mDelegateHashMap.remove(uploadInfo.getUploadId());
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse){

          if(uploadFileListener != null){
            // The caller hears of success before the server report below. That report runs on its
            // own task, and its result is not checked.
            uploadFileListener.uploadSuccess(uploadInfo.getUploadId(), url);
          }

          Task.callInBackground(() -> {
            // The file is hashed again so the report carries its hash as file_key.
            String md5 = GCSTokenGet.md5HashCode(new FileInputStream(localFile));
            GCSTokenGet.fileUploadSuccess(context, UploadToGCS.this.url, md5, tokenResponesData.getPath(), securityKey);
            // The delegate is removed only after the report, so the count logged below may still
            // include this upload.
            mDelegateHashMap.remove(uploadInfo.getUploadId());
            return null;
          });

          MLog.d("AAAAAA", "left:" + mDelegateHashMap.size());
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {

          if(uploadFileListener != null){
            uploadFileListener.uploadFailed( uploadInfo.getUploadId(), "Upload Cancelled");
          }

          mDelegateHashMap.remove(uploadInfo.getUploadId());
        }
      };

      // Authorization reads the cached token field at this moment. startUpload returns the id that
      // keys mDelegateHashMap and appears in every callback.
      String uploadId = new BinaryUploadRequest(context, url)
          .setMethod("PUT")
          .addHeader("Authorization", "Bearer "+token)
          .setFileToUpload(localFile)
          .setNotificationConfig(uploadNotificationConfig)
          .setDelegate(uploadStatusDelegate)
          .startUpload();

      mDelegateHashMap.put(uploadId, uploadStatusDelegate);

      if (uploadFileListener != null) {
        uploadFileListener.uploadStart(uploadId);
      }

    } catch (Exception exception) {
      // A failure while building or starting the request is reported with an empty upload id,
      // since none was assigned.
      Log.e("AndroidUploadService", exception.getMessage(), exception);
      if (uploadFileListener != null) {
        uploadFileListener.uploadFailed("", "Upload Failed");
      }
    }
  }

  /**
   * getAll Upload Task List
   */
  public List<String> getTaskList() {
    return UploadService.getTaskList();
  }

  /**
   * Stop all upload operations currently in progress.
   */
  public void stopAllUploads() {
    UploadService.stopAllUploads();
  }

  /**
   * Stop a upload operation currently in progress.
   */
  public void stopUpload(String uploadId) {
    UploadService.stopUpload(uploadId);
  }

  /**
   * Stops the background upload service.
   * @param context the context used to send the stop command to the service.
   * @return true if the stop command was sent, false otherwise
   */
  public boolean stop(Context context) {
    return UploadService.stop(context);
  }

  /**
   * Force stopping the background upload service.
   * WARNING: this is like killing an application. Use carefully.
   * @param context the context used to send the stop command to the service.
   * @return true if the stop command was sent, false otherwise
   */
  public boolean forceStop(Context context) {
    return UploadService.stop(context, true);
  }

  public static GCSTokenGet.OnExtendHeadersListener getOnExtendHeadersListener() {
    return GCSTokenGet.onExtendHeadersListener;
  }

  /**
   * Custom extension Http Header
   *
   * onExtendHeadersListener.onExtendHeaders , Extend the headers
   * onExtendHeadersListener.isPassKeySignAppend : whether a parameter is left out of the signature
   */

  public static void setOnExtendHeadersListener(GCSTokenGet.OnExtendHeadersListener onExtendHeadersListener) {
    // Writes the static field in GCSTokenGet, so the listener applies to token and success
    // requests from every caller.
    GCSTokenGet.onExtendHeadersListener = onExtendHeadersListener;
  }

  /**
   * uploadId is empty when a failure or an immediate success happens before any upload has
   * started.
   */
  public interface UploadFileListener {
    void uploadStart(String uploadId);
    void uploadSuccess(String uploadId, String url);
    void uploadFailed(String uploadId, String message);
    void onProgress(String uploadId, long alreadyUpload, long totalLength);
  }
}
