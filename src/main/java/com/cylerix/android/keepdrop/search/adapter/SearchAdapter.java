package com.cylerix.android.keepdrop.search.adapter;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.search.bean.SearchBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * One row per search result: its name, checked while the result is selected for sending.
 */
public class SearchAdapter extends BaseQuickAdapter<SearchBean, BaseViewHolder> {

    public SearchAdapter(int layoutResId, List<SearchBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchBean searchBean) {
        helper.setText(R.id.tv_name, searchBean.getName())
                .setChecked(R.id.tv_name, searchBean.isChecked());
    }
}
