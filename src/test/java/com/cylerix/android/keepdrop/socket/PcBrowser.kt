package com.cylerix.android.keepdrop.socket

import org.junit.Assert.assertEquals
import java.io.ByteArrayOutputStream
import java.net.Socket

/** The PC browser's side of the phone's HTTP server on 127.0.0.1:9998: plain requests, one connection each. */
internal object PcBrowser {
    class Reply(val status: Int, val headers: Map<String, String>, val body: ByteArray) {
        /**
         * Drops parameters, for example "text/html; charset=utf-8" gives "text/html"; it throws if
         * the reply had no content-type.
         */
        fun type() = headers["content-type"]!!.substringBefore(';').trim()
    }

    /**
     * Each extra header is one "Name: value" line; the empty line at the end closes the head.
     */
    fun get(path: String, vararg headers: String) = exchange("GET $path HTTP/1.1\r\nHost: 127.0.0.1:9998\r\n" +
            headers.joinToString("") { "$it\r\n" } + "\r\n", ByteArray(0))

    fun upload(name: String, data: ByteArray, type: String = "image/png"): Reply {
        val boundary = "----FormBoundary7MA4YWxk"
        val body = ByteArrayOutputStream().apply {
            write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\nContent-Type: $type\r\n\r\n".toByteArray())
            write(data)
            // The closing delimiter is the boundary followed by "--".
            write("\r\n--$boundary--\r\n".toByteArray())
        }.toByteArray()
        return exchange("POST /upload HTTP/1.1\r\nHost: 127.0.0.1:9998\r\nContent-Type: multipart/form-data; boundary=$boundary\r\n" +
                "Content-Length: ${body.size}\r\n\r\n", body)
    }

    /** One request on its own connection; the whole answer up to the server's close. */
    private fun exchange(head: String, body: ByteArray): Reply = Socket("127.0.0.1", 9998).use { socket ->
        socket.soTimeout = 20_000
        socket.getOutputStream().apply { write(head.toByteArray()); write(body); flush() }
        val all = socket.getInputStream().readBytes()
        // Index of the first CRLFCRLF, which ends the head; first() throws if the reply has none.
        val split = (0 until all.size - 3).first { all[it] == '\r'.code.toByte() && all[it + 1] == '\n'.code.toByte() && all[it + 2] == '\r'.code.toByte() && all[it + 3] == '\n'.code.toByte() }
        val lines = String(all, 0, split).split("\r\n")
        // Keys are lower-cased so the lookups work whatever case the server uses; if a header
        // repeats, the last one wins.
        val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val content = all.copyOfRange(split + 4, all.size)
        // A declared Content-Length must match the bytes read up to the close.
        headers["content-length"]?.let { assertEquals("Content-length", it.toInt(), content.size) }
        // The status is the second token of the status line, for example "HTTP/1.1 404 Not Found"
        // gives 404.
        Reply(lines[0].split(" ")[1].toInt(), headers, content)
    }
}
