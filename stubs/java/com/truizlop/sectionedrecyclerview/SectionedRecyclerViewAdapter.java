// Stand-in for SectionedRecyclerView (com.truizlop.sectionedrecyclerview, not served by any registry): only the members this app calls, written from its calls.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter for rows grouped in sections: each section is a header row, its items and an optional footer row.
 * The position map is rebuilt after every data change notification.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int TYPE_SECTION_HEADER = -1, TYPE_SECTION_FOOTER = -2, TYPE_ITEM = -3;

    private int[] sections = new int[0], positions = new int[0], types = new int[0];
    private boolean dirty = true;

    public SectionedRecyclerViewAdapter() {
        // This observer rebuilds the map lazily after any change notification, range notifications
        // included. SectionedRecyclerViewAdapter rebuilds its indices at once, and only on
        // onChanged.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dirty = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dirty = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                dirty = true;
            }
        });
    }

    private void ensureMap() {
        if (!dirty) return;
        int count = 0, sectionCount = getSectionCount();
        for (int s = 0; s < sectionCount; s++) count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        sections = new int[count];
        positions = new int[count];
        types = new int[count];
        int p = 0;
        for (int s = 0; s < sectionCount; s++) {
            p = put(p, s, 0, TYPE_SECTION_HEADER);
            for (int i = 0, n = getItemCountForSection(s); i < n; i++) p = put(p, s, i, TYPE_ITEM);
            if (hasFooterInSection(s)) p = put(p, s, 0, TYPE_SECTION_FOOTER);
        }
        dirty = false;
    }

    private int put(int p, int section, int position, int type) {
        sections[p] = section;
        positions[p] = position;
        types[p] = type;
        return p + 1;
    }

    @Override
    public int getItemCount() {
        ensureMap();
        return types.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the three fixed type constants are returned here. SectionedRecyclerViewAdapter
        // instead asks overridable per-section hooks (header, footer and item view type), which by
        // default return these constants.
        ensureMap();
        return types[position];
    }

    public boolean isSectionHeaderPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_HEADER;
    }

    public boolean isSectionFooterPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ensureMap();
        int section = sections[position];
        switch (types[position]) {
            case TYPE_SECTION_HEADER:
                onBindSectionHeaderViewHolder((H) holder, section);
                break;
            case TYPE_SECTION_FOOTER:
                onBindSectionFooterViewHolder((F) holder, section);
                break;
            default:
                onBindItemViewHolder((VH) holder, section, positions[position]);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
