/*
 * A title bar that inflates its layout into itself and starts hidden. It becomes visible once a
 * title, sub title, left button or right button is set. Each setter fills its child view, shows it
 * and installs a click listener that forwards the tap to the registered ITitleBar, if one is set.
 * The listeners read mITitleBar when tapped, so the callback can be registered before or after the
 * setters.
 */
package com.cylerix.android.keepdrop.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepdrop.R;
import com.cylerix.android.keepdrop.util.CommonUtil;
import com.cylerix.android.keepdrop.util.DeviceUtils;

public class PTitleBarView extends RelativeLayout {
    /**
     * Read when a tap happens; while null, taps are ignored.
     */
    protected ITitleBar mITitleBar;
    protected Context mContext;
    protected RelativeLayout mLayout;
    protected FrameLayout mRightLayout;
    protected TextView mTitle, mLeftBtn, mRightBtn, mRightBtn2, mSubTitle;
    protected FrameLayout mFlRightContainer;
    protected CheckBox mediaSelector;
    protected ImageView leftDot, rightDot, rightDot2;

    public PTitleBarView(Context context) {
        super(context);
        onInitialize(context);
    }

    public PTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitialize(context);
    }

    public PTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitialize(context);
    }

    /**
     * getLayoutResId runs during the superclass constructor, before subclass fields are set, so
     * overrides should return a constant. Any layout it names must hold these ids, because the
     * setters use the fields without null checks.
     */
    private void onInitialize(Context context) {
        mContext = context;
        LayoutInflater.from(getContext() == null ? mContext : getContext())
                .inflate(getLayoutResId(), this);
        mLayout = (RelativeLayout) findViewById(R.id.p_title_bar_root_layout);
        mRightLayout = (FrameLayout) findViewById(R.id.p_title_bar_right_layout);
        mTitle = (TextView) findViewById(R.id.p_title_bar_title);
        mSubTitle = (TextView) findViewById(R.id.p_title_bar_title2);
        mLeftBtn = (TextView) findViewById(R.id.p_title_bar_left_btn);
        mRightBtn = (TextView) findViewById(R.id.p_title_bar_right_btn);
        mRightBtn2 = (TextView) findViewById(R.id.p_title_bar_right_btn2);
        mFlRightContainer = (FrameLayout) findViewById(R.id.vg_right_custom);
        mediaSelector = (CheckBox) findViewById(R.id.p_title_bar_selector);

        leftDot = (ImageView) findViewById(R.id.p_title_bar_left_dot);
        rightDot = (ImageView) findViewById(R.id.p_title_bar_right_dot);
        rightDot2 = (ImageView) findViewById(R.id.p_title_bar_right_dot2);

        // The bar stays hidden until one of the page setters shows it.
        setVisibility(View.GONE);

    }

    public void setBackgroundColorResource(int resId) {
        mLayout.setBackgroundColor(resId);
    }

    public void setTextColor(int textColor) {
        mTitle.setTextColor(textColor);
        mLeftBtn.setTextColor(textColor);
        mRightBtn.setTextColor(textColor);
        mRightBtn2.setTextColor(textColor);
    }

    public void setGone() {
        setVisibility(View.GONE);
    }

    public void showRightDot2(boolean isShow) {
        if (isShow) {
            rightDot2.setVisibility(View.VISIBLE);
        } else {
            rightDot2.setVisibility(View.GONE);
        }
    }

    /**
     * The title and sub title are exclusive: showing one hides the other.
     */
    public void setPageTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mSubTitle.setVisibility(View.GONE);
        mTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mITitleBar) {
                    mITitleBar.onTitlePressed();
                }

            }
        });
        setVisibility(View.VISIBLE);
    }

    public void setSubTitleColor(int color) {
        mSubTitle.setTextColor(color);
    }

    public void setSubPageTitle(int titleRes) {
        setSubPageTitle(mContext.getString(titleRes));
    }

    public void setSubPageTitle(String title) {
        mSubTitle.setText(title);
        mSubTitle.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        // The 18dp left padding is added only while the left button is gone. Call
        // setPageLeftBackDrawable first if both are needed.
        if (mLeftBtn.getVisibility() == View.GONE) {
            mSubTitle.setPadding(DeviceUtils.dp2px(18), 0, 0, 0);
        }
        mSubTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mITitleBar) {
                    mITitleBar.onTitlePressed();
                }

            }
        });
        setVisibility(View.VISIBLE);
    }

    public TextView getSubTitle() {
        return mSubTitle;
    }

    /**
     * 设置返回键
     *
     * @param context   context 上下文
     * @param drawableId drawableId -1什么都不做，0为清除已经设置的图标
     */
    public void setPageLeftBackDrawable(Context context, int drawableId) {

        // drawableId -1 keeps the current icon and 0 clears it. Any other id sets a start icon and
        // pads both sides by default_margin. In every case the button is then shown and wired.
        if (drawableId != -1) {
            if (drawableId == 0) {
                mLeftBtn.setCompoundDrawables(null, null, null, null);
            } else {
                mLeftBtn.setCompoundDrawablesRelative(CommonUtil.getDrawableResource(context, drawableId), null,
                        null, null);
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.default_margin);
                mLeftBtn.setPadding(padding, 0, padding, 0);
            }

        }
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mITitleBar) {
                    mITitleBar.onTitleLeftTipPressed();
                }
            }
        });
        setVisibility(View.VISIBLE);
    }

    /**
     * 右侧按钮
     *
     * @param context context 上下文
     * @param drawableId 0为清除已经设置的图标，-1不做处理
     * @param stringId 文字资源id，-1不做处理
     */
    public void setPageRightBtn(Context context, int drawableId, int stringId) {
        // An id of -1 keeps the current icon or text, and a drawable id of 0 clears the icon.
        mRightBtn.setClickable(true);
        if (drawableId != -1) {
            if (drawableId == 0) {
                mRightBtn.setCompoundDrawables(null, null, null, null);
            } else {
                mRightBtn.setCompoundDrawablesRelative(CommonUtil.getDrawableResource(context, drawableId), null,
                        null, null);
            }
        }
        if (stringId != -1) {
            mRightBtn.setText(stringId);
        }
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mITitleBar) {
                    mITitleBar.onTitleRightTipPressed();
                }
            }
        });
        setVisibility(View.VISIBLE);
    }


    public void setPageRightBtn(Context context, int drawableResId, int stringResId, int textColor) {
        // Sets only the right button's text colour, then runs the same setup as the three-argument
        // overload.
        mRightBtn.setTextColor(textColor);

        setPageRightBtn(context, drawableResId, stringResId);

    }


    /**
     * The click listeners already installed use this callback from their next tap on.
     */
    public void setTitleBar(ITitleBar iTitleBar) {
        mITitleBar = iTitleBar;
    }

    /**
     * 获取子类模板布局资源id
     */
    protected int getLayoutResId() {
        // Called from the constructors; a subclass can return another layout that has the same
        // view ids.
        return R.layout.p_view_titlebar_layout;
    }
}
