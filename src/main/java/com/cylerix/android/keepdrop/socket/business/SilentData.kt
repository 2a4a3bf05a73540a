/*
 * Mutable container holding the SilenceItem receive records.
 */
package com.cylerix.android.keepdrop.socket.business

import java.util.ArrayList

class SilentData {
    var items = ArrayList<SilenceItem>()
}
