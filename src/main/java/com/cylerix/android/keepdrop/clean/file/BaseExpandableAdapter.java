/*
 * Base for expandable list adapters whose groups come from a caller-supplied list, with helpers
 * that append to that list and refresh the view, plus click-listener types for groups and
 * children.
 */
package com.cylerix.android.keepdrop.clean.file;

import android.view.View;

import com.cylerix.android.keepdrop.clean.adapter.ExpandableAdapter;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;
import com.cylerix.android.keepdrop.widget.holder.GroupVH;

import java.util.List;

public abstract class BaseExpandableAdapter<T, V> extends ExpandableAdapter<GroupVH, ChildVH> {
    protected List<T> dataGroup;
    protected OnGroupItemClickListener onGroupItemClickListener;
    protected OnChildItemClickListener onChildItemClickListener;

    @Override
    protected int getGroupCount() {
        // dataGroup must be set first, since the count is read straight from it.
        return dataGroup.size();
    }

    public List<T> getDataGroup() {
        return dataGroup;
    }

    /**
     * Stores the caller's list itself, so the add methods below change that same list.
     */
    public void setDataGroup(List<T> dataGroup) {
        this.dataGroup = dataGroup;
    }

    public void add(T item) {
        if (dataGroup != null) {
            dataGroup.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index and refreshes only that group; an index outside 0..size throws from
     * List.add.
     */
    public void add(T item, int index) {
        if (dataGroup != null) {
            dataGroup.add(index, item);
            notifyGroupChanged(index);
        }
    }

    public void addAll(List<T> datas) {
        if (dataGroup != null) {
            dataGroup.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
    }

    public interface OnGroupItemClickListener<T> {
        void onGroupItemClick(View view, int position, T bean);
    }

    public interface OnChildItemClickListener<T> {
        void onChildItemClick(View view, int position, T bean);
    }
}
