/*
 * Click handler for a portal: it fetches the portal's file groups through PortalTransUtil and
 * reads each group's fileStatus, returning nothing.
 */
package com.cylerix.android.keepdrop.transfer

import com.cylerix.android.keepdrop.model.PortalContentModel
import com.cylerix.android.keepdrop.util.PortalTransUtil

internal object PortalTestActivityCanclePortalClick : Function1<PortalContentModel, Unit> {
	override fun invoke(portalModel: PortalContentModel) {
		val fileList = PortalTransUtil.getFileGroupList(portalModel)
		if (fileList.isNotEmpty()) {
			for (fileModel in fileList) {
				fileModel.fileStatus
			}
		}
	}
}
