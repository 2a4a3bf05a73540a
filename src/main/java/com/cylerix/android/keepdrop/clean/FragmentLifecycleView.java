/*
 * Fragment-side view contract that supplies RxLifecycle transformers. These end streams with the
 * fragment's lifecycle or at a chosen FragmentEvent.
 */
package com.cylerix.android.keepdrop.clean;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

public interface FragmentLifecycleView extends IBaseLifecycleView  {
    <T> LifecycleTransformer<T> bindToLifecycle();
    <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event);
}
