package com.cylerix.android.keepdrop.clean.file;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list: each page is built by instantiateView and filled by bindView. setData keeps
 * the given list itself and rebuilds every page, since getItemPosition reports each old page as
 * gone.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected List<T> mData = new ArrayList<>();

    public abstract View instantiateView(ViewGroup container);

    public abstract void bindView(T t, View view, int position);

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getItem(int index) {
        return mData.get(index);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateView(container);
        bindView(getItem(position), view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
