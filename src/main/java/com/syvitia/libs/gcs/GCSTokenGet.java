/*
 * Sends two kinds of request to the file-token server around an upload: a token request, which
 * also serves as a duplicate check, and an upload-success report. Both go out as JSON POSTs with
 * signed headers from GCSHttpBuild. Each request puts its fields into a sorted map for signing,
 * copies base, timestamp, nonce and sign into headers, and adds the signed extension headers. Each
 * runs synchronously on the shared OkHttp client, so callers must be off the main thread.
 * md5HashCode supplies the file_key value.
 */
package com.syvitia.libs.gcs;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.common.IOUtil;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.gcs.mode.TokenRespones;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCSTokenGet {
  /**
   * onExtendHeaders returns headers that are both sent and signed, except keys for which
   * isPassKeySignAppend returns true; those are sent but left out of the signature.
   */
  public  interface OnExtendHeadersListener {
    Map<String, String> onExtendHeaders();  //自定义自己的header头
    boolean isPassKeySignAppend(String key);  //这个header,是否参加签名
  }

  /**
   * Read each time a request is built, so changing it affects only later requests, from every
   * caller.
   */
  public static OnExtendHeadersListener onExtendHeadersListener;

  /**
   * Upload file request Token
   * @param fileName
   * @return Token
   */
  public static TokenRespones getToken(Context context,String url, String md5hash, String fileName, String key) {
    // The two public entry points differ only in this apply_token value: '1' here and '0' for
    // fileDuplicationCheck.
    return getTokenRespones(context, url, md5hash, fileName,"1", key);
  }

  /**
   * file Duplication Check
   * @param fileName
   */
  public static TokenRespones fileDuplicationCheck(Context context,String url, String md5hash, String fileName, String key) {
    //Upload file verification
    return getTokenRespones(context, url, md5hash, fileName,"0", key);
  }

  /**
   * Returns the parsed response, or null if signing, the network call or JSON parsing throws. The
   * server's code field is left for the caller to check.
   */
  private static TokenRespones getTokenRespones(Context context, String url, String md5hash, String fileName, String apply_token, String key) {
    OkHttpClient client = OkHttpUtility.getHttpClient();
    // The get() set here is replaced by the post() set below, so the request goes out as a POST.
    Request.Builder builder = new Request.Builder().url(url + "/file/token").get();

    try {
      TreeMap<String, Object> params = new TreeMap<>();
      params.put("apply_token",apply_token);
      params.put("file_key",md5hash);
      params.put("name",fileName);

      GCSHttpBuild gcsHttpBuild = new GCSHttpBuild(context, params, key, onExtendHeadersListener);

      // The body repeats the three signed fields. The signature covers the map, not this JSON, so
      // both must carry the same values.
      JSONObject jParam = new JSONObject();
      jParam.put("apply_token",apply_token);
      jParam.put("file_key",md5hash);
      jParam.put("name",fileName);

      builder.addHeader("base",  gcsHttpBuild.getBase());
      builder.addHeader("timestamp", String.valueOf(gcsHttpBuild.getTimestamp()));
      builder.addHeader("nonce",  gcsHttpBuild.getNonce());
      builder.addHeader("sign", gcsHttpBuild.getSign());

      if (Constant.DebugMode) {
        Log.d("AAAAAAA 请求头  base",gcsHttpBuild.getBase());
        Log.d("AAAAAAA 请求头  timestamp",String.valueOf(gcsHttpBuild.getTimestamp()));
        Log.d("AAAAAAA 请求头  nonce",gcsHttpBuild.getNonce());
        Log.d("AAAAAAA 请求头  sign",gcsHttpBuild.getSign());
      }

      Map<String, String> extendHeadersMap = gcsHttpBuild.getExtendHeadersMap();
      if (extendHeadersMap != null) {
        extendHeaders(builder, extendHeadersMap);
      }

      builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jParam.toString()));
      Response response = client.newCall(builder.build()).execute();
      if (response != null) {
        String json = response.body().string();
        if (Constant.DebugMode) {
          Log.d("AAAAAAA", json);
        }
        // Gson maps the body onto TokenRespones; UploadToGCS treats code 0 as success.
        return new Gson().fromJson(json, new TypeToken<TokenRespones>(){}.getType());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  private static void extendHeaders( Request.Builder builder, Map<String, String> extendHeadersMap) {
    if (extendHeadersMap != null) {
      for (Map.Entry<String, String> entry : extendHeadersMap.entrySet()) {
        builder.addHeader( entry.getKey(), entry.getValue());
        if (Constant.DebugMode) {
          Log.d("AAAAAAA 请求头 ",  entry.getKey() + ": "+ entry.getValue());
        }
      }
    }
  }

  /**
   * Reports a finished upload with a body of {"content":[{"file_key":...,"path":...}]}. Returns
   * the response's code field, 0 if that field is absent because of optInt. Returns -1 when the
   * request or parsing throws or no response comes back.
   */
  public static int fileUploadSuccess(Context context, String url, String md5hash, String filePath, String key) {
    OkHttpClient client = OkHttpUtility.getHttpClient();
    Request.Builder builder = new Request.Builder().url(url + "/file/success").get();
    try {
      //JSONObject
      JSONArray jsonArray = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("file_key",md5hash);
      jsonObject.put("path",filePath);
      jsonArray.put(jsonObject);
      JSONObject parmsJsonObject  = new JSONObject();
      parmsJsonObject.put("content", jsonArray);

      TreeMap<String, Object> params = new TreeMap<>();
      // 'content' goes into the sign map only to be skipped by GCSHttpBuild, so the signature
      // covers just base, nonce, timestamp and extension headers.
      params.put("content",jsonArray);
      GCSHttpBuild gcsHttpBuild = new GCSHttpBuild(context, params, key, onExtendHeadersListener);

      //Add Http Header parameters
      builder.addHeader("base",  gcsHttpBuild.getBase());
      builder.addHeader("timestamp", String.valueOf(gcsHttpBuild.getTimestamp()));
      builder.addHeader("nonce",  gcsHttpBuild.getNonce());
      builder.addHeader("sign", gcsHttpBuild.getSign());

      if (Constant.DebugMode) {
        Log.d("AAAAAAA 请求头 base",gcsHttpBuild.getBase());
        Log.d("AAAAAAA 请求头 timestamp",String.valueOf(gcsHttpBuild.getTimestamp()));
        Log.d("AAAAAAA 请求头 nonce",gcsHttpBuild.getNonce());
        Log.d("AAAAAAA 请求头 sign",gcsHttpBuild.getSign());
      }

      Map<String, String> extendHeadersMap = gcsHttpBuild.getExtendHeadersMap();
      if (extendHeadersMap != null) {
        extendHeaders(builder, extendHeadersMap);
      }

      builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parmsJsonObject.toString()));
      Response response = client.newCall(builder.build()).execute();
      if (response != null) {
        String json = response.body().string();
        JSONObject jsonrespones =  new JSONObject(json);
        MLog.d("server iRet = " + jsonrespones.optInt("code"));
        return jsonrespones.optInt("code");
      } else {
        MLog.d("server error");
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Hashes the whole stream with SHA-256 and returns 64 lowercase hex characters, or an empty
   * string on any error. The stream is read to the end and closed here, so each call needs a fresh
   * stream.
   */
  public static String md5HashCode(InputStream fis){

    try{

      //Use SHA-256 algorithm
      byte[] buffer = new byte[1024];
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      int numRead;
      do {
        // Reads in 1024-byte chunks until read returns -1. Only the bytes actually read go to the
        // digest, so a short final chunk is hashed correctly.
        numRead = fis.read(buffer,0,1024);
        if (numRead == -1){
          break;
        }
        md.update(buffer, 0, numRead);
      } while (true);
      fis.close();
      byte [] messToByte = md.digest();

      //Converted to a hexadecimal string
      return String.format("%064x", new BigInteger(1, messToByte));
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      // Closes the stream on both the success and the failure path.
      IOUtil.close(fis);
    }
    return "";
  }
}
