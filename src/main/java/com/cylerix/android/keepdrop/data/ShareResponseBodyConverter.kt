/*
 * Retrofit asks the factory once per declared type; each converter it returns keeps the Gson
 * TypeAdapter found then and reuses it for every call. Replies are decoded straight from the
 * body's character stream, while requests are encoded into an in-memory buffer first.
 */
package com.cylerix.android.keepdrop.data

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Retrofit converter factory over the given Gson: reply bodies are read as JSON into the declared
 * type, request bodies are written as JSON.
 */
class ShareResponseBodyConverter(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        // use closes the body even when reading throws; charStream decodes with the charset of the
        // reply's content type, and with UTF-8 when none is given.
        return Converter<ResponseBody, Any> { body ->
            body.use { adapter.read(gson.newJsonReader(it.charStream())) }
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        // The cast lets write take the value as Any.
        @Suppress("UNCHECKED_CAST")
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return Converter<Any, RequestBody> { value ->
            val buffer = Buffer()
            val writer = gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), UTF_8))
            adapter.write(writer, value)
            // Closing flushes the writer into the buffer; without it the read below could miss
            // bytes still held by the writer.
            writer.close()
            // The declared charset matches the UTF-8 writer.
            RequestBody.create(MEDIA_TYPE, buffer.readByteString())
        }
    }

    companion object {
        private val MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")
    }
}
