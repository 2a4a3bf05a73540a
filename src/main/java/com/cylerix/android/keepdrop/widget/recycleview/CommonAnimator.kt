/*
 * Default item animator with change animations turned off, so updated items are not cross-faded.
 */
package com.cylerix.android.keepdrop.widget.recycleview

import androidx.recyclerview.widget.DefaultItemAnimator

class CommonAnimator : DefaultItemAnimator() {

    init {
        this.supportsChangeAnimations = false
    }
}
