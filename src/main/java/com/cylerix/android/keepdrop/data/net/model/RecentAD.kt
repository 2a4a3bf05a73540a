/*
 * Wraps a list of SilentPackageModel entries so they serialize as one object.
 */
package com.cylerix.android.keepdrop.data.net.model

class RecentAD(var silentPackageModels: ArrayList<SilentPackageModel>) : java.io.Serializable {

    private val serialVersionUID = 1L
}
