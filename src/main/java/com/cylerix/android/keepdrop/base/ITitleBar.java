/*
 * Callbacks a title bar uses to report taps on its title, side buttons, custom view and selector.
 */
package com.cylerix.android.keepdrop.base;

public interface ITitleBar {

    public void onTitlePressed();

    public void onTitleLeftTipPressed();

    public void onTitleRightTipPressed();

    public void onTitleRight2TipPressed();

    public void onRightCustomViewPressed();

    public void onMediaSelectorChanged(boolean checked);

}
