/*
 * Sends JSON POST requests through one lazily created OkHttp client shared by the whole process.
 * Each send checks the network type first and reports a missing connection to the callback at once
 * instead of queuing a call. The event-array variant builds its body through EventHttpBuild, and
 * the JSONObject variant sends the object's string form. An executor handed in before the first
 * send becomes the client's dispatcher pool.
 */
package com.syvitia.libs.base.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.syvitia.common.DeviceUtil;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.statistics.EventHttpBuild;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class OkHttpUtility
{
    private static final String TAG = "OkHttpUtility";

    private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient  _OkHttpClient = null;
    /**
     * This is read only when the client is first built, so setting it afterwards has no effect on
     * the existing client.
     */
    private static ExecutorService _HttpExecutorService = null;

    public static void setHttpExecutorService(ExecutorService service)
    {
        _HttpExecutorService = service;
    }

    public static void sendPostRequest(Context context, JsonArray array, String url,Callback callback){

        // A network type of 0 is treated as no connection, and the failure is delivered
        // synchronously on the calling thread with a null Call.
        if(DeviceUtil.getNetWorkType_woo(context)==0){
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
        String body = "";
        try {
          EventHttpBuild build = new EventHttpBuild(context);
           body = build.getBody(array);
        }catch (Exception e){

            Log.e(TAG,"sendPostRequest Exception e : "+e.getMessage() );
            // Build errors reach the callback as an IOException wrapping the cause, so callers
            // handle them like network failures.
            callback.onFailure(null, new IOException("BuildBodyError", e));
            return;
        }
        if(Constant.DebugMode){
            Log.e(TAG,"send body: "+ body);
        }
        final Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, body))
                    .build();
            OkHttpUtility.getHttpClient().newCall(request).enqueue(callback);

    }


    public static void sendPostRequest(Context context, JSONObject tojson,String url,Callback callback)
    {
        if(DeviceUtil.getNetWorkType_woo(context)==0){
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
            final Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, tojson.toString()))
                    .build();
            OkHttpUtility.getHttpClient().newCall(request).enqueue(callback);


    }

    public static OkHttpClient getHttpClient()
    {
        if(_OkHttpClient == null)
        {
            synchronized (OkHttpUtility.class)
            {
                // The second check inside the lock keeps two racing threads from each building a
                // client.
                if(_OkHttpClient == null)
                {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.dispatcher(new Dispatcher());
                    builder.connectTimeout(5, TimeUnit.SECONDS);

                    if(_HttpExecutorService != null)
                    {
                        // This replaces the default dispatcher set above, so queued calls run on
                        // the supplied executor.
                        builder.dispatcher(new Dispatcher(_HttpExecutorService));
                    }
                    _OkHttpClient = builder.build();
                }
            }
        }
        return _OkHttpClient;
    }
}
