/*
 * The base presenter keeps its view behind a SoftReference, so callers must handle selfView.get()
 * returning null once the view has been reclaimed.
 */
package com.cylerix.android.keepdrop.base;

import android.content.Context;

import com.cylerix.android.keepdrop.ShareApplication;
import com.cylerix.android.keepdrop.clean.IBaseLifecycleView;

import java.lang.ref.SoftReference;

/**
 * 所有的presenter都需要继承自该类，以软引用持有对应的view
 */

public abstract class BasePresenter<T extends IBaseLifecycleView> {
  protected Context context = ShareApplication.Companion.getApplication();

  public BasePresenter(Context context, T mView) {
    // The constructor's context argument is ignored; the context field always holds the
    // application context.
    selfView = new SoftReference<>(mView);
  }

  public SoftReference<T> selfView;
}
