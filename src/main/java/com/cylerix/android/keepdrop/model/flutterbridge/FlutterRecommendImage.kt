/*
 * Holds recommended image entries plus an integer index starting at zero.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterRecommendImage {
    var items = ArrayList<FlutterRecommendImageItem>()

    var index = 0
}
