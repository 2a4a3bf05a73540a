/*
 * FrameLayout whose setAnimation can be switched off. While mCanAnimate is false, any animation
 * passed in is ignored and the one already set stays in place.
 */
package com.cylerix.android.keepdrop.clean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class HFFrameLayout extends FrameLayout{

    public HFFrameLayout(Context context){
        this(context, null);
    }

    public HFFrameLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public HFFrameLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts true, so the layout behaves like a plain FrameLayout until setCanAniamte(false) is
     * called.
     */
    private boolean mCanAnimate = true;

    public void setCanAniamte(boolean canAnimate){
        mCanAnimate = canAnimate;
    }

    @Override
    public void setAnimation(Animation animation){
        if(mCanAnimate){
            super.setAnimation(animation);
        }
    }
}
