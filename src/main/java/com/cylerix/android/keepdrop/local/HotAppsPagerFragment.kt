/*
 * Shows a ranked list of apps fetched from ApiManager.hotApps for the chosen type, with
 * pull-to-refresh and a no-network panel, and keeps each row's download/open label in step with
 * installed packages. onCreateView wires the views and adapter and registers with
 * AppsInstalledUtil, which onDestroyView undoes. onResume starts the first load, and requestData
 * runs the call on an io thread and handles the result on the main thread. Only the first
 * non-empty response fills the adapter, while onComplete and onError switch between the list and
 * the no-network panel. The adapter binds each row, giving the first three positions rank images
 * instead of numbers.
 */
package com.cylerix.android.keepdrop.local

import android.graphics.Outline
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.base.BaseFragment
import com.cylerix.android.keepdrop.data.ApiManager
import com.cylerix.android.keepdrop.data.net.model.ApkModel
import com.cylerix.android.keepdrop.data.net.model.HotAppsModel
import com.cylerix.android.keepdrop.data.net.model.ResponseModel
import com.cylerix.android.keepdrop.util.AppsInstalledUtil
import com.cylerix.android.keepdrop.util.NetworkUtils
import com.cylerix.android.keepdrop.util.PopupWindowUtil
import com.cylerix.android.keepdrop.util.permission.NumUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.syvitia.common.DisplayUtil
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HotAppsPagerFragment : BaseFragment(), AppsInstalledUtil.PkgChanged {
    /**
     * Chooses which list the API returns and which event codes are uploaded: 1 selects one pair of
     * codes, and any other value selects the other pair.
     */
    private var type = 1

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: HotAppsAdapter
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var noNet: View


    /**
     * Returns the fragment itself so it can be chained after construction; it must be set before
     * onResume, because the request reads type there.
     */
    fun setType(type: Int) = apply { this.type = type }

    /**
     * Called by AppsInstalledUtil when a package changes. Only rows currently on screen are
     * relabelled, and off-screen rows pick up the new state when they are next bound. The cast
     * assumes the list uses a LinearLayoutManager.
     */
    override fun pkgChanged(pkg: String?) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val start = manager.findFirstVisibleItemPosition()
        val end = manager.findLastVisibleItemPosition()
        // With no visible rows both positions are -1, so the loop runs once, gets a null holder
        // and skips it through ?.let.
        for (i in start..end) {
            recyclerView.findViewHolderForAdapterPosition(i)?.let { it as? HotAppsAdapter.HotAppItemVH }?.notifyTvDownload(pkg)
        }
    }

    /**
     * When rows already exist, the spinner started by a swipe is cleared at once. Because onNext
     * only fills an empty adapter, such a refresh never replaces the rows already shown.
     */
    private fun requestData() {
        if (adapter.itemCount > 0) { //已经有数据了，不需要显示加载动画
            refreshLayout.isRefreshing = false
        }
        ApiManager.hotApps(type)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<ResponseModel<HotAppsModel>> {
                    override fun onComplete() {
                        refreshLayout.isRefreshing = false
                        noNet.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }

                    override fun onSubscribe(d: Disposable) {}

                    // For example, a first response of 10 items fills the adapter, and a later
                    // response of 12 is ignored because itemCount is already 10. A null or empty
                    // item list leaves the adapter empty, and onComplete then still shows the
                    // empty list rather than noNet.
                    override fun onNext(t: ResponseModel<HotAppsModel>) {
                        val items = t.data?.items
                        val i: Int = items?.size ?: 0
                        if (adapter.itemCount == 0 && i > 0) {
                            adapter.data = items
                        }
                    }

                    // Any failure hides the list, even one that already had rows, and shows the
                    // no-network panel.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        refreshLayout.isRefreshing = false
                        noNet.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                })
    }

    /**
     * Loads only while the list is empty, that is on the first visit or after an empty result.
     * Every resume uploads a page event chosen by type.
     */
    override fun onResume() {
        super.onResume()
        if (adapter.itemCount == 0) {
            refreshLayout.isRefreshing = true
            requestData()
        }
        upLoadEvent(if (type == 1) "ALHA00100002" else "ALHA00100003")
    }

    private fun eventTvDownload() {
        upLoadEvent(if (type == 1) "ALHA00100004" else "ALHA00100005")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_local_hot_apps, null)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setColorSchemeResources(R.color.t3)
        refreshLayout.setOnRefreshListener {
            requestData()
        }
        noNet = view.findViewById(R.id.noNet)
        // Tapping the panel retries only when connected; otherwise it does nothing.
        noNet.setOnClickListener {
            if (NetworkUtils.isConnected()) {
                refreshLayout.isRefreshing = true
                requestData()
            }
        }

        // The safe call allows the layout to lack openNet. When offline, the tap opens the
        // wireless settings instead of retrying.
        view.findViewById<View>(R.id.openNet)?.setOnClickListener {
            if (NetworkUtils.isConnected()) {
                refreshLayout.isRefreshing = true
                requestData()
            } else {
                NetworkUtils.openWirelessSettings()
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView)
        adapter = HotAppsAdapter()
        // Every download-button tap in any row reports the event for this fragment's type.
        adapter.dealEvent = {
            eventTvDownload()
        }
        recyclerView.adapter = adapter

        // Paired with unRegister in onDestroyView, so package callbacks stop before recyclerView
        // is released.
        AppsInstalledUtil.register(this)
        return view
    }

    override fun onDestroyView() {
        AppsInstalledUtil.unRegister(this)
        super.onDestroyView()
    }

    class HotAppsAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<HotAppsAdapter.HotAppItemVH>() {

        private var list: List<ApkModel>? = null

        /**
         * Assigning data redraws every row through notifyDataSetChanged, with no per-item diffing.
         */
        var data: List<ApkModel>?
            get() = list
            set(value) {
                list = value
                notifyDataSetChanged()
            }

        var dealEvent: (() -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAppItemVH {
            return HotAppItemVH(LayoutInflater.from(parent.context).inflate(R.layout.item_local_hot_apps, null).apply {
                // The row is inflated without a parent, so it takes the parent's current width and
                // an 80dp minimum height as its minimum size.
                minimumWidth = parent.width
                minimumHeight = DisplayUtil.dp2px(80f)
            })
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        private fun getDataItem(position: Int): ApkModel? {
            // Positions outside the list yield null, and bind then falls back to empty text and
            // zero values.
            return if (position in 0 until itemCount) list?.get(position) else null
        }

        override fun onBindViewHolder(holder: HotAppItemVH, position: Int) {
            holder.bind(getDataItem(position), position)
        }

        inner class HotAppItemVH(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

            lateinit var ivRank: ImageView
            lateinit var tvRank: TextView
            lateinit var icon: ImageView
            lateinit var tvAppName: TextView
            lateinit var tvApkSize: TextView
            lateinit var tvDownload: TextView
            lateinit var tvTransferCount: TextView
            var holdData: ApkModel? = null
            lateinit var textDownload: String
            lateinit var textOpen: String
            var colorRed = 0
            var colorBlack = 0

            init {
                ivRank = itemView.findViewById(R.id.ivRank)
                tvRank = itemView.findViewById(R.id.tvRank)
                icon = itemView.findViewById(R.id.icon)
                tvAppName = itemView.findViewById(R.id.tvAppName)
                tvApkSize = itemView.findViewById(R.id.tvApkSize)
                tvDownload = itemView.findViewById(R.id.tvDownload)
                tvTransferCount = itemView.findViewById(R.id.tvTransferCount)
                textDownload = itemView.context.resources.getString(R.string.text_download)
                textOpen = itemView.context.resources.getString(R.string.text_open)
                colorRed = itemView.context.resources.getColor(R.color.tt4)
                colorBlack = itemView.context.resources.getColor(R.color.t1)
                tvDownload.apply {
                    // Sized to fit the wider of the two labels at size 12, plus 25dp, so the
                    // button keeps its width when the text switches between download and open.
                    minimumWidth = DisplayUtil.dp2px(25f) + Math.max(PopupWindowUtil.measureTextWidth(context, textDownload, 12), PopupWindowUtil.measureTextWidth(context, textOpen, 12))
                }
                icon.apply {
                    clipToOutline = true
                    // Rounded corners for the app icon
                    outlineProvider = object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            // The outline uses the view's size at the time it is drawn, with a
                            // 10dp corner radius.
                            outline.setRoundRect(0, 0, view.width, view.height, DisplayUtil.dp2px(10f).toFloat())
                        }
                    }
                }
            }

            /**
             * A null package refreshes this row unconditionally. A different package name returns
             * early, so for example a change to one app leaves another app's row untouched.
             */
            fun notifyTvDownload(pkgChanged: String?) {
                if (pkgChanged != null && pkgChanged != holdData?.apk_name) {
                    return
                }
                // With no bound data an empty name is checked, so the label depends only on what
                // isInstalled reports for an empty string.
                tvDownload.text = if (AppsInstalledUtil.isInstalled(holdData?.apk_name ?: "")) textOpen else textDownload
            }

            fun bind(data: ApkModel?, position: Int) {
                holdData = data

                tvDownload.text = if (AppsInstalledUtil.isInstalled(data?.apk_name ?: "")) {
                    textOpen
                } else {
                    textDownload
                }
                // The tap only reports the event and starts no download or launch here.
                tvDownload.setOnClickListener {
                    dealEvent?.invoke()
                }


                Glide.with(icon.context)
                        .load(data?.icon_url)
                        .apply(RequestOptions().placeholder(R.color.c10))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(icon)

                tvAppName.text = data?.name
                // A null size shows as "0MB".
                tvApkSize.text = "${data?.apk_size ?: 0}MB"
                tvTransferCount.text = "${NumUtil.numberStr(data?.transferred ?: 0)}"

                // Positions 0 to 2 show a rank image and a red count; position 3 and later show
                // their 1-based rank, for example "4". Both branches set visibility and colour
                // because holders are reused across positions.
                if (position > 2) {
                    tvTransferCount.setTextColor(colorBlack)
                    ivRank.visibility = View.GONE
                    tvRank.visibility = View.VISIBLE
                    tvRank.text = "${position + 1}"
                } else {
                    tvTransferCount.setTextColor(colorRed)
                    ivRank.visibility = View.VISIBLE
                    tvRank.visibility = View.GONE
                    when (position) {
                        0 -> ivRank.setImageResource(R.drawable.ranking_ic_01)
                        1 -> ivRank.setImageResource(R.drawable.ranking_ic_02)
                        2 -> ivRank.setImageResource(R.drawable.ranking_ic_03)
                    }
                }
            }
        }
    }
}
