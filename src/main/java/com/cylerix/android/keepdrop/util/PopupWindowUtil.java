/*
 * Builds and shows a modal ListPopupWindow of text-and-icon rows anchored to a view. show sizes
 * the popup from its items: the width is the widest label measured at 16sp plus 91dp, capped at
 * the screen width, and the height is 50dp per row. PopupAdapter inflates one row layout for each
 * item, and PopupItem carries the label and the icon resource.
 */
package com.cylerix.android.keepdrop.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.cylerix.android.keepdrop.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.syvitia.common.DisplayUtil;

import java.util.List;

public class PopupWindowUtil {

    /**
     * Returns the width in pixels of text drawn at textSize sp, cut to an int, or 0 when context
     * or text is null.
     */
    public static int measureTextWidth(Context context, String text, int textSize) {
        if (context == null || text == null) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtil.sp2px(context.getResources(), textSize));
        return (int) paint.measureText(text);
    }

    public static void show(View view, int x, int y, List<PopupAdapter.PopupItem> listData, final AdapterView.OnItemClickListener listener) {
        int listWidth;
        int listHeigh;
        // With no items the popup gets a 200dp width and zero height.
        if (listData == null) {
            listWidth = DisplayUtil.dp2px(200f);//默认宽度
            listHeigh = 0;
        } else {
            Paint paint = new Paint();
            paint.setTextSize(DisplayUtil.sp2px(view.getContext().getResources(), 16f));
            int textWidth = 0;
            for (int i = 0; i < listData.size(); i++) {
                textWidth = Math.max(textWidth, (int) paint.measureText(listData.get(i).text));
            }
            // For example, a widest label of 120px on a screen where 91dp is 273px gives 393px,
            // which is then capped at the screen width.
            listWidth = textWidth + DisplayUtil.dp2px(91f);
            //这个宽度可能大于屏幕
            listWidth = Math.min(listWidth, ScreenUtils.getScreenWidth());
            listHeigh = listData.size();
        }


        ListPopupWindow mListPopWindow = new ListPopupWindow(view.getContext());
        mListPopWindow.setVerticalOffset(y);
        // The offset of x minus listWidth moves the popup's left edge one popup width left of the
        // anchor plus x, so the popup opens toward the left.
        mListPopWindow.setHorizontalOffset(x + -listWidth);
        mListPopWindow.setAdapter(new PopupAdapter(listData));
        mListPopWindow.setWidth(listWidth);
        // The height is a fixed 50dp per row; it is not measured from the rows.
        mListPopWindow.setHeight(DisplayUtil.dp2px(50f)*listHeigh);
        mListPopWindow.setAnchorView(view);
        mListPopWindow.setModal(true);
        // Each click is passed to the caller's listener, if there is one, and then the popup
        // closes.
        mListPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                mListPopWindow.dismiss();
            }
        });
        mListPopWindow.show();
    }


    public static class PopupAdapter extends BaseAdapter {

        private List<PopupItem> data;

        public PopupAdapter(List<PopupItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public PopupItem getItem(int position) {
            // Positions out of range return null, and getView then leaves that row's text and icon
            // unset.
            if (position < 0 || position >= getCount() || getCount() == 0) {
                return null;
            }
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupItem item = getItem(position);
            // convertView is not reused, so every call inflates a fresh row.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_not_instreted_item, null);
            if (item != null) {
                TextView tv = inflate.findViewById(R.id.tv);
                tv.setText(item.text);
                ImageView iv = inflate.findViewById(R.id.iv);
                iv.setImageResource(item.icon);
            }
            return inflate;
        }

        /**
         * icon is a drawable resource id that getView passes to setImageResource.
         */
        public static class PopupItem {
            public String text;
            public int icon;

            public PopupItem(String text, int icon) {
                this.text = text;
                this.icon = icon;
            }
        }
    }
}
