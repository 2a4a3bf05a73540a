/*
 * Activity-side version of the lifecycle view contract, binding RxLifecycle transformers to
 * ActivityEvent values.
 */
package com.cylerix.android.keepdrop.clean;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;

public interface LifecycleView extends IBaseLifecycleView  {
    <T> LifecycleTransformer<T> bindToLifecycle();
    <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event);
}
