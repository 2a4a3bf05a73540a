/*
 * Holds the parameters of a video report, and two reports are equal whenever their ids match.
 */
package com.cylerix.android.keepdrop.vedio.util

class ReportTask(val id: String, val type: Int, val report_type: Int) {

    /**
     * Only id is compared, so reports with the same id but different type or report_type are
     * equal, for example when a list checks contains or remove.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ReportTask) {
            this.id == other.id
        } else {
            false
        }
    }

}
