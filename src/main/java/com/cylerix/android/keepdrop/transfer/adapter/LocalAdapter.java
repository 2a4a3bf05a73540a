package com.cylerix.android.keepdrop.transfer.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.data.net.model.LocalItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Each row shows one LocalItem's name, a category icon and an unread badge.
 */
public class LocalAdapter extends BaseQuickAdapter<LocalItem, BaseViewHolder> {

    public LocalAdapter(int layoutResId, List<LocalItem> data) {
        super(layoutResId, data);
    }

    public LocalAdapter(List<LocalItem> data) {
        super(data);
    }

    public LocalAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalItem item) {
        helper.setText(R.id.name, item.getName());

        // getIamgePath holds a category key such as "IMAGE_PATH", not a file path.
        Drawable drawable = getDrawable(item.getIamgePath());

        // On a null drawable the image view keeps whatever drawable it already had.
        if (drawable != null) {
            helper.setImageDrawable(R.id.image, drawable);
        }
        int unRead = item.getUnRead();
        if (unRead > 0) {
            helper.setVisible(R.id.localTvRank, true);
            TextView rank = (TextView) helper.getView(R.id.localTvRank);
            // Counts 1 to 100 show as the number itself; anything above 100 shows the fixed text
            // "99".
            if (unRead <= 100) {
                rank.setText("" + unRead);
            } else {
                rank.setText("99");
            }
        } else {
            helper.setVisible(R.id.localTvRank, false);
        }
    }


    /**
     * Maps a category key to its icon. Empty, null or unknown keys give null.
     */
    public Drawable getDrawable(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        switch (path) {
            case "VEDIO_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_video);
            case "IMAGE_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_pic);
            case "APP_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_app);
            case "MUSIC_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_music);
            case "OTHER_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_other);
            case "DOWNLOAD_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_download);
            case "CONNECT_PATH":
                return mContext.getResources().getDrawable(R.drawable.icon_connected_people);
            case "HOTAPP_PATH":
                return mContext.getResources().getDrawable(R.drawable.file_ic_hot);
            default:
                break;
        }

        return null;
    }

}
