/*
 * Shows the about screen: a fixed version string, the current user id, and a line of policy text
 * whose first and last parts open web pages. initListener makes the user id row copy the id to the
 * clipboard. initData fills the texts and builds the spannable. Each link is a Clickable span
 * paired with a colour span over the same range. Taps on the id row and on either link also record
 * a statistics event through UpEventUtil.
 */
package com.cylerix.android.keepdrop.account

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseActivity
import com.cylerix.android.keepdrop.manager.UserManager
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.StatusBarUtil
import com.cylerix.android.keepdrop.util.ToastUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        addStatusBar(R.color.white)
        mPTitleBarView.setSubPageTitle(R.string.text_about)
        mPTitleBarView.setBackgroundColorResource(resources.getColor(R.color.white))
        mPTitleBarView.setSubTitleColor(resources.getColor(R.color.t1))

        StatusBarUtil.setStatusBlackFontAndBgColor(this, resources.getColor(R.color.white))
    }

    override fun initListener() {
        tvUserId.setOnClickListener {

            Log.i(TAG, "tvUserId.setOnClickListener start")
            // Reads the id at click time rather than copying tvUserId's text, which carries the
            // label prefix added in initData.
            var userId = UserManager.getUserId()
            Log.i(TAG, "userId is: $userId")
            var clip = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clip.text = userId

            ToastUtils.showShort(getString(R.string.text_copy_succeed))

            UpEventUtil.onClickEvent("AMIN00100029", this)
        }
    }

    override fun initData() {
        Log.i(TAG, "version is:" + "1.3.5")
        tvVersion.text = "1.3.5"

        var userId = UserManager.getUserId()
        Log.i(TAG, "userId is:" + userId)
        // The label resource is joined directly to the id, so any separator must be part of the
        // resource text.
        tvUserId.text = resources.getString(R.string.text_user_id) + userId

        // Without LinkMovementMethod the ClickableSpans set below are drawn but never receive
        // taps.
        tvPolicyAndService.movementMethod = LinkMovementMethod.getInstance()

        val f = getString(R.string.guide_policy_2)
        val s = getString(R.string.guide_policy_3)
        val t = getString(R.string.guide_policy_4)
        // Parts are joined by single spaces, so each part's start follows from the lengths before
        // it; with a 6-character f and a 3-character s, t starts at 6 + 1 + 3 + 1 = 11.
        val string = "$f $s $t"

        val spString = SpannableString(string)
        // The string begins with f, so this always finds index 0.
        var indexF = string.indexOf(f)
        if (indexF != -1) {
            val indexFEnd = indexF + f.length
            spString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.t3)),
                indexF,
                indexFEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Inside the lambda, this is the activity, which serves as the context both for the
            // event and for launching the browser screen.
            spString.setSpan(
                Clickable(View.OnClickListener {
                    UpEventUtil.onClickEvent("AMIN00100030", this)
                    BrowserWebActivity.startBrowserWebActivity(
                        this,
                        getString(R.string.guide_policy_2),
                        "http://vendor.example/privacy-policy.html"
                    )
                }),
                indexF,
                indexFEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // indexOf returns the first match, so if t also occurs inside f or s, both spans land on
        // that earlier text instead of the last part.
        var indexT = string.indexOf(t)
        if (indexT != -1) {
            val indexTEnd = indexT + t.length
            spString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.t3)),
                indexT,
                indexTEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val clickable = Clickable(View.OnClickListener {
                UpEventUtil.onClickEvent("AMIN00100031", this)
                BrowserWebActivity.startBrowserWebActivity(
                    this,
                    getString(R.string.guide_policy_4),
                    "http://vendor.example/terms-service.html"
                )
            })
            // The middle part s gets no span and stays plain, untappable text.
            spString.setSpan(clickable, indexT, indexTEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvPolicyAndService.text = spString

    }

    // Adapts a View.OnClickListener to a ClickableSpan; LinkMovementMethod calls onClick with the
    // tapped TextView, which is forwarded unchanged.
    inner class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(),
        View.OnClickListener {

        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Default link styling is skipped; the colour comes from the ForegroundColorSpan
        }
    }

    override fun injectorCompontent() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_about
    }

}
