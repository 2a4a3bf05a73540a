/*
 * Shows favorites as a sectioned RecyclerView: each DateImagesBean is one section with a date
 * header from its HeadBean, one row per image and no footer. Selection runs through three pieces
 * of state: isShowAllCheckbox, set by a long press, reveals every item checkbox; showIndexs holds
 * the sections whose header checkbox the user checked, whose items keep their checkbox visible;
 * and each image's isSelect and HeadBean's isCheck set the checked states. Taps go to
 * ClickListener with the section and in-section position, and the adapter never changes isSelect
 * or isCheck itself.
 */
package com.cylerix.android.keepdrop.account.favorite.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.bean.DateImagesBean;
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean;
import com.bumptech.glide.Glide;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyFavoriteAdapter extends SectionedRecyclerViewAdapter<MyFavoriteAdapter.MyHeaderViewHolder,
        MyFavoriteAdapter.MyItemViewHolder, MyFavoriteAdapter.MyFooterViewHolder> {

    public static final String TAG = MyFavoriteAdapter.class.getSimpleName();
    public Context context;
    public List<DateImagesBean> dateImagesBeans;

    public boolean isShowAllCheckbox = false;
    public boolean isNotShowSomeCheckbox = false;
    /**
     * Holds section indexes, not ids, so entries point at positions in dateImagesBeans and would
     * refer to other sections if that list were reordered.
     */
    public Set<Integer> showIndexs = new HashSet<>();
    public int needShowIndex = -1;


    public ClickListener clickListener;

    /**
     * Positions passed here are indexes inside a section's image list, captured when the row was
     * bound.
     */
    public interface ClickListener {

        boolean onItemLongClick(MyItemViewHolder holder, int section,
                                int position);

        void imageClick(MyItemViewHolder holder, int section, int position);

        void imageCheckBoxOnClick(boolean isChecked, int section, int position);

        void dateCheckBoxOnClick(boolean isChecked, int position);
    }


    /**
     * The list is kept by reference and must not be null, since every count and bind reads it
     * directly.
     */
    public MyFavoriteAdapter(Context context, List<DateImagesBean> favoriteModels) {
        this.context = context;
        this.dateImagesBeans = favoriteModels;
    }

    public void setOnItemLongClickListener(ClickListener clickListener) {

        this.clickListener = clickListener;
    }

    /**
     * Counts are read from the list on every call; a bean whose images list is null throws in
     * getItemCountForSection.
     */
    @Override
    protected int getSectionCount() {
        return this.dateImagesBeans.size();
    }

    @Override
    protected int getItemCountForSection(int angle) {
        return this.dateImagesBeans.get(angle).getImages().size();
    }

    /**
     * Every section reports no footer, so the footer holder below, which reuses the header layout
     * and ids, only matters if this changes.
     */
    @Override
    protected boolean hasFooterInSection(int angle) {
        return false;
    }

    @Override
    protected MyHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(context)
                .inflate(R.layout.item_favorite_header, parent, false);
        return new MyHeaderViewHolder(header);
    }

    @Override
    protected MyFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View footer = LayoutInflater.from(context)
                .inflate(R.layout.item_favorite_header, parent, false);
        return new MyFooterViewHolder(footer);
    }

    @Override
    protected MyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context)
                .inflate(R.layout.item_imge_content, parent, false);
        return new MyItemViewHolder(item);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(MyHeaderViewHolder holder, final int section) {
        HeadBean headBean = this.dateImagesBeans.get(section).getHeadBean();
        // A section without a HeadBean returns before any view is set.
        if (headBean == null) {
            return;
        }

        holder.tv_date.setText(headBean.getDate());
        // Appending "" turns the count into text; if getNumbers returns an int, passing it alone
        // would make setText look it up as a string resource id.
        holder.item_header_num.setText(headBean.getNumbers() + "");
        // Restoring isCheck here never reports a tap, because any listener still attached to a
        // reused holder checks isPressed first.
        if (headBean.isCheck()) {
            holder.cb_select.setChecked(true);
        } else {
            holder.cb_select.setChecked(false);
        }
        holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "HeaderViewHolder buttonView.isPressed() is:" + buttonView.isPressed());
                // Only finger taps change showIndexs and reach dateCheckBoxOnClick; nothing here
                // rebinds the items, so their checkboxes follow the new set only on their next
                // bind.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        showIndexs.add(section);
                        Log.i(TAG, "onBindSectionHeaderViewHolder has select section is:" + section);
                    } else {
                        // On a Set<Integer>, remove(section) boxes the int and removes by value.
                        showIndexs.remove(section);
                        Log.i(TAG, "onBindSectionHeaderViewHolder has not select section is:" + section);

                    }
                    if (clickListener != null) {
                        clickListener.dateCheckBoxOnClick(isChecked, section);
                    }
                } else {
                    Log.i(TAG, "HeaderViewHolder setChecked true will go here");
                }
            }
        });

    }

    @Override
    protected void onBindSectionFooterViewHolder(MyFooterViewHolder holder, final int section) {
        HeadBean headBean = this.dateImagesBeans.get(section).getHeadBean();
        if (headBean == null) {
            return;
        }

        holder.tv_date.setText(headBean.getDate());
        holder.item_header_num.setText(headBean.getNumbers() + "");

        holder.cb_select.setChecked(headBean.isCheck());
    }

    @Override
    protected void onBindItemViewHolder(final MyItemViewHolder myItemViewHolder, final int section, final int position) {
        final DateImagesBean dateImagesBean = this.dateImagesBeans.get(section);
        if (dateImagesBean == null) {
            return;
        }
        // Loads the raw URL rather than a thumbnail, and the call chain throws if the image's urls
        // object is null.
        final String imageUrl = dateImagesBean.getImages().get(position).getUrls().raw;

        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .into(myItemViewHolder.iv_iamge);

        // Three passes can only widen visibility: select mode, a selected image, or a section in
        // showIndexs each make the checkbox visible, so a selected image shows it even outside
        // select mode.
        if (isShowAllCheckbox) {
            myItemViewHolder.cb_content_select.setVisibility(View.VISIBLE);
            if (dateImagesBean.getImages().get(position).isSelect()) {
                myItemViewHolder.cb_content_select.setChecked(true);
            } else {
                myItemViewHolder.cb_content_select.setChecked(false);
            }
        } else {
            myItemViewHolder.cb_content_select.setVisibility(View.INVISIBLE);
        }

        if (dateImagesBean.getImages().get(position).isSelect()) {
            myItemViewHolder.cb_content_select.setVisibility(View.VISIBLE);
            myItemViewHolder.cb_content_select.setChecked(true);
        } else {
            myItemViewHolder.cb_content_select.setChecked(false);
        }

        // The Integer is unboxed for ==, so section 2 matches a stored 2 by value whatever object
        // holds it.
        for (Integer index : showIndexs) {
            if (index == section) {
                myItemViewHolder.cb_content_select.setVisibility(View.VISIBLE);
            }
        }
        myItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.i(TAG, "has open OnLongClickListener");
                // The mode flag is set only when a listener is registered, and no notify call
                // follows, so rows already on screen keep their checkbox state until something
                // rebinds them.
                if (clickListener != null) {
                    isShowAllCheckbox = true;
                    clickListener.onItemLongClick(myItemViewHolder, section, position);
                }
                return true;
            }


        });

        myItemViewHolder.cb_content_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "myItemViewHolder buttonView.isPressed() is:" + buttonView.isPressed());

                // Programmatic checks, such as those made while binding a reused row, fail
                // isPressed and are only logged.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        Log.i(TAG, "onBindItemViewHolder has select section is:" + section + " position is:" + position);
                    } else {
                        Log.i(TAG, "onBindItemViewHolder has not select section is:" + section + " position is:" + position);
                    }
                    if (clickListener != null) {
                        clickListener.imageCheckBoxOnClick(isChecked, section, position);
                    }
                } else {
                    Log.i(TAG, "myItemViewHolder onCheckedChanged setChecked true will go here");
                }
            }
        });
        myItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.imageClick(myItemViewHolder, section, position);
                }
            }
        });
    }


    /**
     * Looks up the header views once per holder so binding only sets their contents.
     */
    public class MyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private TextView item_header_num;

        private CheckBox cb_select;

        public MyHeaderViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.item_header_date);
            item_header_num = (TextView) itemView.findViewById(R.id.item_header_nums1);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_head_select);

        }
    }

    /**
     * Uses the same ids as the header holder because the footer is inflated from the header
     * layout.
     */
    public class MyFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private TextView item_header_num;

        private CheckBox cb_select;

        public MyFooterViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.item_header_date);
            item_header_num = (TextView) itemView.findViewById(R.id.item_header_nums1);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_head_select);
        }
    }

    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_iamge;
        private CheckBox cb_content_select;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_iamge = (ImageView) itemView.findViewById(R.id.iv_image);
            cb_content_select = (CheckBox) itemView.findViewById(R.id.cb_content_select);
            cb_content_select = (CheckBox) itemView.findViewById(R.id.cb_content_select);
        }
    }


}
