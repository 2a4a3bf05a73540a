package com.cylerix.android.keepdrop.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * FrameLayout that inflates its content in the constructor and offers RxLifecycle bindings.
 */
public abstract class BaseView extends FrameLayout implements LifecycleProvider<View> {

  /**
   * 内容视图layoutId
   */
  protected abstract int getLayoutId();

  private final PublishSubject<View> lifecycleSubject = PublishSubject.create();

  public BaseView(@NonNull Context context) {
    super(context);
    // This runs inside the constructor, before subclass field initializers. getLayoutId() must
    // return a value that does not read subclass fields.
    setContentView(getLayoutId());
  }

  private void setContentView(int layoutResID) {
    // Inflated with no parent, so the layout's root layout_* values are dropped. FrameLayout's
    // default params make the child fill this view.
    View view = LayoutInflater.from(getContext()).inflate(layoutResID, null);
    addView(view);
  }

  protected Activity getActivity() {
    Context context = getContext();
    // Unwraps the ContextWrapper chain until it finds an Activity. It throws if there is none, for
    // example when the view is built with the application context.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    throw new IllegalStateException("The MediaRouteButton's Context is not an Activity.");
  }

  /**
   * Returns the lifecycle events of this view as an {@link Observable}.
   *
   * @return Observable<View>
   */
  @Override
  @NonNull
  @CheckResult
  public Observable<View> lifecycle() {
    return lifecycleSubject.hide();
  }

  /**
   * Binds the source sequence to this view, ending it when the view is detached from its window.
   */
  @Override
  @NonNull
  @CheckResult
  public final <T> LifecycleTransformer<T> bindToLifecycle() {
    // Ends the sequence when the view is detached from its window, independent of
    // lifecycleSubject.
    return RxLifecycleAndroid.bindView(this);
  }

  /**
   * Binds the source sequence to the lifecycle subject, ending it once {@code event} is emitted.
   *
   * @param event the event that stops the source sequence.
   * @param <T>   the type of the encapsulated item.
   * @return a {@link LifecycleTransformer} which ends the source sequence on the given event.
   */
  @Override
  @NonNull
  @CheckResult
  public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull View event) {
    return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
  }

  @Override
  protected void onDetachedFromWindow() {
    lifecycleSubject.onNext(this);
    super.onDetachedFromWindow();
  }
}
