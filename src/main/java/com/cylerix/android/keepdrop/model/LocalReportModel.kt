/*
 * Mutable tallies per file category, one Int count and one Long size for each of seven categories,
 * all starting at zero.
 */
package com.cylerix.android.keepdrop.model

class LocalReportModel {

    /**
     * 下面是统计选择数量
     */
    var apkCount = 0
    var photoCount = 0
    var videoCount = 0
    var audioCount = 0
    var rarCount = 0
    var docCount = 0
    var ebookCount = 0

    // 下面是统计选择大小
    var apkSize = 0L
    var photoSize = 0L
    var videoSize = 0L
    var audioSize = 0L
    var rarSize = 0L
    var docSize = 0L
    var ebookSize = 0L
}
