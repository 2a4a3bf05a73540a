/*
 * Base view contract whose only duty is showing an error state.
 */
package com.cylerix.android.keepdrop.clean;

public interface IBaseLifecycleView<T> {

    void showError();
}
