/*
 * Shows a two-page pager of liked videos and liked photos, with a custom view on each tab: its
 * label is 16sp bold while selected and 12sp normal otherwise, and it can carry a red dot.
 * onCreate inflates the layout once, and onCreateView looks up the pager and tabs in it and calls
 * initTablayout. initTablayout attaches the adapter, builds both tab views, picks the starting tab
 * from the EXTRA_INDEX argument, and only then registers the selection listener. Whether a dot may
 * show is kept in two SPHelper boolean keys, one per tab. A tab's dot can appear only when that
 * tab is built while the other tab is the one being opened; selecting or unselecting a tab clears
 * both keys and hides that tab's dot.
 */
package com.cylerix.android.keepdrop.fragment

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.account.favorite.activity.MyLikeActivity
import com.cylerix.android.keepdrop.manager.SPHelper
import com.cylerix.android.keepdrop.util.LogUtil
import com.google.android.material.tabs.TabLayout

class MyLikeFragment : Fragment() {
    var fragment: Fragment? = null
    var gameView: View? = null
    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    var TAG = "MyLikeFragment"
    var fragmentSize = 2
    var isShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated once per fragment instance with no parent; onCreateView returns this same view
        // object rather than inflating again.
        gameView = LayoutInflater.from(context).inflate(R.layout.fragment_like, null)
        LogUtil.i(
            TAG,
            "EventBus.getDefault().register(this)------------------------------------------------------------>"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewPager = gameView?.findViewById<View>(R.id.viewpager) as ViewPager
        tabLayout = gameView?.findViewById<View>(R.id.tabLayout) as TabLayout
        initTablayout()
        return gameView
    }

    fun initTablayout() {
        // Expected to be MyLikeActivity.INDEX_VIDEO or INDEX_IMAGE; any other value, including
        // missing arguments, takes the photos branch below.
        val type = arguments?.getString(MyLikeActivity.EXTRA_INDEX)
        Log.i(TAG, "type is:" + type)
        tabLayout?.removeAllTabs()
        // The adapter must be set before setupWithViewPager, because the tabs are created from the
        // adapter's pages; getTabAt(0) and getTabAt(1) below depend on those tabs existing.
        viewPager?.adapter = MyAdapter(childFragmentManager)
        tabLayout?.setupWithViewPager(viewPager)
        // The video tab view is built before the next line clears its key, so it reads the stored
        // dot flag first.
        tabLayout?.getTabAt(0)?.customView = getTabViewVedio(resources.getString(R.string.text_videos), type)
        SPHelper.getInstance().setBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false)
        tabLayout?.getTabAt(1)?.customView = getTabViewImage(resources.getString(R.string.text_photos), type)
        if (fragmentSize > 0) {
            // Example: with type INDEX_VIDEO, tab 0 is highlighted and the pager stays on page 0;
            // with any other type, tab 1 is highlighted and the pager moves to page 1.
            if (MyLikeActivity.INDEX_VIDEO == type) {
                Log.i(TAG, "changeTabSelect(tabLayout?.getTabAt(1)!!) start")
                changeTabSelectFirst(tabLayout?.getTabAt(0)!!, type)
            } else {
                Log.i(TAG, "changeTabSelect(tabLayout?.getTabAt(0)!!) start")
                changeTabSelectFirst(tabLayout?.getTabAt(1)!!, type)
                viewPager?.currentItem = 1
            }
        }
        // Added last so the setup above is not reported to the listener; only later selection
        // changes reach changeTabSelect and changeTabNormal.
        tabLayoutListener()
    }

    private fun tabLayoutListener() {
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A reselection only logs; the tab's look stays as it is.
            override fun onTabReselected(tab: TabLayout.Tab) {
                Log.i(TAG, "onTabReselected start")
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.i(TAG, "onTabSelected start")
                changeTabSelect(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                Log.i(TAG, "onTabUnselected start")
                changeTabNormal(tab)
            }
        })
    }

    /**
     * Builds the video tab at 12sp; when type is left null, the else branch runs and clears the
     * video key.
     */
    fun getTabViewVedio(title: String?, type: String? = null): View {
        Log.i(TAG, "getTabViewVedio start")
        val view =
            LayoutInflater.from(activity).inflate(R.layout.tab_like_item_view, null)
        val textView = view.findViewById<View>(R.id.textview) as TextView
        // The red dot is only shown on this tab when the photos tab is the one opened
        if (MyLikeActivity.INDEX_IMAGE == type) {
            if (SPHelper.getInstance()
                    .getBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false) && view != null
            ) {
                val ivLikeDot =
                    view?.findViewById<ImageView?>(R.id.ivLikeDot)
                if (ivLikeDot != null) {
                    ivLikeDot.visibility = View.VISIBLE
                }
            }
            Log.i(TAG, "getTabViewVedio INDEX_IMAGE.equals(type)")
        } else {
            // When the video page is the one opened, or type is anything else, no dot is shown and
            // the stored flag is dropped.
            SPHelper.getInstance().setBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false)
            Log.i(TAG, "getTabViewVedio !! INDEX_IMAGE.equals(type)")
        }
        textView.text = title
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

        return view
    }

    /**
     * Mirrors getTabViewVedio for the photos tab, using MY_LOVE_IS_SHOW_RED_POINT and showing the
     * dot only when type is INDEX_VIDEO.
     */
    fun getTabViewImage(title: String?, type: String? = null): View {
        Log.i(TAG, "getTabViewImage start")
        val view =
            LayoutInflater.from(activity).inflate(R.layout.tab_like_item_view, null)
        val textView = view.findViewById<View>(R.id.textview) as TextView
        if (MyLikeActivity.INDEX_VIDEO == type) {
            if (SPHelper.getInstance().getBoolean(MY_LOVE_IS_SHOW_RED_POINT, false) && view != null
            ) {
                val ivLikeDot =
                    view?.findViewById<ImageView?>(R.id.ivLikeDot)
                if (ivLikeDot != null) {
                    ivLikeDot.visibility = View.VISIBLE
                }
            }
            Log.i(TAG, "getTabViewImage INDEX_VIDEO.equals(type)")
        } else {
            SPHelper.getInstance().setBoolean(MY_LOVE_IS_SHOW_RED_POINT, false)
            Log.i(TAG, "getTabViewImage !!INDEX_VIDEO.equals(type)")
        }
        textView.text = title
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        return view
    }

    /**
     * SPHelper keys for the two dot flags; any code that sets these flags must use exactly these
     * strings, including their different letter case.
     */
    private var MY_LOVE_IS_SHOW_RED_POINT = "my_love_is_show_red_point"
    private var MY_VEDIO_LOVE_IS_SHOW_RED_POINT = "MY_VEDIO_LOVE_IS_SHOW_RED_POINT"

    /**
     * Both the page count and each page come from this fragment's state; getItem creates a new
     * page instance each time it is called.
     */
    inner class MyAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        override fun getCount() = fragmentSize

        override fun getItem(position: Int): Fragment {
            Log.i(TAG, "getItem position is:" + position)
            // Position 0 is the favourite video list; every other position is the photo fragment.
            return if (position == 0) {
                MyVedioLikeListFragment(MyVedioLikeListFragment.MY_LIKE_TYPE)
            } else {
                MyPictureLikeFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            Log.i(TAG, "getPageTitle position is:" + position)
            // The titles are empty because the visible labels come from the custom tab views set
            // in initTablayout.
            return ""
        }
    }

    /**
     * Clears both dot keys whichever tab was selected, then enlarges and bolds the label and hides
     * the dot on this tab.
     */
    private fun changeTabSelect(tab: TabLayout.Tab) {
        Log.i(TAG, "changeTabSelect start")
        SPHelper.getInstance().setBoolean(MY_LOVE_IS_SHOW_RED_POINT, false)
        SPHelper.getInstance().setBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false)
        val temp = tab.customView
        if (temp != null) {
            val text = temp.findViewById<View>(R.id.textview) as TextView?
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                val paint = text.paint
                paint.isFakeBoldText = true
            }
        }
        if (temp != null) {
            val ivLikeDot = temp.findViewById<View>(R.id.ivLikeDot) as ImageView?
            if (ivLikeDot != null) {
                ivLikeDot.visibility = View.GONE
            }
        }
    }

    /**
     * Used only for the initial highlight. Unlike changeTabSelect, it clears only the key that
     * matches type and leaves the dot's visibility untouched.
     */
    private fun changeTabSelectFirst(tab: TabLayout.Tab, type: String? = null) {
        Log.i(TAG, "changeTabSelectFirst start")
        if (MyLikeActivity.INDEX_VIDEO == type) {
            Log.i(TAG, "INDEX_VIDEO.equals(type)")
            SPHelper.getInstance().setBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false)
        } else {
            Log.i(TAG, "!! INDEX_VIDEO.equals(type)")
            SPHelper.getInstance().setBoolean(MY_LOVE_IS_SHOW_RED_POINT, false)
        }
        val temp = tab.customView
        if (temp != null) {
            val text = temp.findViewById<View>(R.id.textview) as TextView?
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                val paint = text.paint
                paint.isFakeBoldText = true
            }
        }
    }

    /**
     * Restores the 12sp, non-bold label that the tab views start with, and hides this tab's dot.
     */
    private fun changeTabNormal(tab: TabLayout.Tab) {
        Log.i(TAG, "changeTabNormal start")
        SPHelper.getInstance().setBoolean(MY_LOVE_IS_SHOW_RED_POINT, false)
        SPHelper.getInstance().setBoolean(MY_VEDIO_LOVE_IS_SHOW_RED_POINT, false)
        val temp = tab.customView
        if (temp != null) {
            val text = temp.findViewById<View>(R.id.textview) as TextView?
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                val paint = text.paint
                paint.isFakeBoldText = false
            }
        }
        if (temp != null) {
            val ivLikeDot = temp.findViewById<View>(R.id.ivLikeDot) as ImageView?
            if (ivLikeDot != null) ivLikeDot.visibility = View.GONE
        }
    }

    companion object {
        const val MY_VEDIO = 0
        const val MORE_VEDIO = 1
    }
}
