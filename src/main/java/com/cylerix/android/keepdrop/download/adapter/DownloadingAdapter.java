/*
 * Binds one download row per SearchBean: thumbnail, name, progress bar, "downloaded/total" size,
 * speed and checkbox state. The checkbox is registered with addOnClickListener, so its clicks go
 * to the base adapter's item-child click listener instead of being handled here. The three public
 * methods apkOrVideoOrAudioType, imageType and documentType fill a different layout with name,
 * size, modify date and an icon. convert never calls them, so a caller must pass a holder whose
 * layout contains those ids.
 */
package com.cylerix.android.keepdrop.download.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.util.FavoriteUtil;
import com.cylerix.android.keepdrop.search.bean.SearchBean;
import com.cylerix.android.keepdrop.util.GlideUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DownloadingAdapter extends BaseQuickAdapter<SearchBean,BaseViewHolder> {

    public DownloadingAdapter(int layoutResId, List<SearchBean> data) {
        super(layoutResId, data);
    }

    public DownloadingAdapter(List<SearchBean> data) {
        super(data);
    }

    public DownloadingAdapter(int layoutResId) {
        super(layoutResId);
    }
    @Override
    protected void convert(BaseViewHolder helper, SearchBean searchBean) {
       // Assumes getImageUrl() is non-null for every bean; a null value throws here.
       String thumbPath=searchBean.getImageUrl().getThumb();
        Log.i(TAG,"thumbPath is:"+thumbPath);
        // With no thumbnail Glide gets null, so the ImageView is reset to the placeholder image.
        Glide.with(mContext)
                .load(TextUtils.isEmpty(thumbPath) ? null : thumbPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.imagebackground)
                .error(R.drawable.imagebackground)
                .centerCrop()
                .into((ImageView) helper.getView(R.id.thumbImage));
       helper.setText(R.id.name,searchBean.getName() );

       ProgressBar progressBar =helper.getView(R.id.downloadPb);
       // ProgressBar clamps the value to its range, which is 0 to 100 unless the layout sets
       // another maximum.
       progressBar.setProgress(searchBean.getDownloadPercentage());

       // Shows "downloaded/total", for example "3MB/10MB", only when both parts are non-empty.
       // Otherwise the view is cleared.
       if(!TextUtils.isEmpty(searchBean.getHasDownloadSize())&&!TextUtils.isEmpty(searchBean.size)){
           helper.setText(R.id.downloadPercent,searchBean.getHasDownloadSize()+"/"+searchBean.size);

       }else{
           helper.setText(R.id.downloadPercent,"");
       }
       // Clearing the speed when it is empty stops a recycled row from showing another download's
       // speed.
       if(!TextUtils.isEmpty(searchBean.getDownloadSpeed())){
           helper.setText(R.id.downloadSpeed,searchBean.getDownloadSpeed());
       }else{
           helper.setText(R.id.downloadSpeed,"");
       }

       // The checked state comes only from the model's isChecked. A tap is reported through the
       // child click listener and does not change the model here.
       helper.addOnClickListener(R.id.checkbox);
        if(searchBean.isChecked){
            helper.setChecked(R.id.checkbox,true);
        }else{
            helper.setChecked(R.id.checkbox,false);
        }
       }

    public void apkOrVideoOrAudioType(BaseViewHolder helper, SearchBean searchBean) {
        helper.setText(R.id.tv_name,searchBean.getName())
                .setText(R.id.tv_size,searchBean.getSize());

        // If the formatted date is empty, modifyDate is left unchanged, so it keeps whatever text
        // the holder last had.
        String dateStr= FavoriteUtil.stampToDateStr(searchBean.modifyTime,mContext);
        if (!TextUtils.isEmpty(dateStr)){
            helper.setText(R.id.modifyDate,dateStr );
        }

        String iamge=searchBean.getThumbPath();
        // The thumbnail loads only for a non-empty path. Otherwise file_image keeps its previous
        // drawable.
        if (!TextUtils.isEmpty(iamge)){
             GlideUtils.loadImageByPath(mContext,iamge,(ImageView) helper.getView(R.id.file_image));
             Log.i(TAG,"imageBytes is not null");
            }else{
             Log.i(TAG,"iamge is null");

        }
    }
     public void imageType(BaseViewHolder helper, SearchBean searchBean) {
         helper.setText(R.id.tv_name,searchBean.getName())
                 .setText(R.id.tv_size,searchBean.getSize());

         String dateStr= FavoriteUtil.stampToDateStr(searchBean.modifyTime,mContext);
         if (!TextUtils.isEmpty(dateStr)){
             helper.setText(R.id.modifyDate,dateStr );
         }

         String fileImageUrl=searchBean.getFilePath();
         // Only a null path skips loading; an empty string is still passed to Glide.
         if (fileImageUrl!=null){
             Glide.with(mContext)
                     .load(fileImageUrl)
                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                     .placeholder(R.drawable.imagebackground)
                     .error(R.drawable.imagebackground)
                     .centerCrop()
                     .into((ImageView) helper.getView(R.id.file_image));
             Log.i(TAG,"fileImageUrl is not null");
         }else{
             Log.i(TAG,"fileImageUrl is null");
         }
     }
    public void documentType(BaseViewHolder helper, SearchBean searchBean) {
        helper.setText(R.id.tv_name,searchBean.getName())
                .setText(R.id.tv_size,searchBean.getSize());

        String dateStr= FavoriteUtil.stampToDateStr(searchBean.modifyTime,mContext);
        if (!TextUtils.isEmpty(dateStr)){
            helper.setText(R.id.modifyDate,dateStr );
        }
        ImageView imageView=helper.getView(R.id.file_image);
        // Document rows always show the fixed document icon and load nothing.
        imageView.setImageResource(R.drawable.search_ic_doc);

    }
}
