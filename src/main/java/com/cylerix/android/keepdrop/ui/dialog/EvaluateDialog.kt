/*
 * Rating dialog whose five expression images act as a one-to-five score. A tap on images one to
 * four logs an event through clickNoFive, repaints all five images and reveals the feedback row
 * through showFeedBack. A tap on image five logs its own event, hides that row and, one second
 * later, passes the app's package name to CommonUtil.launchAppDetail and dismisses. The type
 * field, read at tap time, picks which of two event ID sets each tap reports.
 */
package com.cylerix.android.keepdrop.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.FeedbackActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.util.CommonUtil

class EvaluateDialog : BaseDialog() {
    /**
     * Every lookup uses view!!, so this must run only after the dialog's view exists.
     */
    override fun initListener() {
        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // Only the exact FROM_TRAN string selects the AFRG IDs; FROM_MY or any other value
            // falls through to the ARAT IDs.
            if (FROM_TRAN == type) {
                UpEventUtil.onClickEvent("AFRG00100005",activity)
            }else{
                UpEventUtil.onClickEvent("ARAT00100005",activity)
            }
            dismiss()
        }

        // Each lower-rating handler sets all five images, so the result never depends on the
        // previous pick: images up to the tapped one take that level's _2 drawable, and the rest
        // keep their own _1 drawable.
        view!!.findViewById<ImageView>(R.id.expressionOne).setOnClickListener {
            clickNoFive();
            view!!.findViewById<ImageView>(R.id.expressionOne).setImageDrawable(resources.getDrawable(R.drawable.evaluation_1star_2));
            view!!.findViewById<ImageView>(R.id.expressionTwo).setImageDrawable(resources.getDrawable(R.drawable.evaluation_2star_1));
            view!!.findViewById<ImageView>(R.id.expressionThree).setImageDrawable(resources.getDrawable(R.drawable.evaluation_3star_1));
            view!!.findViewById<ImageView>(R.id.expressionFour).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_1));
            view!!.findViewById<ImageView>(R.id.expressionFive).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_1));

            showFeedBack();
        };
        view!!.findViewById<ImageView>(R.id.expressionTwo).setOnClickListener {
            clickNoFive();
            view!!.findViewById<ImageView>(R.id.expressionOne).setImageDrawable(resources.getDrawable(R.drawable.evaluation_2star_2));
            view!!.findViewById<ImageView>(R.id.expressionTwo).setImageDrawable(resources.getDrawable(R.drawable.evaluation_2star_2));
            view!!.findViewById<ImageView>(R.id.expressionThree).setImageDrawable(resources.getDrawable(R.drawable.evaluation_3star_1));
            view!!.findViewById<ImageView>(R.id.expressionFour).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_1));
            view!!.findViewById<ImageView>(R.id.expressionFive).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_1));

            showFeedBack();
        };
        // Example: tapping the third image paints images one to three with evaluation_3star_2 and
        // leaves four and five on evaluation_4star_1 and evaluation_5star_1.
        view!!.findViewById<ImageView>(R.id.expressionThree).setOnClickListener {
            clickNoFive();
            view!!.findViewById<ImageView>(R.id.expressionOne).setImageDrawable(resources.getDrawable(R.drawable.evaluation_3star_2));
            view!!.findViewById<ImageView>(R.id.expressionTwo).setImageDrawable(resources.getDrawable(R.drawable.evaluation_3star_2));
            view!!.findViewById<ImageView>(R.id.expressionThree).setImageDrawable(resources.getDrawable(R.drawable.evaluation_3star_2));
            view!!.findViewById<ImageView>(R.id.expressionFour).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_1));
            view!!.findViewById<ImageView>(R.id.expressionFive).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_1));
            showFeedBack();
        };
        view!!.findViewById<ImageView>(R.id.expressionFour).setOnClickListener {
            clickNoFive();
            view!!.findViewById<ImageView>(R.id.expressionOne).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_2));
            view!!.findViewById<ImageView>(R.id.expressionTwo).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_2));
            view!!.findViewById<ImageView>(R.id.expressionThree).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_2));
            view!!.findViewById<ImageView>(R.id.expressionFour).setImageDrawable(resources.getDrawable(R.drawable.evaluation_4star_2));
            view!!.findViewById<ImageView>(R.id.expressionFive).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_1));
            showFeedBack();
        };
        // The top rating skips clickNoFive, logs its own 04 event and fills all five images with
        // evaluation_5star_2.
        view!!.findViewById<ImageView>(R.id.expressionFive).setOnClickListener {
            if (FROM_TRAN == type) {
                UpEventUtil.onClickEvent("AFRG00100004",activity)
            }else{
                UpEventUtil.onClickEvent("ARAT00100004",activity)
            }
            view!!.findViewById<ImageView>(R.id.expressionOne).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_2));
            view!!.findViewById<ImageView>(R.id.expressionTwo).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_2));
            view!!.findViewById<ImageView>(R.id.expressionThree).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_2));
            view!!.findViewById<ImageView>(R.id.expressionFour).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_2));
            view!!.findViewById<ImageView>(R.id.expressionFive).setImageDrawable(resources.getDrawable(R.drawable.evaluation_5star_2));
            // Hides a feedback row that an earlier lower pick may have shown; tv_content keeps the
            // tip_rate text if it was already set.
            closeFeedBack();
            // Open the app's store page after a short delay
            Handler().postDelayed(object : Runnable {
                override fun run() {

                    // activity is read again when the Runnable runs, because the dialog may have
                    // been detached during the delay.
                    if (activity != null) {
                        CommonUtil.launchAppDetail(activity, context!!.getPackageName());
                    } else {
                        Log.i(TAG, "activity is null");
                    }
                    // Dismisses whether or not the store page could be opened, unless the dialog
                    // has already left its screen.
                    if (isAdded) dismissAllowingStateLoss();
                }
            }, 1000);
        };
        // showFeedBack makes this row visible after a rating of one to four; a tap logs the 03
        // event, opens FeedbackActivity and then dismisses.
        view!!.findViewById<LinearLayout>(R.id.ll_feedback).setOnClickListener {
            if (FROM_TRAN == type) {
                UpEventUtil.onClickEvent("AFRG00100003",activity)
            }else{
                UpEventUtil.onClickEvent("ARAT00100003",activity)
            }
            startActivity(Intent(context, FeedbackActivity::class.java))
            dismiss();
        };

    }
    /**
     * Shared by the four lower ratings; it changes only visibility and text, never the images.
     */
    fun showFeedBack(){
        view!!.findViewById<View>(R.id.line).visibility = View.VISIBLE;
        view!!.findViewById<LinearLayout>(R.id.ll_feedback).visibility = View.VISIBLE;
        view!!.findViewById<TextView>(R.id.tv_content).setText(getString(R.string.tip_rate))
    }
    /**
     * Used only by the five-rating path; it does not restore the tv_content text that showFeedBack
     * replaced.
     */
    fun closeFeedBack(){
        view!!.findViewById<View>(R.id.line).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_feedback).visibility = View.GONE
    }
    var TAG ="EvaluateDialog"

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
    override fun initView(view: View) {
    }

    /**
     * Logs ARAT00100001 whatever type holds, and only while the dialog is attached to an activity.
     */
    override fun initData() {
        if (activity != null) {
            UpEventUtil.onClickEvent("ARAT00100001",activity)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag);
    }

    /**
     * Defaults to FROM_MY; every handler reads it at tap time, so a caller may set it at any point
     * before the user interacts.
     */
    var type = FROM_MY
    public companion object {
        const val FROM_TRAN="FROM_TRAN"
        const val FROM_MY="FROM_MY"
    }
    /**
     * Logs the 02 event shared by ratings one to four, with the prefix chosen by type as in the
     * other handlers.
     */
    fun clickNoFive(){
        Log.i(TAG,"type is:"+type)
        if (FROM_TRAN == type) {
            UpEventUtil.onClickEvent("AFRG00100002",activity)
        }else{
            UpEventUtil.onClickEvent("ARAT00100002",activity)
        }
    };
    override fun getLayoutId(): Int {
        return R.layout.dialog_evaluate;
    }

}
