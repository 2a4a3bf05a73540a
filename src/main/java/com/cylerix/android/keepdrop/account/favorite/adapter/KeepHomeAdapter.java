/*
 * Binds app entries into rows that show each app's name and, when it has an icon URL, that icon
 * loaded by Glide as a bitmap, center-cropped and drawn with rounded corners.
 */
package com.cylerix.android.keepdrop.account.favorite.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.data.net.model.FamilyModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class KeepHomeAdapter extends BaseQuickAdapter<FamilyModel.App, BaseViewHolder> {


    public KeepHomeAdapter(int layoutResId, List<FamilyModel.App> data) {
        super(layoutResId, data);
    }

    public KeepHomeAdapter(List<FamilyModel.App> data) {
        super(data);
    }


    public KeepHomeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, FamilyModel.App item) {

        String icon = item.iconUrl;
        String url = item.url;
        String name = item.name;
        int id = item.id;

        helper.setText(R.id.keepHomeAppName, name);

        // With a null or empty iconUrl no load starts and the image view is left as it was.
        if (!TextUtils.isEmpty(icon)) {  //加载远程图片
            ImageView imageView = helper.getView(R.id.keepHomeAppImageview);
            Glide.with(mContext).asBitmap()
                    .load(icon).centerCrop()
                    .into(new BitmapImageViewTarget(imageView) {

                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            // The radius is in pixels, so the corners look smaller on denser
                            // screens.
                            circularBitmapDrawable.setCornerRadius(20);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

        }
    }
}
