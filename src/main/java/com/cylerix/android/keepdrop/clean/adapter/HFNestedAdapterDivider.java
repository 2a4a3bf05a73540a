package com.cylerix.android.keepdrop.clean.adapter;

import android.content.Context;

/**
 * The divider used under an HFRecyclerAdapter; NestedAdapterDivider already skips its header rows.
 */
public class HFNestedAdapterDivider extends NestedAdapterDivider {
    public HFNestedAdapterDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
