/*
 * Binds a list of AppCleanHead header rows (view type 0) and FluterApkInfoItem app rows (view type
 * 1). Each item is cast by its view type, so each item's type must match its class. Headers are
 * labelled by isUesd and show the size in parentheses. App rows are filled by handler and register
 * their uninstall button with the adapter's child click handling.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.clean.cleantrash.entity.AppCleanHead;
import com.cylerix.android.keepdrop.model.flutterbridge.FluterApkInfoItem;
import com.cylerix.android.keepdrop.util.GlideUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class UsedAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public UsedAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_app_clean_head);
        addItemType(1, R.layout.item_clean_app);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // View types other than 0 and 1 are bound to nothing.
        switch (helper.getItemViewType()) {
            case 0:
                AppCleanHead appCleanHead = (AppCleanHead)item;
                String suffix = "<font color = '#ADADAD'> " + "(" + appCleanHead.getSize() + ")" + "</font>";
                // The flag picks one of two label strings; the size text is the same either way.
                if (appCleanHead.isUesd()) {
                    helper.setText(R.id.notUsedTv,mContext.getResources().getString(R.string.text_other_app));
                    helper.setText(R.id.numTv,"(" + appCleanHead.getSize() + ")");
                } else {
                    helper.setText(R.id.notUsedTv,mContext.getResources().getString(R.string.tip_trash_app));
                    helper.setText(R.id.numTv,"(" + appCleanHead.getSize() + ")");
                }
                break;
            case 1:
                FluterApkInfoItem appCleanInfo = (FluterApkInfoItem)item;
                handler( helper, appCleanInfo);
                // The click is delivered through the adapter's child click listener with this
                // button's view.
                helper.addOnClickListener(R.id.unInstallButton);
                break;
        }
    }
    /**
     * Sets name and size text and loads the thumbnail; an empty thumbnail path clears the image and
     * logs.
     */
    public void handler(BaseViewHolder helper, FluterApkInfoItem item) {
        helper.setText(R.id.tv_name, item.getAppName()).setText(R.id.tv_size, item.getSizeStr());
        String pathStr = item.getThumbPath();
        if(!TextUtils.isEmpty(pathStr)) {
            ImageView imageView = helper.getView(R.id.file_image);
            GlideUtils.loadImageByPath(mContext, pathStr,imageView);
            Log.i(TAG, "imageBytes is not null");
        } else {
            // Clearing is needed because holders are recycled; without it, a row with no thumbnail
            // would keep another app's image.
            helper.setImageDrawable(R.id.file_image, null);
            Log.i(TAG, "iamge is null");
        }
    }
}
