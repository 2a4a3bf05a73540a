/*
 * Process-wide nullable slots that hold image-cleaning data for later readers; each stays null
 * until assigned.
 */
package com.cylerix.android.keepdrop.data.intentmodel

import java.util.ArrayList
import java.util.HashMap

object IntentModel {
    var toImageCleanMainData: ImageCleanFileData? = null
    var toImageListData:ArrayList<String>? = null
    var toImageListDataSorted:HashMap<String, ArrayList<String>>? = null
}
