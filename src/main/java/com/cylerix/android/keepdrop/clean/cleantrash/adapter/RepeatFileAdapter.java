/*
 * Binds SearchBean file rows and picks a binding routine from the bean's type string. APK, video
 * and audio entries load a thumbnail from their thumb path, images load the file itself through
 * Glide, and every other type gets a fixed document icon. Each row's checkbox mirrors the bean's
 * isChecked flag, and clicks on the checkbox area go to the adapter's child click handling.
 */
package com.cylerix.android.keepdrop.clean.cleantrash.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil;
import com.cylerix.android.keepdrop.search.bean.SearchBean;
import com.cylerix.android.keepdrop.util.GlideUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RepeatFileAdapter extends BaseQuickAdapter<SearchBean,BaseViewHolder>  {
    public RepeatFileAdapter(int layoutResId, List<SearchBean> data) {
        super(layoutResId, data);
    }

    public RepeatFileAdapter(List<SearchBean> data) {
        super(data);
    }

    public RepeatFileAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchBean item) {
        // The type must not be null, because a switch on a null String throws
        // NullPointerException.
        String type = item.getType();
        int v = -1;
        // The string is first mapped to a small code, so unknown types keep -1 and fall through to
        // the document default.
        switch (type) {
            case "USER_APK_TYPE":
                v = 0;
                break;
            case "SYSTEM_APK_TYPE":
                v = 1;
                break;
            case "VIDEO_TYPE":
                v = 2;
                break;
            case "AUDIO_TYPE":
                v = 3;
                break;
            case "IMAGE_TYPE":
                v = 4;
                break;
            default:
                break;
        }
        // User and system APKs, video and audio share one binding; for example, VIDEO_TYPE maps to
        // 2 and uses the thumbnail path.
        switch (v) {
            case 0:
            case 1:
            case 2:
            case 3:
                apkOrVideoOrAudioType(helper, item);
                break;
            case 4:
                imageType(helper, item);
                break;
            default:
                documentType(helper, item);
                break;
        }
        // Both states are set because the holder may be recycled from a checked row.
        if(item.isChecked) {
            helper.setChecked(R.id.cb_content_select, true);
        } else {
            helper.setChecked(R.id.cb_content_select, false);
        }

        helper.addOnClickListener(R.id.checkboxLl);
    }

    public void apkOrVideoOrAudioType(BaseViewHolder helper, SearchBean item) {
        helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_size, item.getSize());
        String data = FavoriteUtil.stampToDateStr(item.modifyTime, mContext);
        // The date view is written only when a non-empty date string comes back.
        if(!TextUtils.isEmpty(data)) {
            helper.setText(R.id.modifyDate, data);
        }
        String pathStr = item.getThumbPath();
        if(!TextUtils.isEmpty(pathStr)) {
            ImageView imageView = helper.getView(R.id.file_image);
            GlideUtils.loadImageByPath(mContext, pathStr,imageView);
            Log.i(TAG, "imageBytes is not null");
        } else {
            // Clearing the image keeps a recycled row from showing the previous file's thumbnail.
            helper.setImageDrawable(R.id.file_image, null);
            Log.i(TAG, "iamge is null");
        }
    }

    public void imageType(BaseViewHolder helper, SearchBean item) {
        helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_size, item.getSize());
        String data = FavoriteUtil.stampToDateStr(item.modifyTime, mContext);
        if(!TextUtils.isEmpty(data)) {
            helper.setText(R.id.modifyDate, data);
        }
        String fileImageUrl = item.getFilePath();
        if (null != fileImageUrl) {
            // Glide loads the file path itself as the image and caches it fully, showing the same
            // background drawable while loading and on error.
            Glide.with(mContext)
                    .load(fileImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.imagebackground)
                    .error(R.drawable.imagebackground)
                    .centerCrop()
                    .into((ImageView) helper.getView(R.id.file_image));
            Log.i(TAG, "fileImageUrl is not null");
        } else {
            Log.i(TAG, "fileImageUrl is null");
        }
    }

    public void documentType(BaseViewHolder helper, SearchBean item) {
        helper.setText(R.id.tv_name, item.getName()).setText(R.id.tv_size, item.getSize());
        String data = FavoriteUtil.stampToDateStr(item.modifyTime, mContext);
        if(!TextUtils.isEmpty(data)) {
            helper.setText(R.id.modifyDate, data);
        }
        ImageView imageView = helper.getView(R.id.file_image);
        // Documents never load a thumbnail, so the fixed icon also replaces any image left over
        // from a recycled row.
        imageView.setImageResource(R.drawable.search_ic_doc);
    }
}
