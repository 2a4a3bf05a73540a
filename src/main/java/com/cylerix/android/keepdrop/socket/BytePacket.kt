/*
 * Builds and reads the packet framing used on the socket: a 4-byte big-endian length followed by a
 * UTF-8 head. For the head "{}", returnPkgHeaderAndHeadBufferArray yields 6 bytes: 0,0,0,2 and
 * then the two characters.
 */
package com.cylerix.android.keepdrop.socket

import java.nio.ByteBuffer
import java.nio.ByteOrder

class BytePacket {
    companion object {
        fun readInt32(data: ByteArray, pos: Int): Int {
            // wrap throws IndexOutOfBoundsException when fewer than 4 bytes follow pos.
            val byteBuffer = ByteBuffer.wrap(data, pos, 4)
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            return byteBuffer.int
        }

        fun writeInt32(value: Int, pkgData: ByteArray, pos: Int) {
            val byteBuffer = ByteBuffer.allocate(4)
            byteBuffer.order(ByteOrder.BIG_ENDIAN)
            byteBuffer.putInt(value)
            val bufferArray = byteBuffer.array()
            System.arraycopy(bufferArray, 0, pkgData, pos, bufferArray.size)
        }

        fun returnPkgHeaderAndHeadBufferArray(head: String): ByteArray {
            val headBufferArray = head.toByteArray(Charsets.UTF_8)
            // The prefix counts encoded bytes, not characters, so multi-byte characters make it
            // larger than the string length.
            val pkgData = ByteArray(headBufferArray.size + 4)
            writeInt32(headBufferArray.size, pkgData, 0)
            headBufferArray.copyInto(pkgData, 4, 0)
            return pkgData
        }
    }

}
