/*
 * Builds the bottom bar of the portal screen, which switches between a send-file strip and a text
 * input row, plus a four-column grid of file categories. The view is inflated in onCreate, where a
 * keyboard listener is also attached to the activity's decor view; onCreateView then looks up the
 * child views, wires their clicks and returns that same view. Each action reports an event code
 * through upLoadEvent and hands off to the host, which must be a PortalActivity: text goes to
 * sendText and file picks go to bottomSendFile. onDestroy detaches the keyboard listener.
 */
package com.cylerix.android.keepdrop.fragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.net.model.LocalItem
import com.cylerix.android.keepdrop.transfer.PortalActivity
import com.cylerix.android.keepdrop.transfer.adapter.LocalAdapter
import com.cylerix.android.keepdrop.util.KeyboardUtils
import com.cylerix.android.keepdrop.util.LogUtil
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class PortalBottomFragment : BaseFragment() {
    var protalBottomView: View? = null
    var TAG = "GameFragment"
    lateinit var rvSelectSend: RecyclerView
    /**
     * Set by the layout listener from addOnSoftKeyBoardListener; in this class it is read only for
     * the log in the text field's touch listener.
     */
    var keyboardVisible: Boolean = false
    lateinit var llBottomSend: LinearLayout
    lateinit var llBottom: LinearLayout
    lateinit var etSendText: EditText
    private var softKeyBoardDecorView: View? = null
    private var softKeyBoardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        protalBottomView = LayoutInflater.from(context).inflate(R.layout.fragment_protal_bottom, null)
        // Needs the attached activity, since addOnSoftKeyBoardListener asserts it with !! and
        // throws if it is null.
        addOnSoftKeyBoardListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Each cast is to a non-null type, so a missing view or a null protalBottomView throws
        // here.
        var ivChangeToFile = protalBottomView?.findViewById(R.id.ivChangeToFile) as ImageView
        var ivChangeToChat = protalBottomView?.findViewById(R.id.ivChangeToChat) as ImageView
        llBottomSend = protalBottomView?.findViewById(R.id.llBottomSend) as LinearLayout
        llBottom = protalBottomView?.findViewById(R.id.llBottom) as LinearLayout
        etSendText = protalBottomView?.findViewById(R.id.etSendText) as EditText
        var ivSendAdd = protalBottomView?.findViewById(R.id.ivSendAdd) as ImageView
        var ivSendTxt = protalBottomView?.findViewById(R.id.ivSendTxt) as ImageView
        rvSelectSend = protalBottomView?.findViewById(R.id.rvSelectSend) as RecyclerView
        var tvPortalSendFile = protalBottomView?.findViewById(R.id.tvPortalSendFile) as TextView
        llBottomSend.visibility = View.VISIBLE
        llBottom.visibility = View.GONE

        tvPortalSendFile.setOnClickListener {
            // The cast throws if the host is not a PortalActivity; the same holds for the other
            // context casts below.
            var portalActivity = context as PortalActivity
            portalActivity.bottomSendFile(null)
        }
        ivChangeToFile.setOnClickListener {
            upLoadEvent("ATIM00100001")
            llBottomSend.visibility = View.GONE
            llBottom.visibility = View.VISIBLE
            etSendText.isFocusable = true
            // Focus is requested 500 ms later through the view's message queue, while
            // showSoftInput runs immediately.
            etSendText.postDelayed({etSendText.requestFocus()},500)
            KeyboardUtils.showSoftInput(activity, etSendText)
            // Installed again on each switch, replacing the previous listener; it hides the
            // category grid on touch and returns false so the EditText still handles the touch
            // itself.
            etSendText.setOnTouchListener { v, event ->
                LogUtil.i(TAG, "keyboardVisible为" + keyboardVisible)
                rvSelectSend.visibility = View.GONE
                false
            }
        }
        ivChangeToChat.setOnClickListener {
            upLoadEvent("ATIM00100009")

            llBottomSend.visibility = View.VISIBLE
            llBottom.visibility = View.GONE
        }
        ivSendTxt.setOnClickListener {
            var textString = etSendText.text.toString()
            if (!StringUtils.isEmpty(textString)) {
                upLoadEvent("ATIM00100002")
                (context as PortalActivity).sendText(textString)
                // Clearing the field fires afterTextChanged, which swaps the send button back for
                // the add button.
                etSendText.setText("")
            }
        }
        ivSendAdd.setOnClickListener {
            // Toggles the category grid; the event is reported only when opening it, and the
            // keyboard is hidden in both cases.
            if (rvSelectSend.visibility == View.VISIBLE) {
                rvSelectSend.visibility = View.GONE
            } else {
                upLoadEvent("ATIM00100003")
                rvSelectSend.visibility = View.VISIBLE
            }
            KeyboardUtils.hideSoftInput(activity, etSendText)
        }
        etSendText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty text shows the add button and hides send; any text does the reverse.
                if (StringUtils.isEmpty(s)) {
                    ivSendAdd.visibility = View.VISIBLE
                    ivSendTxt.visibility = View.GONE
                } else {
                    ivSendAdd.visibility = View.GONE
                    ivSendTxt.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The first argument of each LocalItem is the key the click handler below matches on; the
        // grid shows the items in this order.
        var stringList = ArrayList<LocalItem>()
        var itemS = LocalItem("VEDIO_PATH", resources.getString(R.string.text_videos), 0)
        var itemH = LocalItem("IMAGE_PATH", resources.getString(R.string.text_photos), 0)
        var itemY = LocalItem("APP_PATH", resources.getString(R.string.text_apps), 0)
        var itemD = LocalItem("MUSIC_PATH", resources.getString(R.string.text_audio), 0)
        var itemQ = LocalItem("OTHER_PATH", resources.getString(R.string.text_others), 0)
        stringList.add(itemS)
        stringList.add(itemH)
        stringList.add(itemY)
        stringList.add(itemD)
        stringList.add(itemQ)
        var rvLocalAdapter = LocalAdapter(R.layout.item_local, stringList)
        // Four columns, so the five categories fill one row of four and a second row of one.
        var gridLayoutManager = GridLayoutManager(context, 4)
        rvSelectSend.layoutManager = gridLayoutManager
        rvSelectSend.adapter = rvLocalAdapter

        rvLocalAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                var itemId = adapter?.getItem(position) as LocalItem
                var portalActivity = context as PortalActivity
                // Maps the item's key to a bottomSendFile code: APP_PATH 1, IMAGE_PATH 2,
                // VEDIO_PATH 3, MUSIC_PATH 4, OTHER_PATH 6; a key outside these sends nothing, but
                // the grid is still hidden.
                var item = itemId.iamgePath
                when (item) {
                    "IMAGE_PATH" -> {
                        upLoadEvent("ATIM00100007")
                        portalActivity.bottomSendFile(2)
                    }

                    "MUSIC_PATH" -> {
                        upLoadEvent("ATIM00100008")
                        portalActivity.bottomSendFile(4)
                    }

                    "OTHER_PATH" -> {
                        upLoadEvent("ATIM00100004")
                        portalActivity.bottomSendFile(6)

                    }
                    "VEDIO_PATH" -> {
                        upLoadEvent("ATIM00100005")
                        portalActivity.bottomSendFile(3)
                    }
                    "APP_PATH" -> {
                        upLoadEvent("ATIM00100006")
                        portalActivity.bottomSendFile(1)
                    }
                }
                rvSelectSend.visibility = View.GONE

            }

        })


        return protalBottomView
    }

    private fun addOnSoftKeyBoardListener() {
        var activity = activity!!
        var window = activity.window

        var decorView = window.decorView

        // The keyboard counts as visible when the visible frame is below 80% of the window height
        val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            var rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            var displayHight = rect.bottom
            LogUtil.i(TAG, "displayHight高度为:" + displayHight)
            var height = decorView.height
            // With a decor height of 2000 px, a visible bottom of 1200 gives 0.6 and marks the
            // keyboard visible, while 1900 gives 0.95 and marks it hidden; a height of 0 gives an
            // infinite or NaN ratio, which counts as hidden.
            keyboardVisible = (displayHight.toDouble() / height < 0.8)
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        // Kept so onDestroy can remove this exact listener instance.
        softKeyBoardDecorView = decorView
        softKeyBoardListener = onGlobalLayoutListener
    }

    override fun onDestroy() {
        // Without this removal the decor view would keep calling the listener, and holding this
        // fragment, after it is destroyed.
        softKeyBoardListener?.let { softKeyBoardDecorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        softKeyBoardListener = null
        softKeyBoardDecorView = null
        super.onDestroy()
    }
}
