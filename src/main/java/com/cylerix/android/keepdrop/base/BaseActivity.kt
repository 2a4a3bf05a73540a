/*
 * Supplies the common shell for the app's activities. onCreate keeps the screen on, creates the
 * loading dialog, installs a base layout with a title bar and a window root, inflates the subclass
 * page into that root, then runs the subclass hooks in a fixed order. It also pins resources to a
 * default configuration, makes the status bar transparent with an optional spacer view, and relays
 * activity results to fragments.
 */
package com.cylerix.android.keepdrop.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.cylerix.android.keepdrop.LoadingDialog
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.syvitia.common.DisplayUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class BaseActivity : RxAppCompatActivity(), ITitleBar {

    /**
     * Created in onCreate before setContentView. Until then, showLoading and dismissLoading do
     * nothing because of the safe calls.
     */
    private var loadingDialog: LoadingDialog? = null

    protected fun showLoading() {
        loadingDialog?.show()
    }

    protected fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun onClickEvent(event: String) {
        UpEventUtil.onClickEvent(event, this)
    }

    /**
     * Taken from the runtime class, so in a subclass it holds that subclass's fully qualified
     * name.
     */
    val TAG: String = javaClass.name


    open fun upLoadEvent(event: String, subBehaviorId: String = "") {
        UpEventUtil.onClickEvent(event, subBehaviorId, this)
    }

    protected abstract fun injectorCompontent()

    protected abstract fun getLayoutResID(): Int

    protected abstract fun initView(savedInstanceState: Bundle?)

    protected abstract fun initData()

    protected abstract fun initListener()

    protected var mStatusBarHeight: Int = 0
    /**
     * Created lazily by the first addStatusBar or addStatusBarConfigChanges call, so other code
     * must check isInitialized before using it.
     */
    protected lateinit var mStatusBarView: View
    protected lateinit var mPTitleBarView: PTitleBarView
    /**
     * Parent of the status bar spacer, looked up as title_bar. It may be null, and then the spacer
     * is created but never attached.
     */
    private var mView: ViewGroup? = null
    var mWindowRootLayout: RelativeLayout? = null
    // 内容页面
    private var pageContentView: View? = null

    override fun onMediaSelectorChanged(isChecked: Boolean) {


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        loadingDialog = LoadingDialog(this)
        // Must run before init, because initTitleBar and the subclass initView use mPTitleBarView,
        // which setContentView binds.
        setContentView(getLayoutResID())
        init(savedInstanceState)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On exactly API 26 with a translucent or floating theme, the request is dropped. This
        // avoids the exception that release throws when such activities ask for a fixed
        // orientation.
        if (Build.VERSION.SDK_INT === Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            //如果SDK == 8.0，且是透明主题的，不执行父类的setRequestedOrientation
        } else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        var ta: TypedArray? = null
        try {
            // Reads the hidden Window styleable array and ActivityInfo.isTranslucentOrFloating by
            // reflection. Any failure is caught and leaves the result false, so the orientation
            // request then goes through.
            val styleableRes = Class.forName("com.android.internal.R\$styleable")
            val window = styleableRes.getField("Window").get(null) as IntArray
            ta = obtainStyledAttributes(window)
            val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.setAccessible(true)
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            m.setAccessible(false)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ta?.recycle()
        }

        return isTranslucentOrFloating
    }

    /**
     * Hooks run in this order: injection, status bar flags, default title bar, then the subclass
     * view, data and listeners. This lets initView override the title set in initTitleBar.
     */
    private fun init(savedInstanceState: Bundle?) {
        injectorCompontent()
        initState()
        initTitleBar()
        initView(savedInstanceState)
        initData()
        initListener()

    }


    open fun initTitleBar() {
        mPTitleBarView.setTitleBar(this)
        mPTitleBarView.setVisibility(View.VISIBLE)
        mPTitleBarView.setSubPageTitle(getString(R.string.app_name))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, -1)
        mPTitleBarView.setSubPageTitle(getString(R.string.app_name))
        mPTitleBarView.setPageLeftBackDrawable(applicationContext, R.drawable.nav_ic_return)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // Every resources lookup overwrites the configuration with defaults, so user settings such
        // as font scale never reach layouts or dimensions.
        val configuration = Configuration()
        configuration.setToDefaults()
        res.updateConfiguration(configuration, res.displayMetrics)

        return res
    }

    override fun onTitlePressed() {

    }

    override fun onTitleLeftTipPressed() {
        onBackPressed()
    }

    override fun onTitleRightTipPressed() {

    }

    override fun onRightCustomViewPressed() {

    }

    override fun onTitleRight2TipPressed() {

    }

    override fun setContentView(layoutResID: Int) {

        // The given id is not the root. The base layout is installed first, and the page layout is
        // inflated into window_layout to fill it. An id of 0 leaves only the shell and its title
        // bar.
        super.setContentView(R.layout.activity_base_layout)

        mWindowRootLayout = findViewById<View>(R.id.window_layout) as RelativeLayout

        mView = findViewById<View>(R.id.title_bar) as ViewGroup?
        mPTitleBarView = findViewById<View>(R.id.base_title_bar) as PTitleBarView
        mPTitleBarView.setTitleBar(this)

        if (layoutResID == 0) {
            return
        }

        pageContentView = LayoutInflater.from(this).inflate(layoutResID, null)
        mWindowRootLayout?.addView(pageContentView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    fun addStatusBar() {
        addStatusBar(R.color.c3)
    }

    @SuppressLint("NewApi")
    fun addStatusBar(color: Int) {
        // Only the first call builds the spacer, so a later call with another color changes
        // nothing. The spacer is screen width by status bar height and becomes mView's first
        // child.
        if (!this::mStatusBarView.isInitialized) {
            mStatusBarView = View(this)
            val width = resources.displayMetrics.widthPixels
            mStatusBarHeight = DisplayUtil.getStatusBarHeight()
            val param = ViewGroup.LayoutParams(width, mStatusBarHeight)
            mStatusBarView!!.layoutParams = param
            mStatusBarView!!.requestLayout()
            mStatusBarView!!.setBackgroundResource(color)
            if (mView != null) {
                mView!!.addView(mStatusBarView, 0)
            }
        }
    }

    fun addStatusBarConfigChanges(isPortrait: Boolean) {
        // Unlike addStatusBar, this rebuilds every time. An existing spacer is removed and
        // re-added with the fixed c3 color. In landscape its width is the screen width plus 200
        // pixels.
        if (!this::mStatusBarView.isInitialized) {
            mStatusBarView = View(this)
        } else {
            if (mView != null) {
                mView!!.removeView(mStatusBarView)
            }
        }

        var width = resources.displayMetrics.widthPixels
        if (!isPortrait)
            width += 200
        mStatusBarHeight = DisplayUtil.getStatusBarHeight()
        val param = ViewGroup.LayoutParams(width, mStatusBarHeight)
        mStatusBarView!!.layoutParams = param
        mStatusBarView!!.requestLayout()
        mStatusBarView!!.setBackgroundResource(R.color.c3)
        if (mView != null) {
            mView!!.addView(mStatusBarView, 0)
        }
    }


    /**
     * 设置状态栏全透明
     */
    fun initState() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // From Lollipop on, the translucent flag set just above is cleared again.
        // Layout-fullscreen flags and a transparent status bar take its place, so content draws
        // behind the status bar and the addStatusBar spacer fills that area. Older versions keep
        // only the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility = (android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the fragments only when the back stack holds at least one entry. With an
        // empty back stack, no fragment receives them here.
        if (supportFragmentManager.backStackEntryCount != 0) {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
