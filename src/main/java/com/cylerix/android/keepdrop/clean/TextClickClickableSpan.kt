/*
 * A clickable text span that hands taps to an optional listener and draws the text in a fixed
 * color.
 */
package com.cylerix.android.keepdrop.clean

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TextClickClickableSpan(
    val color: Int,
    private val listener: View.OnClickListener?
) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        // Turns off the underline that the base ClickableSpan draws by default.
        ds.isUnderlineText = false
    }
}
