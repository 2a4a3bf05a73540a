/*
 * Binds one child row of a grouped junk list: it picks a name and icon by trashType, shows the
 * size and a three-state check image, and wires the checkbox and row clicks. Checkbox toggles are
 * reported through OnChildCheckListener.onChangeLinstner. Cache and APK rows without details open
 * a whitelist dialog, and its outcome is reported through onRemoved. A nested RecyclerView shows
 * the child's details and expands in place. Its adapter is created once per holder and is given
 * new data when the holder is rebound to another child.
 */
package com.cylerix.android.keepdrop.clean.trash;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.base.BaseActivity;
import com.cylerix.android.keepdrop.clean.CommonDialog;
import com.cylerix.android.keepdrop.clean.TrashAddWhiteListDialogHolder;
import com.cylerix.android.keepdrop.clean.file.model.ApkInfo;
import com.cylerix.android.keepdrop.clean.model.StorageSize;
import com.cylerix.android.keepdrop.clean.trash.model.TrashChild;
import com.cylerix.android.keepdrop.clean.trash.model.TrashGroup;
import com.cylerix.android.keepdrop.statistics.UpEventUtil;
import com.cylerix.android.keepdrop.util.CleanUnitUtil;
import com.cylerix.android.keepdrop.util.GlideUtils;
import com.cylerix.android.keepdrop.util.StorageUtil;
import com.cylerix.android.keepdrop.widget.holder.ChildVH;

/**
 * Views are looked up once in the constructor and reused on every bind; each onBindView call sets
 * fresh click listeners, so no handler from a previously bound child stays attached.
 */
public class TrashChildItemViewHolder extends ChildVH {
    ImageView ivTypeIcon;
    TextView tvName;
    TextView tvDesc;
    TextView tvTotalSize;
    ImageView mCheckView;
    RecyclerView recyclerViewDetails;
    ImageView moregarbage_icon;
    View layoutItem;
    View separator;

    public TrashChildItemViewHolder(View itemView) {
        super(itemView);
        ivTypeIcon = itemView.findViewById(R.id.item_file_icon);
        tvName = itemView.findViewById(R.id.item_file_name);
        tvDesc = itemView.findViewById(R.id.item_file_desc);
        tvTotalSize = itemView.findViewById(R.id.item_file_size);
        mCheckView = itemView.findViewById(R.id.item_select_media);
        moregarbage_icon = itemView.findViewById(R.id.moregarbage_icon);
        recyclerViewDetails = itemView.findViewById(R.id.recyclerViewDetails);
        separator = itemView.findViewById(R.id.separator);
        layoutItem = itemView.findViewById(R.id.layout_item);
    }

    /**
     * The click lambdas capture groupPosition and childPosition as they were at bind time;
     * checkListener is called from them with no null check, so it must be non-null.
     */
    public void onBindView(int groupPosition, int childPosition, TrashGroup group, TrashChild item, OnChildCheckListener checkListener, TrasjChildDetailsAdapter.OnChildDetailCheckListener detailCheckListener) {
        // Types 3, 31 and 32 take their label from string resources and ignore item.name, type 4
        // shows the APK's own drawable, and any unlisted type loads item.icon bytes as a rounded
        // image.
        switch (item.trashType) {
            case 0:
                tvName.setText(item.name);
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_systemcache, ivTypeIcon);
                break;
            case 8:
                tvName.setText(item.name);
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_whatsapp_pic, ivTypeIcon);
                break;
            case 9:
                tvName.setText(item.name);
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_whatsapp_video, ivTypeIcon);
                break;
            case 6:
                tvName.setText(item.name);
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_whatsapp_file, ivTypeIcon);
                break;
            case 4:
                tvName.setText(item.name);
                ApkInfo apkInfo = item.getApkInfo();
                if (apkInfo != null && apkInfo.getIcon() != null) {
                    ivTypeIcon.setImageDrawable(apkInfo.getIcon());
                } else {
                    // Clearing the icon keeps a recycled holder from still showing the icon of the
                    // child it displayed before.
                    ivTypeIcon.setImageDrawable(null);
                }
                break;
            case 3:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_ADJunk));
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_advertisingtrash, ivTypeIcon);
                break;
            case 31:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_LogFiles));
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_advertisingtrash_log, ivTypeIcon);
                break;
            case 32:
                tvName.setText(itemView.getContext().getResources().getString(R.string.JunkFiles_InvalidFiles));
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_advertisingtrash_file, ivTypeIcon);
                break;
            case 2:
                tvName.setText(item.name);
                GlideUtils.loadHomeImageByResId(itemView.getContext(), R.drawable.ic_advertisingtrash4, ivTypeIcon);
                break;
            default:
                tvName.setText(item.name);
                GlideUtils.loadRoundImageByBytes(itemView.getContext(), item.icon,ivTypeIcon);
                break;
        }

        tvTotalSize.setText(getSizeText(item.getSize()));
        tvDesc.setText(R.string.JunkFiles_CleaningResult_RecommendedCleaning);

        // Status 0, 1 and 2 map to the unchecked, partial and checked images; any other value
        // leaves whatever image the recycled view already had.
        switch (item.getStatus()) {
            case 0:
                mCheckView.setImageResource(R.drawable.ic_un_choose);
                break;
            case 1:
                mCheckView.setImageResource(R.drawable.ic_2_choose);
                break;
            case 2:
                mCheckView.setImageResource(R.drawable.ic_choose);
                break;
        }
        // The click handler reads and flips this selected flag, not the image.
        mCheckView.setSelected(item.isSelect());
        mCheckView.setOnClickListener(v -> {
            // Group fully checked (2) or fully unchecked (0): ignore clicks that would contradict it
            if (group.getStatus() == 2 && !mCheckView.isSelected()) {
            } else if (group.getStatus() == 0 && mCheckView.isSelected()) {
            } else {
                // The view is flipped first and then copied into the item, so the listener
                // receives the new state.
                mCheckView.setSelected(!mCheckView.isSelected());
                item.setSelect(mCheckView.isSelected());
                checkListener.onChangeLinstner(groupPosition, childPosition, mCheckView.isSelected(), group, item);
            }
        });

        layoutItem.setOnClickListener(v -> {
            // Types 0 and 1 open the whitelist dialog when details is null; otherwise the row tap
            // toggles expansion by changing view visibility directly, without rebinding through an
            // adapter.
            if (item.getTrashType() == 0 || item.getTrashType() == 1) {
                if (item.getDetails() == null) {
                    showAddWhiteListDialog(groupPosition, childPosition, group, item, checkListener);
                } else {
                    item.setExpand(!item.isExpand());
                    recyclerViewDetails.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
                    separator.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
                }
            } else if (item.getTrashType() == 4) {
                showAddWhiteListDialog(groupPosition, childPosition, group, item, checkListener);
            } else {
                // Other types treat a row tap as a checkbox tap, so the same group-status guards
                // apply.
                mCheckView.callOnClick();
            }
        });

        if (item.getDetails() != null && item.getDetails().size() > 0) {
            moregarbage_icon.setVisibility(View.VISIBLE);
            // The details adapter is built on the first bind that has details; later binds reuse
            // it.
            if (recyclerViewDetails.getAdapter() == null) {
                recyclerViewDetails.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                TrashDefaultItemAnimator animator = new TrashDefaultItemAnimator();
                TrasjChildDetailsAdapter trasjChildDetailsAdapter = new TrasjChildDetailsAdapter(item.getDetails(), group, item, detailCheckListener, animator);
                recyclerViewDetails.setAdapter(trasjChildDetailsAdapter);
            } else {
                TrasjChildDetailsAdapter childDetailsAdapter = (TrasjChildDetailsAdapter) recyclerViewDetails.getAdapter();
                // This compares references: a different list means the holder now shows another
                // child, so the data, child and group are all swapped, while the same list only
                // needs a refresh; the listener and animator passed at creation are not replaced
                // here.
                if (childDetailsAdapter.getData() != item.getDetails()) {
                    childDetailsAdapter.setNewData(item.getDetails());
                    childDetailsAdapter.setChild(item);
                    childDetailsAdapter.setGroup(group);
                } else {
                    childDetailsAdapter.notifyDataSetChanged();
                }
            }
            // Visibility follows the item's stored expand flag, so an expanded row stays expanded
            // after it scrolls away and back.
            recyclerViewDetails.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
            separator.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
        } else {
            moregarbage_icon.setVisibility(View.GONE);
            recyclerViewDetails.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * Clean removes the item with isRemove true. Add sets isAddWhiteList and switches to a single
     * Complete button, and when the dialog is dismissed a true flag removes the item with isRemove
     * false. Undo in the finished view reverts the holder, restores both buttons and clears the
     * flag, so dismissal then reports nothing.
     */
    private void showAddWhiteListDialog(int groupPosition, int childPosition, TrashGroup group, TrashChild item, OnChildCheckListener checkListener) {
        CommonDialog dialog = new CommonDialog();
        TrashAddWhiteListDialogHolder dialogViewHolder = new TrashAddWhiteListDialogHolder(itemView.getContext(), item);
        // Runs on every dismissal, including after Clean, but reports only when the item ended up
        // whitelisted.
        dialog.setOnDismissListener(dialogInterface -> {
            if (!dialogViewHolder.isAddWhiteList) {
                return;
            }
            checkListener.onRemoved(groupPosition, childPosition, group, item, false);
        });
        View.OnClickListener onAddFinishButtonClickListener = v -> {
            onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Add_Click",itemView.getContext());
            dialogViewHolder.isAddWhiteList = true;
            dialogViewHolder.initAddFinishView(v2 -> {
                dialogViewHolder.revocation();
                dialog.showTwoButton();
                dialogViewHolder.isAddWhiteList = false;
                onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Added_Cancel_Click",itemView.getContext());
            });
            dialog.showSoleButton(R.string.whitelist_Complete);
        };
        // Only types 1 and 4 get a content view set up; type 0 reaches here with the holder as it
        // was constructed.
        if (item.getTrashType() == 1) {
            dialogViewHolder.initAddCacheView(onAddFinishButtonClickListener);
        } else if (item.getTrashType() == 4) {
            dialogViewHolder.initApkAddView(onAddFinishButtonClickListener);
        }
        dialog.setTitle(item.name)
                .setConfirm(R.string.whitelist_Clean).setContentView(dialogViewHolder.view)
                .setOnBtnCallBack(new CommonDialog.OnBtnCallBack() {
                    @Override
                    public void onCancel(Integer integer) {
                        onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Cancle_Click",itemView.getContext());
                    }

                    @Override
                    public void onConfirm(Integer integer) {
                        // The same confirm callback serves before and after adding; the flag
                        // decides whether the item is removed here or left for the dismiss
                        // listener.
                        if (!dialogViewHolder.isAddWhiteList) {
                            onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Clean_Click",itemView.getContext());
                            checkListener.onRemoved(groupPosition, childPosition, group, item, true);
                        } else {
                            onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Added_Click",itemView.getContext());
                        }
                    }
                });
        // The cast requires the item view's context to be a BaseActivity; any other context throws
        // ClassCastException.
        dialog.show(((BaseActivity) itemView.getContext()).getSupportFragmentManager());
        onClickEvent("JunkFiles_UnuseApk_WhiteListDialoge_Show",itemView.getContext());
    }

    private void onClickEvent(String eventId, Context context){
        UpEventUtil.onClickEvent(eventId, context);
    }

    /**
     * The text is the decimal from CleanUnitUtil with the StorageSize suffix appended directly,
     * with no space between them.
     */
    private String getSizeText(long size) {
        StorageSize ss = StorageUtil.convertStorageSize(size);
        return CleanUnitUtil.decimal(ss) + ss.suffix;
    }

    /**
     * onChangeLinstner reports checkbox toggles; onRemoved reports dialog outcomes, with isRemove
     * true after Clean and false after a whitelist add.
     */
    public interface OnChildCheckListener {
        void onChangeLinstner(int groupPos, int childPos, boolean isSelect, TrashGroup group, TrashChild item);

        void onRemoved(int groupPos, int childPos, TrashGroup group, TrashChild item, boolean isRemove);
    }
}
