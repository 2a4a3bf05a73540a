/*
 * Binds a grouped image grid with two row types. Header rows show a date, an item count and a
 * group checkbox. Image rows show a Glide thumbnail and a selection checkbox. Long-pressing an
 * image sets the static isShowAllCheckbox flag and rebinds every row, so checkboxes appear. Header
 * checkbox changes add or remove the header id in showHeadIds, and image rows whose parent id is
 * in that set show their checkbox. Checkbox changes reach ClickListener only when the box is being
 * pressed, so setChecked calls made during binding stay inside the adapter.
 */
package com.cylerix.android.keepdrop.download.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.account.favorite.bean.HeadBean;
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel;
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

public class DownloadImageAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> {
    public static final String TAG="ImageMultiItemAdapter";
    public static final int ITEM_HEAD_TYPE = 1; //定义item头的类型
    public static final int ITEM_IMAGE_TYPE = 2;// 定义item的内容类型
    public ClickListener clickListener;
   /**
    * Static, so every adapter instance shares it. Within this class it is only ever set to true,
    * by the long-press handler.
    */
   public static boolean isShowAllCheckbox=false;
    /**
     * Ids of headers whose checkbox is currently checked. The header listener writes it and image
     * binding reads it. Row recycling does not clear it.
     */
    public Set<String> showHeadIds;

    /**
     * 构造
     */
    public DownloadImageAdapter(List<MultiItemEntity> data) {
        super(data);
        showHeadIds=new HashSet<>();
         // The base adapter picks a layout from each entity's getItemType(), so every item in the
         // list must report 1 or 2.
         addItemType(ITEM_HEAD_TYPE, R.layout.item_favorite_header);
        addItemType(ITEM_IMAGE_TYPE, R.layout.item_imge_content);

    }

    /**
     * 设置回调
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener=clickListener;
    }
    /**
     * 从image对象获取缩略图Url
     */
    public  String getUrlByImage(FavoriteModel.Image image) {
        // Returns "" when there is no image, no urls object, or an empty thumb, so callers need to
        // check only one empty case.
        if (image == null) {
            Log.i(TAG, "image is null");
            return "";
        } else {
            FavoriteModel.ImageUrl imageUrl =image.getUrls();
            if (imageUrl==null) {
                Log.i(TAG, "urls is null");
                return "";
            }
            String rawUrl = imageUrl.getThumb();
           if(TextUtils.isEmpty(rawUrl)){
               Log.i(TAG, "rawUrl is null");
                return "";
            }
            return rawUrl;
        }
    }
    @Override
    protected void convert(final BaseViewHolder helper,MultiItemEntity item) {
        Log.i(TAG,"helper.getItemViewType() is:"+helper.getItemViewType() );
        switch (helper.getItemViewType()) {
            case ITEM_HEAD_TYPE:
                // Rows of the header type must hold HeadBean objects, or this cast throws.
                final  HeadBean headBean=(HeadBean)item;
                // With numbers 12 the title becomes the date followed by " (12) " inside a font
                // tag, which Html.fromHtml renders in a second colour.
                String numbers="<font color = '#ADADAD'>"+" ("+headBean.numbers+") "+"</font>";
                helper.setText(R.id.item_header_date, Html.fromHtml(headBean.date+numbers));
                 // INVISIBLE instead of GONE keeps the checkbox's space, so the header layout does
                 // not shift when selection mode toggles.
                 if(isShowAllCheckbox){
                    helper.getView(R.id.cb_head_select).setVisibility(View.VISIBLE);
                }else{
                    helper.getView(R.id.cb_head_select).setVisibility(View.INVISIBLE);
                }
                 CheckBox headCb=(CheckBox)helper.getView(R.id.cb_head_select);
                // This listener is attached before the setChecked call below. If that call changes
                // the state, it runs with isPressed false, which keeps showHeadIds in step with
                // headBean.isCheck() without notifying clickListener.
                headCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i(TAG,"cbDate is:"+buttonView.isPressed() );
                        if (isChecked) {
                            Log.i(TAG,"cbDate isChecked"+isChecked);
                            // The set is updated before the isPressed check, so user taps and
                            // binding-time setChecked calls both change it.
                            showHeadIds.add(headBean.getId());
                        }else{
                            Log.i(TAG,"cbDate isChecked"+isChecked);
                            showHeadIds.remove(headBean.getId());
                        }

                   /*
                    *1、 不点击checkbox时（isPressed为false）,set checkbox状态时，不回调
                    *2、调用notifyDataSetChanged时，不会回调
                    */
                     if (!buttonView.isPressed()){
                         Log.i(TAG,"isChecked is :"+isChecked);
                         return;
                     }else {
                         if (clickListener!=null) {
                             clickListener.dateCheckBoxOnClick(helper, headBean, isChecked);
                         }
                     }
                    }
                });
                 Log.i(TAG,"headBean.isCheck() is:"+headBean.isCheck());
                if(headBean.isCheck()){
                        headCb.setChecked(true);
                    }else {
                    headCb.setChecked(false);
                }
                break;
            case ITEM_IMAGE_TYPE:
                // Four cells fit across the width after 18dp of margin on each side and 16px
                // twice. For example, a 1080px screen at density 3 gives (1080 - 54*2 - 32) / 4 =
                // 235px.
                int imageViewHeight=(ScreenUtils.getScreenWidth()-DisplayUtil.dp2px(18)*2-16*2)/4;
                ImageView imageView=helper.getView(R.id.iv_image);
                ViewGroup.LayoutParams layoutParams=imageView.getLayoutParams();
                layoutParams.height=imageViewHeight;
                // Rows of the image type must hold FavoriteModel.Image objects.
                final FavoriteModel.Image image=(FavoriteModel.Image)item;
                   String rawUrl = getUrlByImage(image);
                    // An empty URL is passed to Glide as null, so the row shows the error image
                    // and the checkbox state and the listeners below are still set.
                    if (TextUtils.isEmpty(rawUrl)) {
                        Log.i(TAG, "TextUtils.isEmpty(rawUrl)");
                        rawUrl = null;
                    }
                // The same drawable serves as both placeholder and error image, so a row without a
                // URL looks the same as one still loading.
                Glide.with(mContext)
                        .load(rawUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.imagebackground)
                        .error(R.drawable.imagebackground)
                        .centerCrop()
                        .into((ImageView) helper.getView(R.id.iv_image));
                // The checkbox shows only in selection mode, with its checked state taken from
                // image.isSelect().
                if(isShowAllCheckbox){
                    helper.getView(R.id.cb_content_select).setVisibility(View.VISIBLE);
                    if (image.isSelect()) {
                        helper.setChecked(R.id.cb_content_select,true);
                    }else{
                        helper.setChecked(R.id.cb_content_select,false);
                    }
                }else{
                    helper.getView(R.id.cb_content_select).setVisibility(View.INVISIBLE);
                }
                CheckBox cbImage=(CheckBox)helper.getView(R.id.cb_content_select);
                // Runs in every mode. A selected image forces its checkbox visible and checked,
                // even when the block above made it INVISIBLE.
                if (image.isSelect()) {
                    helper.setVisible(R.id.cb_content_select,true);
                    helper.setChecked(R.id.cb_content_select,true);
                }else{
                  /*
                    *不点击checkbox时（isPressed为false）,set checkbox状态时，
                    *监听器直接返回，不会回调clickListener
                    */
                    helper.setChecked(R.id.cb_content_select,false);
                }
                // Shows the checkbox when the image's parent header is checked. An empty id or
                // empty parent id is skipped; the listeners below are still set.
                for (String showHeadId: showHeadIds) {
                    if (TextUtils.isEmpty(showHeadId) || TextUtils.isEmpty(image.getParentId())){
                        continue;
                    }
                        if (showHeadId.equals(image.getParentId())){
                            helper.setVisible(R.id.cb_content_select,true);
                        }
                    }

                // Returning true consumes the long press, so the click listener does not also
                // fire. After selection mode is on, further long presses do nothing.
                helper.getView(R.id.iv_image).setOnLongClickListener(new View.OnLongClickListener( ) {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i(TAG,"has open OnLongClickListener");
                        if (isShowAllCheckbox){
                            return true;
                        }
                        isShowAllCheckbox=true;
                        if (clickListener!=null) {
                            isShowAllCheckbox=true;
                            clickListener.onItemLongClick(image);
                        }
                        Log.i(TAG,"setOnLongClickListener start"+" isShowAllCheckbox is:"+isShowAllCheckbox);
                        // Rebinds every visible row so each one re-reads the flag and shows its
                        // checkbox.
                        notifyDataSetChanged();
                        return true;
                    }
                });
                // The setChecked calls above run before this listener replaces the old one. On a
                // recycled row the previous listener sees them but returns, because isPressed is
                // false. The adapter never updates image.isSelect() itself; the ClickListener is
                // expected to do it.
                cbImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i(TAG,"cbImage is:"+buttonView.isPressed() );
                    if (isChecked) {
                        Log.i(TAG,"cbImage isChecked"+isChecked);
                    }else{
                        Log.i(TAG,"cbImage isChecked"+isChecked);
                    }

                    /*
                    *1、 不点击checkbox时（isPressed为false）,set checkbox状态时，不回调
                    *2、调用notifyDataSetChanged时，不会回调
                    */
                    if (!buttonView.isPressed()){
                       return;
                    }else {
                           if (clickListener != null) {
                             clickListener.imageCheckBoxOnClick(helper,image,isChecked );
                           }
                    }
                }
            });
                // Taps are forwarded in every mode. In selection mode the ClickListener must tell
                // a tap from a selection.
                helper.getView(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Log.i(TAG,"iv_image setOnClickListener start" );
                       if (clickListener != null) {
                           clickListener.imageClick(helper, image);

                       }
                   }
               });
                break;
        }
    }

    /**
     * Callbacks for user actions on rows. The adapter ignores the boolean returned by
     * onItemLongClick.
     */
    public interface ClickListener{
        /**
         * 长按item时调用此方法
         */
        boolean onItemLongClick( FavoriteModel.Image image);
        /**
         * image item点击事件
         */
        void imageClick(BaseViewHolder helper,FavoriteModel.Image image);
        /**
         * checkbox点击事件
         */
        void imageCheckBoxOnClick(BaseViewHolder helper, FavoriteModel.Image image, boolean isChecked);
        /**
         * 点击头部checkbox时调用
         * @param headBean headBean对象
         */
        void dateCheckBoxOnClick(BaseViewHolder helper, HeadBean headBean, boolean isChecked);
    }
}
