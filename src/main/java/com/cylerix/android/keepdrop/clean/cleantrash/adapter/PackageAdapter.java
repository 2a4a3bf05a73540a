/*
 * Binds a two-level list of APK files. View type 0 rows are AppCleanHead headers, labelled
 * installed or not installed, with a size in parentheses. View type 1 rows are FluterApkInfoItem
 * entries with a name, size, thumbnail and buttons. convert casts each item by its view type, so
 * each item's type must match its class. Clicks on the install and delete buttons are registered
 * with the adapter's child click handling, so whoever owns the adapter handles them.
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

public class PackageAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public PackageAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_app_clean_head);
        addItemType(1,  R.layout.item_package);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Any view type other than 0 or 1 is left unbound.
        switch (helper.getItemViewType()) {
            case 0:
                AppCleanHead appCleanHead = (AppCleanHead)item;
                String suffix = "<font color = '#ADADAD'> " + "(" + appCleanHead.getSize() + ")" + "</font>";
                // Only the label differs between the two branches; the size text is the same in
                // both.
                if (appCleanHead.isUesd()) {
                    helper.setText(R.id.notUsedTv,mContext.getResources().getString(R.string.text_has_installed));
                    helper.setText(R.id.numTv,"(" + appCleanHead.getSize() + ")");
                } else {
                    helper.setText(R.id.notUsedTv,mContext.getResources().getString(R.string.text_not_installed));
                    helper.setText(R.id.numTv,"(" + appCleanHead.getSize() + ")");
                }
                break;
            case 1:
                FluterApkInfoItem appCleanInfo = (FluterApkInfoItem)item;
                helper.setText(R.id.tvAppName, appCleanInfo.getAppName())
                        .setText(R.id.apkFileSize,appCleanInfo.getSizeStr());
                String pathStr = appCleanInfo.getThumbPath();
                // An empty thumbnail path loads no image, clears the icon and logs.
                if(!TextUtils.isEmpty(pathStr)) {
                    ImageView imageView = helper.getView(R.id.apkImage);
                    GlideUtils.loadImageByPath(mContext, pathStr,imageView);
                    Log.i(TAG, "imageBytes is not null");
                } else {
                    // Clearing matters because holders are recycled; without it, a row with no
                    // thumbnail would keep the previous row's icon.
                    helper.setImageDrawable(R.id.apkImage, null);
                    Log.i(TAG, "iamge is null");
                }
                // The install button shows only for APKs that are not installed, and it is set
                // both ways so that recycled rows come out right.
                helper.setVisible(R.id.installButton,!appCleanInfo.isInstall());
                helper.addOnClickListener(R.id.installButton);
                helper.addOnClickListener(R.id.deleteButton);
                break;
        }
    }
}
