package com.cylerix.android.keepdrop.clean;

/**
 * normal activity view interface in mvp
 */

public interface IBaseView<T> extends LifecycleView {}
