package com.cylerix.android.keepdrop.util

import android.os.Environment
import android.os.StatFs
import com.cylerix.android.keepdrop.clean.model.SDCardInfo
import com.cylerix.android.keepdrop.clean.model.StorageSize

object StorageUtil {

    /**
     * Value and unit, e.g. 1572864 gives 1.5 with "MB".
     */
    @JvmStatic
    fun convertStorageSize(size: Long): StorageSize = CleanUnitUtil.byte2FitMemoryStorageSize(size)

    /**
     * Text form, e.g. 1536 gives "1.5KB".
     */
    @JvmStatic
    fun convertStorage(size: Long): String = CleanUnitUtil.byte2FitMemorySize(size)

    /**
     * Total, free and used bytes of the external storage.
     */
    @JvmStatic
    fun getSystemSpaceInfo(): SDCardInfo {
        val info = SDCardInfo()
        try {
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            info.total = stat.blockCountLong * stat.blockSizeLong
            info.free = stat.availableBlocksLong * stat.blockSizeLong
            info.used = info.total - info.free
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return info
    }
}
