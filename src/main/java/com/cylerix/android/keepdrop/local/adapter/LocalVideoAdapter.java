package com.cylerix.android.keepdrop.local.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.data.net.model.VedioPageModel;
import com.cylerix.android.keepdrop.model.LocalFileGroupModel;
import com.cylerix.android.keepdrop.widget.L3_1View;
import com.cylerix.android.keepdrop.widget.Post_1_View;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.syvitia.common.DisplayUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The local video list: the local files as common list rows, then the recommended videos as
 * video cards, then DATA_NO_MORE_VIDEO as an empty end row. drawTextIndex is the adapter position
 * that LocalVideoDecoration heads with its "related" title, the first video.
 */
public class LocalVideoAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * The type every VedioItem reports.
     */
    private static final int TYPE_VIDEO = 99;
    private static final int TYPE_NO_MORE_VIDEO = 100;
    public static final MultiItemEntity DATA_NO_MORE_VIDEO = () -> TYPE_NO_MORE_VIDEO;

    private final Function2<LocalFileGroupModel, ImageView, Unit> onMoreClick;
    private final Function1<LocalFileGroupModel, Unit> onItemClick;
    private Integer drawTextIndex;
    /**
     * The card whose video was started last; it is paused when another one starts.
     */
    private Post_1_View playingView;

    public LocalVideoAdapter(List<MultiItemEntity> data, Function2<LocalFileGroupModel, ImageView, Unit> onMoreClick,
                             Function1<LocalFileGroupModel, Unit> onItemClick) {
        super(data);
        this.onMoreClick = onMoreClick;
        this.onItemClick = onItemClick;
    }

    public Integer getDrawTextIndex() {
        return drawTextIndex;
    }

    public void setDrawTextIndex(int drawTextIndex) {
        this.drawTextIndex = drawTextIndex;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VIDEO) {
            Post_1_View post = new Post_1_View(parent.getContext());
            post.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(post);
        }
        if (viewType == TYPE_NO_MORE_VIDEO) {
            View end = new View(parent.getContext());
            end.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(40f)));
            return new BaseViewHolder(end);
        }
        // Local files report their file type, so every other type is a local file row.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_common_list, parent, false));
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof LocalFileGroupModel) {
            LocalFileGroupModel model = (LocalFileGroupModel) item;
            L3_1View view = helper.getView(R.id.l3View);
            view.setRightIcon(R.drawable.list_ic_more);
            view.setData(model, onMoreClick);
            view.setOnClickListener(v -> onItemClick.invoke(model));
        } else if (item instanceof VedioPageModel.VedioItem) {
            Post_1_View post = (Post_1_View) helper.itemView;
            post.setData((VedioPageModel.VedioItem) item,
                    mContext instanceof LifecycleOwner ? ((LifecycleOwner) mContext).getLifecycle() : null,
                    mContext instanceof FragmentActivity ? ((FragmentActivity) mContext).getSupportFragmentManager() : null,
                    true, new Post_1_View.AllEventListener() {
                        @Override
                        public void onClickPlayVideo() {
                            if (playingView != null && playingView != post) {
                                playingView.pause();
                            }
                            playingView = post;
                        }

                        // The card keeps the favourite state itself; this list shows nothing more.
                        @Override
                        public void fav(VedioPageModel.VedioItem id) {
                        }

                        @Override
                        public void unFav(VedioPageModel.VedioItem id) {
                        }
                    });
        }
    }

    /**
     * Takes a reported video out of the list. wasFirst: it was the first video, so the one after
     * it moves under the heading and is laid out again to get the heading's gap. noVideoLeft: the
     * end row goes as well.
     */
    public void removeVideo(VedioPageModel.VedioItem item, boolean wasFirst, boolean noVideoLeft) {
        int index = mData.indexOf(item);
        if (index < 0) return;
        mData.remove(index);
        notifyItemRemoved(getHeaderLayoutCount() + index);
        if (noVideoLeft) {
            int end = mData.indexOf(DATA_NO_MORE_VIDEO);
            if (end >= 0) {
                mData.remove(end);
                notifyItemRemoved(getHeaderLayoutCount() + end);
            }
        } else if (wasFirst && index < mData.size()) {
            notifyItemChanged(getHeaderLayoutCount() + index);
        }
    }
}
