/*
 * Wraps similar-image groups together with a set of scanned paths; assigning similarFiles adds
 * every path in its groups to scanFileSet.
 */
package com.cylerix.android.keepdrop.data

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class SimilarDataSp {
    var scanFileSet: HashSet<String> = HashSet()
    var similarFiles: HashMap<String, ArrayList<String>> = HashMap()
        set(value) {
            field = value
            // Every path in the new groups counts as scanned
            similarFiles.values.forEach {
                it.forEach {
                    scanFileSet.add(it)
                }
            }
        }
}
