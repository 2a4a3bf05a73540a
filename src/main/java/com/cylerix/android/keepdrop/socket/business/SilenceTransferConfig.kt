/*
 * Mutable container holding the SilenceTransferItem entries of a transfer.
 */
package com.cylerix.android.keepdrop.socket.business

import java.util.ArrayList

class SilenceTransferConfig {
    var items = ArrayList<SilenceTransferItem>()
}
