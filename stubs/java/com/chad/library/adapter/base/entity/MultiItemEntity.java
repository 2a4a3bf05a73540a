// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls, written from its calls.
package com.chad.library.adapter.base.entity;

/** A list item that tells a BaseMultiItemQuickAdapter which registered layout it uses. */
public interface MultiItemEntity {
    int getItemType();
}
