/*
 * Holds camera and gallery image paths as maps from a group key to path lists, each with a path
 * count. Assigning either map runs its setter. When isLowPhone is true, the setter drops missing
 * or over-10 MiB files and then any empty groups. In both cases it recounts the paths.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

import com.cylerix.android.keepdrop.util.DeviceUtils
import com.cylerix.android.keepdrop.util.LogUtil
import java.io.File

/// 相机与图库的图片
class FlutterImageInfo {

    private val TAG = "FlutterImageInfo"

    /**
     * Number of paths across all camera groups, not bytes. It stays 0 until cameraData is
     * assigned, because the default map skips the setter.
     */
    var cameraSize: Long = 0

    /// 低内存设备上剔除不存在或超过10M的图片及空分组
    var cameraData = HashMap<String, ArrayList<String>>()
        set(value) {
            if(isLowPhone()) {
                // The passed map is stored and then pruned in place, so the caller's map and lists
                // lose the same entries.
                field = value
                for(item in field) {
                    val iterator = item.value.iterator()
                    while (iterator.hasNext()) {
                        val path =  iterator.next()
                        // Keeps a path only if it exists and is at most 10,485,760 bytes. Removal
                        // goes through the iterator to avoid ConcurrentModificationException.
                        if(File(path).exists() && File(path).length() <= 10 * 1024 * 1024){

                        } else {
                            LogUtil.i(TAG, "不符合要求，删除${path}")
                            iterator.remove()
                        }
                    }
                }

                // Runs after the path pass because that pass can empty a group, for example one
                // holding only two oversized files.
                val iterator = field.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if(item.value.size == 0) {
                        LogUtil.i(TAG, "不符合要求,删除${item.key}")
                        iterator.remove()
                    }
                }

                // Counts one per path: groups [p1, p2] and [p3] give 3.
                var size: Long = 0
                for(item in field) {
                    for(item2 in item.value) {
                        size++
                    }
                }
                cameraSize = size
            } else {
                field = value

                var size: Long = 0
                for(item in field) {
                    for(item2 in item.value) {
                        size++
                    }
                }
                cameraSize = size
            }
        }

    /**
     * Same path count as cameraSize, for galleryData.
     */
    var gallerySize: Long = 0

    /// 低内存设备上剔除不存在或超过10M的图片及空分组
    var galleryData =  HashMap<String, ArrayList<String>>()
        set(value) {
            // Same pruning and counting as cameraData, applied to the gallery map.
            if(isLowPhone()) {
                field = value
                for(item in field) {
                    val iterator = item.value.iterator()
                    while (iterator.hasNext()) {
                        val path =  iterator.next()
                        if(File(path).exists() && File(path).length() <= 10 * 1024 * 1024){

                        } else {
                            LogUtil.i(TAG, "不符合要求，删除${path}")
                            iterator.remove()
                        }
                    }
                }

                val iterator = field.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if(item.value.size == 0) {
                        LogUtil.i(TAG, "不符合要求,删除${item.key}")
                        iterator.remove()
                    }
                }

                var size: Long = 0
                for(item in field) {
                    for(item2 in item.value) {
                        size++
                    }
                }
                gallerySize = size
            } else {
                field = value
                var size: Long = 0
                for(item in field) {
                    for(item2 in item.value) {
                        size++
                    }
                }
                gallerySize = size
            }
        }


    /**
     * Neither setter sets this field.
     */
    var totalSize: Long = 0

    private fun isLowPhone(): Boolean  {
        return DeviceUtils.getTotalRAM() <= 4
    }
}
