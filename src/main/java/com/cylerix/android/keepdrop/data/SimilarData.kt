/*
 * Stores groups of similar image paths as JSON in shared preferences under "similar_data", wrapped
 * in SimilarDataSp. Each read parses the stored JSON and drops paths whose files no longer exist.
 * It then removes groups left with one path or none. Writes replace the stored value wholesale.
 */
package com.cylerix.android.keepdrop.data

import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.JsonUtil
import java.io.File
import java.util.ArrayList
import java.util.HashMap

object SimilarData {
    // Stored groups, with missing files dropped and groups left with a single file removed
    var similarFiles: HashMap<String, ArrayList<String>>
        get() {
            val string = SPHelper.getInstance().getString("similar_data", "")
            val similarDataSp = JsonUtil.pareModel(SimilarDataSp::class.java, string)
            val removeData = HashMap<String, String>()
            val sortSimilar = HashMap<String, ArrayList<String>>()
            sortSimilar.putAll(similarDataSp.similarFiles)
            // Missing paths are collected first and removed afterwards, so no list is changed
            // while it is being iterated.
            for (mutableEntry in sortSimilar) {
                for (value in mutableEntry.value) {
                    if (File(value).exists().not()) {
                        // Keyed by path, so a path listed in two groups is recorded only for the
                        // last group visited.
                        removeData.put(value, mutableEntry.key)
                    }

                }
            }
            for (mutableEntry in removeData) {
                similarDataSp.similarFiles[mutableEntry.value]?.remove(mutableEntry.key)
                sortSimilar[mutableEntry.value]?.remove(mutableEntry.key)
            }
            // The copy shares its lists with similarDataSp's map, so sizes here already reflect
            // removals. Iterating the copy lets keys be removed from the original map. Example:
            // [a, b] with b deleted becomes [a], and the group is removed.
            for (mutableEntry in sortSimilar) {
                val key = mutableEntry.key
                if (mutableEntry.value.size <= 1) {
                    similarDataSp.similarFiles.remove(key)
                }
            }
            // The pruned result is not saved, so the stored JSON keeps missing paths until the
            // setter runs.
            return similarDataSp.similarFiles
        }
        set(value) {
            // A fresh wrapper means scanFileSet is rebuilt only from the paths in value.
            val similarDataSp = SimilarDataSp()
            similarDataSp.similarFiles = value
            SPHelper.getInstance().setString("similar_data", JsonUtil.toJson(similarDataSp))
        }

}
