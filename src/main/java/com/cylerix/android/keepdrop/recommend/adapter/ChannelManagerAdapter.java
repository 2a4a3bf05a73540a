/*
 * Binds a mixed list of header rows and video category rows for a channel management screen, and
 * reorders that list when the user drags a row. Header rows show only text. Category rows load an
 * icon with Glide and show or hide their delete and more controls from the item's editable and
 * type fields. Each move swaps entries in the shared data list, rebuilds the category list in the
 * new order, stores it in the model cached by SPHelper, and then notifies the view.
 */
package com.cylerix.android.keepdrop.recommend.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.data.net.model.RecommendVedioModel;
import com.cylerix.android.keepdrop.manager.SPHelper;
import com.cylerix.android.keepdrop.recommend.entity.ChannelHead;
import com.cylerix.android.keepdrop.recommend.util.MyItemTouchCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelManagerAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> implements
        MyItemTouchCallback.ItemTouchAdapter{
    public static final String TAG= ChannelManagerAdapter.class.getSimpleName();
    /**
     * View types registered in the constructor: 0 for header rows and 1 for category rows.
     */
    public static final int  MY_VEDIO_TYPE=0;
    public static final int MORE_VEDIO_TYPE=1;
    /**
     * Compared against a category's editable field, and CAN_EDITABLE is also compared against its
     * type field.
     */
    public static final int CAN_EDITABLE=1;
    public static final int CAN_NOT_EDITABLE=0;
    /**
     * The same list object passed to the superclass, so swaps here change what the adapter
     * displays.
     */
    public List<MultiItemEntity> results=null;

    public ChannelManagerAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(MY_VEDIO_TYPE, R.layout.item_channel_head);
        addItemType(MORE_VEDIO_TYPE, R.layout.item_channel);
        results=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
       // The cast in each branch depends on the item being the class that matches its view type.
       switch (helper.getItemViewType()){
           case MY_VEDIO_TYPE:
               ChannelHead channelHead= (ChannelHead) item;
               helper.setText(R.id.channelHeadTv,channelHead.getContent());

               break;
           case MORE_VEDIO_TYPE:
               RecommendVedioModel.RecommendVedioItem vedioItem= (RecommendVedioModel.RecommendVedioItem) item;
               Log.i(TAG, "vedioItem is:"+vedioItem.toString());
               String url=vedioItem.icon;
               // Glide is called only for a non-empty URL, and the same background drawable serves
               // as both placeholder and error image.
               if(!TextUtils.isEmpty(url)){
                   Glide.with(mContext).load(url)
                           .diskCacheStrategy(DiskCacheStrategy.ALL)
                           .placeholder(R.drawable.imagebackground)
                           .error(R.drawable.imagebackground)
                           .centerCrop()
                           .into((ImageView) helper.getView(R.id.channelIv));
               }
               helper.setText(R.id.channelName,vedioItem.name);
               int editable=vedioItem.editable;
               int type=vedioItem.type;
               helper.addOnClickListener(R.id.channelDeleteLl);
               helper.addOnClickListener(R.id.channelMoreLl);
               // There are three outcomes. A non-editable row hides both controls. An editable row
               // with type 1 shows the add icon and only the more control. Any other editable row
               // shows the move icon and both controls.
               if(editable==CAN_NOT_EDITABLE){
                   helper.getView(R.id.channelDeleteLl).setVisibility(View.GONE);
                   helper.getView(R.id.channelMoreLl).setVisibility(View.GONE);
               }else{
                   helper.getView(R.id.channelDeleteLl).setVisibility(View.VISIBLE);
                   helper.getView(R.id.channelMoreLl).setVisibility(View.VISIBLE);
                   ((ImageView)helper. getView(R.id.channelMoveIv)).setBackground(mContext.getDrawable(R.drawable.nav_ic_classification_move));
                   if(CAN_EDITABLE==type){
                       ((ImageView)helper. getView(R.id.channelMoveIv)).setBackground(mContext.getDrawable(R.drawable.nav_ic_classification_add));
                       helper.getView(R.id.channelDeleteLl).setVisibility(View.GONE);
                       helper.getView(R.id.channelMoreLl).setVisibility(View.VISIBLE);
                   }
               }

               break;
           default:
               break;
       }

    }


    @Override
    public void onMove(int srcPosition, int targetPosition) {
        // A move from or to the last index is ignored, which keeps the final row in place.
        if(srcPosition==results.size()-1||targetPosition==results.size()-1){
            return;
        }

        // Adjacent swaps shift the dragged item one slot at a time. For example, moving index 1 to
        // 3 in A,B,C,D swaps (1,2) and then (2,3), which gives A,C,D,B.
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(results, i, i + 1);
            }
        } else {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(results, i, i - 1);
            }
        }
        int size= results.size();
        List<RecommendVedioModel.RecommendVedioItem> recommendVedioItemList=new ArrayList<>();
        RecommendVedioModel recommendVedioModel= SPHelper.getInstance().getObject("RECOMMEND_VEDIO_CATETGORY",RecommendVedioModel.class);
        for(int i=0;i<size;i++){
            // Only category rows are collected, so headers are dropped and the saved order matches
            // the on-screen order.
            if(results.get(i).getItemType()==MORE_VEDIO_TYPE){
                recommendVedioItemList.add((RecommendVedioModel.RecommendVedioItem)results.get(i));
            }
        }
        // The new order is applied only when a cached model exists; otherwise a null model is
        // passed to putObject.
        if(recommendVedioModel!=null){
            recommendVedioModel.items=recommendVedioItemList;
        }else{
            Log.i(TAG, "recommendVedioModel is null");
        }
        SPHelper.getInstance().putObject("RECOMMEND_VEDIO_CATETGORY",recommendVedioModel);

        // Reports a single move from source to target, which matches the net effect of the swaps
        // above.
        notifyItemMoved(srcPosition, targetPosition);
    }

    @Override
    public void onSwiped(int position) {
    }
}
