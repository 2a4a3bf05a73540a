package com.cylerix.android.keepdrop.clean;

/**
 * normal fragment view interface in mvp
 */

public interface IBaseFragmentView<T> extends FragmentLifecycleView {}
