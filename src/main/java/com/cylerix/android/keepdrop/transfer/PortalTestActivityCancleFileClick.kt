/*
 * Click handler taking a file group and an optional string; only when the string is non-empty does
 * it look at the group's fileId, and it returns nothing.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.FileGroupModel
import com.blankj.utilcode.util.StringUtils

internal object PortalTestActivityCancleFileClick : Function2<FileGroupModel, String?, Unit> {
	override fun invoke(fileModel: FileGroupModel, str: String?) {
		if (!StringUtils.isEmpty(str)) {
			StringUtils.isEmpty(fileModel.fileId)
		}
	}
}
