/*
 * Groups APK entries into system and user lists, with two size totals.
 */
package com.cylerix.android.keepdrop.model.flutterbridge

class FlutterApkInfo {
    var systemItems = ArrayList<FluterApkInfoItem>()

    var userItems =  ArrayList<FluterApkInfoItem>()

    var allSize: Long = 0

    var totalSize: Long = 0
}
