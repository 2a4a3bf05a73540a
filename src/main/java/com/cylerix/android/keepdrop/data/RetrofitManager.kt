/*
 * Builds one shared Retrofit instance when the object is first accessed. It uses an OkHttp client
 * with header and logging interceptors, 10-second timeouts and a 10 MB response cache in the app
 * cache directory. Responses are parsed by a converter built on Gson, and calls can be returned as
 * RxJava2 types. The base URL comes from a system property, with a fallback.
 */
package com.cylerix.android.keepdrop.data

import android.app.Application
import com.cylerix.android.keepdrop.ShareApplication
import com.cylerix.android.keepdrop.data.net.ShareHeaderInterceptor
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitManager {
    /**
     * Read once when the object initializes; Retrofit rejects a base URL whose path does not end
     * with '/'.
     */
    val BASE_URL: String = System.getProperty("keepdrop.server", "http://webapi.example/")
    lateinit var retrofit: Retrofit

    init {
        // Interceptors run in the order they are added, so any request changes made by
        // ShareHeaderInterceptor reach HttpLogInterceptor.
        val builder = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)//错误重连
            .addInterceptor(ShareHeaderInterceptor())
            .addInterceptor(HttpLogInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .cache(getOKHttpCache(ShareApplication.application))
        val mClient = builder.build()

        // gson is a computed property with no backing field, so reading it here, above its
        // declaration, does not hit an uninitialized value.
        retrofit = Retrofit.Builder().client(mClient).baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ShareResponseBodyConverter(gson))
                .build()
    }


    /**
     * Builds a new Gson on each access and maps camelCase fields to snake_case JSON names, e.g.
     * similarFiles to similar_files.
     */
    private val gson: Gson
        get() {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            return gsonBuilder.create()
        }


    /**
     * The !! throws NullPointerException when application is null; 1024 * 1024 * 10 = 10,485,760
     * bytes.
     */
    private fun getOKHttpCache(application: Application?): Cache {
        val file = application!!.cacheDir
        return Cache(file, 1024 * 1024 * 10)
    }

}
