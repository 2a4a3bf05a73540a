/*
 * Shows an inflated rating card that asks for a star rating. About 500 ms after a rating, it
 * slides the rating row out and slides in either a store-link panel (rating 4 or more) or a
 * feedback text box (below 4). Clicks on the close icon, submit button and store button, and
 * changes on the rating bar, are forwarded to an optional OnGradeListener. Close count, last close
 * time and a has-rated flag are written through SharedPref under the three public keys. show()
 * reads those same keys in isNeedShowGrade, so what the listeners store decides whether the card
 * appears again later.
 */
package com.syvitia.libs.grade;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.syvitia.common.UIUtil;
import com.syvitia.libs.base.common.SharedPref;
import com.syvitia.libs.statistics.R;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("All")
public class GradeView extends RelativeLayout implements TextWatcher {
    private SimpleRatingBar mSimpleRatingBar;
    private Button mBtnSubmit, mBtnGoGp;
    private EditText mEdtContent;
    private ImageView mIvDel;
    /**
     * The three panels swapped by the rating flow: the rating row, the store panel and the
     * feedback panel.
     */
    private RelativeLayout mRlRatingBar, mRlGp, mRlEdt;
    private TextView mTvTitle, mTvDesc, mTvGp, mTvInputCur;
    private RelativeLayout mRlGradeView;
    /**
     * Title restored to mTvTitle after the rating row slides out. Only setViewStringId or
     * setViewString set it, so it stays null until one of them runs.
     */
    private String mTitle;
    private OnGradeListener mOnGradeListener = null;
    /**
     * Preference keys read by isNeedShowGrade. The close icon writes the close count and close
     * time, and the rating bar writes the rating flag.
     */
    public static final String GRADE_CLOSE_COUNT = "grade_close_count";
    public static final String GRADE_CLOSE_TIME = "grade_close_time";
    public static final String GRADE_RATING = "grade_rating";

    public GradeView(Context context) {
        super(context);
        init(context, null);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflation must come first because initListener dereferences the views that initView finds.
     */
    private void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
        initListener();
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates with this layout as root, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_grade_view, this);
        mIvDel = findViewById(R.id.iv_del);
        mSimpleRatingBar = findViewById(R.id.ratingbar);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnGoGp = findViewById(R.id.btn_go_gp);
        mEdtContent = findViewById(R.id.edt_content);
        mRlRatingBar = findViewById(R.id.rl_ratingbar);
        mRlGp = findViewById(R.id.rl_gp);
        mRlEdt = findViewById(R.id.rl_edt);
        mRlGradeView = findViewById(R.id.rl_grade_view);
        mTvTitle = findViewById(R.id.tv_title);
        mTvDesc = findViewById(R.id.tv_desc);
        mTvGp = findViewById(R.id.tv_gp);
        mTvInputCur = findViewById(R.id.tv_input_cur);

        // attrs is null when the one-argument constructor is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradeView);
        if (null != typedArray) {
            int count = typedArray.getIndexCount();
            // Zero marks an attribute that was not set.
            int title = 0, desc = 0, hint = 0, btn = 0, tvgp = 0, btngp = 0;
            for (int i = 0; i < count; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.GradeView_title) {
                    // The app_name fallback applies only when the attribute is present but its
                    // value is not a resource reference.
                    title = typedArray.getResourceId(index, R.string.app_name);
                } else if (index == R.styleable.GradeView_desc) {
                    desc = typedArray.getResourceId(index, R.string.app_name);
                } else if (index == R.styleable.GradeView_hint) {
                    hint = typedArray.getResourceId(index, R.string.app_name);
                } else if (index == R.styleable.GradeView_btn) {
                    btn = typedArray.getResourceId(index, R.string.app_name);
                } else if (index == R.styleable.GradeView_tvGp) {
                    tvgp = typedArray.getResourceId(index, R.string.app_name);
                } else if (index == R.styleable.GradeView_btnGoGp) {
                    btngp = typedArray.getResourceId(index, R.string.app_name);
                }
            }
            // Strings are applied all or nothing. If any of the six attributes is missing, the
            // layout's own texts stay and mTitle remains null.
            if (title != 0 && desc != 0 && hint != 0 && btn != 0 && tvgp != 0 && btngp != 0) {
                setViewStringId(title, desc, hint, btn, tvgp, btngp);
            }
            // Returns the array to the shared pool; it must not be read after this.
            typedArray.recycle();
        }
    }

    private void initListener() {
        mIvDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnGradeListener) {
                    // Reports the current rating, or 0.0 when the bar is missing.
                    mOnGradeListener.onGradeClose(mSimpleRatingBar == null ? 0.0f : mSimpleRatingBar.getRating());
                }
                // Increments the stored close count, which isNeedShowGrade uses to pick a 3-day or
                // 7-day wait, or to stop at 3. For example, a stored 1 becomes 2, so the next wait
                // is 7 days from the time stored below.
                SharedPref.putInt(getContext(), GRADE_CLOSE_COUNT, SharedPref.getInt(getContext(), GRADE_CLOSE_COUNT, 0) + 1);
                SharedPref.putLong(getContext(), GRADE_CLOSE_TIME, System.currentTimeMillis());
                // Hiding is animated; the counters above are already written before the slide
                // starts.
                setViewGone();
            }
        });

        mBtnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.closeSoftInput(mEdtContent);
                // Input is trimmed, so whitespace-only text reaches the listener as an empty
                // string. Nothing blocks empty feedback, and the card stays visible after submit.
                String content = mEdtContent.getText().toString().trim();
                if (null != mOnGradeListener) {
                    mOnGradeListener.onGradeFeedback(content);
                }
            }
        });

        mBtnGoGp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转应用市场评分
                GraveUtil.launchAppDetail(getContext(), getContext().getPackageName());

                // The listener is notified after the store launch call returns.
                if (null != mOnGradeListener) {
                    mOnGradeListener.onGradeGoGp();
                }
            }
        });

        mSimpleRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, final float rating, boolean b) {
                // Changes within 500 ms of the last accepted one are dropped, using GraveUtil's
                // process-wide timer. Ignored changes do not reset that timer.
                if (GraveUtil.isFastDoubleClick()) {
                    return;
                }

                if (null != mOnGradeListener) {
                    mOnGradeListener.onGradeRating(rating);
                }
                // Once set, this flag makes isNeedShowGrade return false whatever the close count
                // is.
                SharedPref.putBoolean(getContext(), GRADE_RATING, true);
                // Waits 500 ms so the chosen stars stay visible before the row slides away.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //消失
                        Animation disappearAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                        // The slide moves X from 0 to one full own width to the right, with Y
                        // unchanged.
                        disappearAnim.setDuration(500);
                        // The listener is attached right after starting; callbacks arrive on later
                        // animation frames, so onAnimationEnd still fires.
                        mRlRatingBar.startAnimation(disappearAnim);
                        disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The row is hidden only after the slide, so it doesn't vanish
                                // mid-motion.
                                mRlRatingBar.setVisibility(GONE);
                                mTvTitle.setText(mTitle);

                                //出现
                                Animation appearAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                // The next panel slides in from one own width to the left, moving
                                // from -1 to 0.
                                appearAnim.setDuration(500);
                                //大于等于4分
                                if (rating >= 4) {
                                    // INVISIBLE keeps the panel's layout size, and a parent still
                                    // draws a child that has a running animation. rating is the
                                    // final captured value: 4.0 picks this panel, 3.5 the feedback
                                    // one.
                                    mRlGp.setVisibility(INVISIBLE);
                                    mRlGp.startAnimation(appearAnim);
                                    appearAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The panel becomes visible only once the slide has
                                            // finished.
                                            mRlGp.setVisibility(VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                } else {
                                    //小于4分
                                    mRlEdt.setVisibility(INVISIBLE);
                                    // Same slide-in as the store panel, applied to the feedback
                                    // box.
                                    mRlEdt.startAnimation(appearAnim);
                                    appearAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            mRlEdt.setVisibility(VISIBLE);
                                            // Focus moves into the feedback box once it is fully
                                            // shown.
                                            mEdtContent.requestFocus();
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                    }
                }, 500);
            }
        });

        // This view is the watcher, so afterTextChanged keeps the character counter current.
        mEdtContent.addTextChangedListener(this);
    }

    /**
     * Slides the whole card one own width to the right over 500 ms, then hides it. Close count and
     * time are written by the close icon's handler, not here.
     */
    public void setViewGone() {
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(500);
        startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied only at the end, so the slide stays visible.
                setViewVisibilityGone();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void setViewVisibilityGone() {
        // Calls UIUtil.closeSoftInput on the feedback box before the card goes GONE.
        UIUtil.closeSoftInput(mEdtContent);
        setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the raw length, spaces included, not the trimmed length that submit sends; for
        // example, "ab " shows 3.
        mTvInputCur.setText(String.valueOf(s.toString().length()));
    }

    /**
     * Private overload called by show() to choose one of two card drawables.
     */
    private void setBackgroundResource(boolean isFeatured) {
        mRlGradeView.setBackgroundResource(isFeatured ? R.drawable.bg_feature_card : R.drawable.bg_grade_view);
    }

    @Override
    public void setBackgroundResource(int res) {
        // Redirects to mRlGradeView, so the outer layout's own background is not set by this call.
        mRlGradeView.setBackgroundResource(res);
    }

   /**
    * Checks stored state in order: caller veto, already rated, never closed, then close count
    * against the time since the last close.
    */
   private boolean isNeedShowGrade(boolean isShow) {
        if (!isShow) {
            return false;
        }

        if (SharedPref.getBoolean(getContext(), GRADE_RATING, false)) {
            return false;
        }

        // The -1 default means no close time was ever stored, so a first-time user sees the card.
        if (-1 == SharedPref.getLong(getContext(), GRADE_CLOSE_TIME, -1)) {
            return true;
        }

        long curTime = System.currentTimeMillis();//现在时间
        long closeTime = SharedPref.getLong(getContext(), GRADE_CLOSE_TIME, -1);//关闭弹窗时间
        int count = SharedPref.getInt(getContext(), GRADE_CLOSE_COUNT, 0);//关闭弹窗次数
        // Milliseconds since the last close. For example, one close 2 days ago gives about
        // 172,800,000, which is under the 3-day 259,200,000, so the result is false.
        long diffTime = curTime - closeTime;//时间差

        if (1 == count) {
            //关闭次数：1，时间：3天
            return diffTime > TimeUnit.DAYS.toMillis(3);
        } else if (2 == count) {
            //关闭次数：2，时间：7天
            return diffTime > TimeUnit.DAYS.toMillis(7);
        } else if (count >= 3) {
            //关闭次数：3，不再弹出
            return false;
        }
        // Reached only when a close time is stored but the count is 0 or less.
        return true;
    }

    /**
     * isShow lets the caller suppress the card; when it is true, stored state may still hide it.
     */
    public void show(boolean isFeatured, boolean isShow) {
        if (!isNeedShowGrade(isShow)) {
            setVisibility(GONE);
        } else {
            setBackgroundResource(isFeatured);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Shorthand that leaves the decision to stored state alone.
     */
    public void show(boolean isFeatured) {
        show(isFeatured, true);
    }

    public void setOnGradeListener(OnGradeListener listener) {
        mOnGradeListener = listener;
    }

    /**
     * Callbacks come from view events on the UI thread. onGradeRating is skipped for changes
     * within 500 ms of the last accepted one.
     */
    public interface OnGradeListener {
        void onGradeClose(float rating);

        void onGradeFeedback(String content);

        void onGradeGoGp();

        void onGradeRating(float rating);
    }

    /**
     * 设置本地字符串资源
     */
    public void setViewStringId(int title, int desc, int hint, int btn, int tvgp, int btngp) {
        // Text is set first and read back, so mTitle holds the resolved string rather than the
        // resource id.
        mTvTitle.setText(title);
        mTitle = mTvTitle.getText().toString();
        mTvDesc.setText(desc);
        mEdtContent.setHint(hint);
        mBtnSubmit.setText(btn);
        mTvGp.setText(tvgp);
        mBtnGoGp.setText(btngp);
    }

    /**
     * 设置字符串
     */
    public void setViewString(String title, String desc, String hint, String btn, String tvgp, String btngp) {
        // Stores the title for the post-rating restore, matching setViewStringId.
        mTitle = title;
        mTvTitle.setText(title);
        mTvDesc.setText(desc);
        mEdtContent.setHint(hint);
        mBtnSubmit.setText(btn);
        mTvGp.setText(tvgp);
        mBtnGoGp.setText(btngp);
    }
}
