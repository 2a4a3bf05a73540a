/*
 * Logs each HTTP request and its response through LogUtil as one combined message, written only
 * after the response arrives. intercept appends the request line, headers and body, times
 * chain.proceed, then appends the response line, headers and body. The response body is buffered
 * and read from a copy, so the returned Response still carries it.
 */
package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.util.LogUtil

import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response

import okio.Buffer

class HttpLogInterceptor : Interceptor {
    val TAG: String = "HttpLogInterceptor"

    @Volatile
    private var level = Level.BODY

    enum class Level {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Copied to a local so that one request is logged at a single level throughout.
        val level = this.level

        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }

        val logBody = level == Level.BODY
        // BODY implies HEADERS: both flags are true at BODY, only logHeaders is true at HEADERS,
        // and neither is true at BASIC.
        val logHeaders = logBody || level == Level.HEADERS

        val requestBody = request.body()
        val hasRequestBody = requestBody != null

        val builder = StringBuilder()
        var logInfo = "请求: " + request.method() + ' ' + request.url()
        if (!logHeaders && hasRequestBody) {
            logInfo += " (" + requestBody!!.contentLength() + "-byte body)"
        }

        builder.append(logInfo)
        builder.append("\n")

        if (logHeaders) {
            var str = String.format("请求头部开始\n%s", request.headers())
            builder.append(str)
            builder.append("请求头部结束\n")

            builder.append("请求body开始\n")
            str = "请求body结束: " + request.method()

            if (logBody && hasRequestBody) {

                val buffer = Buffer()
                // The body is written into a separate Buffer for logging and decoded with the
                // content type's charset, or with UTF-8 when none is given.
                requestBody!!.writeTo(buffer)

                var charset = UTF8
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(UTF8) ?: UTF8
                }

                str += " (" + requestBody.contentLength() + "-byte body)"

                builder.append(buffer.readString(charset))
                builder.append("\n")
            }

            builder.append(str)
            builder.append("\n")
        }


        val startNs = System.nanoTime()
        val response: Response
        // Any exception from proceed propagates unchanged. Because the log is written only at the
        // end, a failed request produces no log entry.
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()
        // At HEADERS or BODY the declared response length is shown, which OkHttp reports as -1
        // when it is unknown.
        logInfo = "响应: " + protocol(response.protocol()) + ' ' + response.code() + ' '+response.message()+" ($tookMs" + "ms" + when (logHeaders) {
            true -> ", ${responseBody!!.contentLength()}-byte body"
            false -> ""
        } + ")"
        builder.append(logInfo)
        builder.append("\n")

        if (logHeaders) {
            val str = String.format("响应头部开始\n%s", response.headers())+"响应头部结束"
            builder.append(str)
            builder.append("\n")

            builder.append("响应body开始\n")
            var bodyEndLine = ("响应body结束")
            if (logBody) {
                val source = responseBody!!.source()
                // This pulls the whole body into the source's buffer. Reading from a clone leaves
                // that buffer intact for the caller. The logged text is always decoded as UTF-8.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                // Only a length of exactly 0 skips printing; an unknown length of -1 still prints
                // whatever was buffered.
                if (responseBody.contentLength()!=0L){
                    builder.append(buffer.clone().readUtf8())
                    builder.append("\n")
                }
                bodyEndLine = "响应body结束 (" + buffer.size() + "-byte body)"
            }
            builder.append(bodyEndLine)
            builder.append("\n")
        }

        LogUtil.i(TAG, builder.toString())
        return response
    }


    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        private fun protocol(protocol: Protocol): String {
            // Only HTTP_1_0 maps to HTTP/1.0; every other protocol, HTTP/2 included, is shown as
            // HTTP/1.1.
            return if (protocol === Protocol.HTTP_1_0)
                "HTTP/1.0"
            else
                "HTTP/1.1"
        }
    }
}
