/*
 * Renders a flat list that mixes date header rows and image thumbnail rows for a favorites grid,
 * choosing each row's layout by the item's type, and drives a multi-select mode. The static
 * isShowAllCheckbox flag shows checkboxes on every row, and a long press on any image sets it and
 * rebinds the whole list. Header checkboxes record their HeadBean ids in showHeadIds, and an image
 * row whose parentId is in that set keeps its checkbox visible. User taps on images and checkboxes
 * go to the registered ClickListener, while the isCheck and isSelect flags that set each checkbox
 * are only read here, never changed.
 */
package com.cylerix.android.keepdrop.account.favorite.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean;
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel;
import com.cylerix.android.keepdrop.util.CertUtil;
import com.syvitia.common.DisplayUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageMultiItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Item types reported by each entity's getItemType and mapped to layouts in the constructor; a
     * row of any other type is left unbound.
     */
    public static final int ITEM_HEAD_TYPE = 1;
    public static final int ITEM_IMAGE_TYPE = 2;
    public static final String TAG = "ImageMultiItemAdapter";

    /**
     * Static, so one value is shared by every instance of this adapter, and once a long press sets
     * it nothing in this class clears it.
     */
    public static boolean isShowAllCheckbox;
    /**
     * Ids of header rows whose checkbox is checked, updated on every header checkbox change,
     * including the programmatic ones made while binding.
     */
    public Set<String> showHeadIds;

    public ClickListener clickListener;

    /**
     * Callbacks for user actions; the checkbox callbacks fire only for finger taps, not for checks
     * applied while binding.
     */
    public interface ClickListener {
        boolean onItemLongClick(FavoriteModel.Image image);

        void imageClick(BaseViewHolder helper, FavoriteModel.Image image);

        void imageCheckBoxOnClick(BaseViewHolder helper, FavoriteModel.Image image, boolean isChecked);

        void dateCheckBoxOnClick(BaseViewHolder helper, HeadBean headBean, boolean isChecked);
    }

    public ImageMultiItemAdapter(List<MultiItemEntity> data) {
        super(data);
        showHeadIds = new HashSet<>();
        addItemType(ITEM_HEAD_TYPE, R.layout.item_favorite_header);
        addItemType(ITEM_IMAGE_TYPE, R.layout.item_imge_content);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the thumb URL, or an empty string when the image, its urls object or the thumb is
     * null or empty, so callers test one value instead of three nulls.
     */
    public String getUrlByImage(FavoriteModel.Image image) {
        if (image == null) {
            Log.i(TAG, "image is null");
            return "";
        }
        FavoriteModel.ImageUrl imageUrl = image.getUrls();
        if (imageUrl == null) {
            Log.i(TAG, "urls is null");
            return "";
        }
        String rawUrl = imageUrl.getThumb();
        if (TextUtils.isEmpty(rawUrl)) {
            Log.i(TAG, "rawUrl is null");
            return "";
        }
        return rawUrl;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        Log.i(TAG, "helper.getItemViewType() is:" + helper.getItemViewType());
        switch (helper.getItemViewType()) {
            case ITEM_HEAD_TYPE:
                final HeadBean headBean = (HeadBean) item;
                HeadBean mo = headBean;

                // The count is wrapped in a grey font tag and rendered through Html.fromHtml, so a
                // header with numbers 12 shows its date followed by a grey "（12）" in full-width
                // parentheses.
                String num = "<font color = '#ADADAD'>（" + mo.numbers + "）</font>";
                helper.setText(R.id.item_header_date, Html.fromHtml(mo.date + num));
                if (isShowAllCheckbox) {
                    helper.getView(R.id.cb_head_select).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.cb_head_select).setVisibility(View.INVISIBLE);
                }

                ((CheckBox) helper.getView(R.id.cb_head_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i(TAG, "cbDate is:" + buttonView.isPressed());
                        if (isChecked) {
                            Log.i(TAG, "cbDate isChecked" + isChecked);
                            showHeadIds.add(headBean.getId());
                        } else {
                            Log.i(TAG, "cbDate isChecked" + isChecked);
                            showHeadIds.remove(headBean.getId());
                        }

                        // Only user taps are reported; programmatic setChecked calls stop here
                        if (!buttonView.isPressed()) {
                            Log.i(TAG, "isChecked is :" + isChecked);
                            return;
                        }
                        if (clickListener != null) {
                            clickListener.dateCheckBoxOnClick(helper, headBean, isChecked);
                        }
                    }
                });

                Log.i(TAG, "headBean.isCheck() is:" + headBean.isCheck());
                if (headBean.isCheck()) {
                    helper.setChecked(R.id.cb_head_select, true);
                } else {
                    helper.setChecked(R.id.cb_head_select, false);
                }
                break;
            case ITEM_IMAGE_TYPE:
                ImageView imageView = helper.getView(R.id.iv_image);
                // Height is a quarter of the width left after 18 dp on each side and 32 px of
                // spacing; on a 1080 px screen where dp2px(18) gives 54 this is (1080 - 108 - 32)
                // / 4 = 235 px.
                imageView.getLayoutParams().height = (ScreenUtils.getScreenWidth() - 2 *
                        DisplayUtil.dp2px(18) - 32) / 4;
                final FavoriteModel.Image image = (FavoriteModel.Image) item;
                String rawUrl = getUrlByImage(image);
                // An empty URL becomes null so Glide treats it as a missing model and shows the
                // imagebackground drawable instead of attempting a load.
                if (TextUtils.isEmpty(rawUrl)) {
                    Log.i(TAG, "TextUtils.isEmpty(rawUrl)");
                    rawUrl = null;
                }
                CertUtil.handleSSLHandshake();
                Glide.with(mContext)
                        .load(rawUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.imagebackground)
                        .error(R.drawable.imagebackground)
                        .centerCrop()
                        .into((ImageView) helper.getView(R.id.iv_image));


                // Visibility is set in three passes that can only widen it: the mode flag sets
                // visible or invisible, a selected image forces visible, and a checked header with
                // a matching id forces visible, so a selected image shows its checkbox even with
                // the mode off.
                if (isShowAllCheckbox) {
                    helper.getView(R.id.cb_content_select).setVisibility(View.VISIBLE);
                    if (image.isSelect()) {
                        helper.setChecked(R.id.cb_content_select, true);
                    } else {
                        helper.setChecked(R.id.cb_content_select, false);
                    }
                } else {
                    helper.getView(R.id.cb_content_select).setVisibility(View.INVISIBLE);
                }

                if (image.isSelect()) {
                    helper.setVisible(R.id.cb_content_select, true);
                    helper.setChecked(R.id.cb_content_select, true);
                } else {
                    helper.setChecked(R.id.cb_content_select, false);
                }

                for (String headId : showHeadIds) {
                    // Empty ids on either side are skipped so that two missing ids never count as
                    // a match.
                    if (TextUtils.isEmpty(headId) || TextUtils.isEmpty(image.getParentId())) {
                        continue;
                    }
                    if (headId.equals(image.getParentId())) {
                        helper.setVisible(R.id.cb_content_select, true);
                    }
                }
                helper.getView(R.id.iv_image).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i(TAG, "has open OnLongClickListener");
                        // Already in select mode, the press is consumed and nothing else happens;
                        // returning true also keeps the press from being delivered as a click.
                        if (isShowAllCheckbox) {
                            return true;
                        }
                        isShowAllCheckbox = true;
                        if (clickListener != null) {
                            isShowAllCheckbox = true;
                            clickListener.onItemLongClick(image);
                        }
                        Log.i(TAG, "setOnLongClickListener start isShowAllCheckbox is:" + isShowAllCheckbox);
                        // Rebinding every row is what reveals all checkboxes, since the flag is
                        // read only in convert.
                        notifyDataSetChanged();

                        return true;
                    }
                });


                ((CheckBox) helper.getView(R.id.cb_content_select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        Log.i(TAG, "cbImage is:" + buttonView.isPressed());
                        // Changes not made by a finger, such as setChecked while binding a reused
                        // row, stop here and never reach imageCheckBoxOnClick.
                        if (!buttonView.isPressed()) {
                            return;
                        }

                        if (isChecked) {
                            Log.i(TAG, "cbImage isChecked" + isChecked);
                        } else {
                            Log.i(TAG, "cbImage isChecked" + isChecked);
                        }

                        if (clickListener != null) {
                            clickListener.imageCheckBoxOnClick(helper, image, isChecked);
                        }
                    }
                });
                helper.getView(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "iv_image setOnClickListener start");
                        if (clickListener != null) {
                            clickListener.imageClick(helper, image);
                        }
                    }
                });

                break;
            default:
                break;
        }

    }
}
