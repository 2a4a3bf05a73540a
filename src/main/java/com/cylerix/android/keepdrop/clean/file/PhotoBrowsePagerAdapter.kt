/*
 * Shows a pager of images given as path strings, each page being an inflated layout that holds a
 * PhotoView. bindView caches a view holder in each page's tag and loads the image through
 * GlideUtils. After every pager update, finishUpdate attaches tap listeners to each bound page. A
 * tap on the photo or its surrounding view then calls whatever PhoneCallable was passed to
 * setPhoneCallable.
 */
package com.cylerix.android.keepdrop.clean.file

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cylerix.android.keepdrop.R
import com.cylerix.android.keepdrop.util.GlideUtils
import com.syvitia.common.DeviceUtil
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

open class PhotoBrowsePagerAdapter : BasePagerAdapter<String>() {
    var inflater: LayoutInflater? = null
    protected var mPhoneCallable: PhoneCallable? = null

    override fun instantiateView(container: ViewGroup?): View {
        val view: View
        // The inflater is created from the first container's context and reused for every later
        // page.
        if (inflater == null) {
            inflater = LayoutInflater.from(container?.context)
        }
        view = inflater!!.inflate(R.layout.item_photo_browse, container, false)
        return view
    }

    override fun bindView(t: String?, view: View?, position: Int) {
        if (view == null) return
        var viewHolder: ViewHolderByImage
        // A page that was bound before keeps its holder in the tag, so findViewById runs only on
        // its first binding.
        if (view!!.tag != null) {
            viewHolder = view!!.tag as ViewHolderByImage
        } else {
            viewHolder = ViewHolderByImage()
            viewHolder.photoView = view!!.findViewById(R.id.iv_photo) as PhotoView
            view!!.tag = viewHolder
        }
        // Forces a software layer on the photo view before each load.
        hardwareAccelerated(viewHolder.photoView, false)
        viewHolder.photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        // The path comes from getItem(position), not from the t argument.
        GlideUtils.loadImageByPathOriginal(viewHolder.photoView.context, getItem(position), viewHolder.photoView as ImageView)
    }


    /**
     * This runs after every pager update and sets the listeners again on every child, replacing
     * earlier ones. Children that were never bound have no tag and are skipped.
     */
    override fun finishUpdate(view: ViewGroup) {
        super.finishUpdate(view)
        val count = view.childCount
        for (i in 0 until count) {
            val child = view.getChildAt(i)
            if (child.tag != null) {
                val viewHolder = child.tag as ViewHolderByImage
                // Both the photo tap and the view tap call onDestroy, so a tap anywhere on the
                // page reaches the callback. When no callback is set, the tap does nothing.
                viewHolder.photoView.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
                    override fun onPhotoTap(view: View?, v: Float, v1: Float) {
                        mPhoneCallable?.onDestroy()
                    }
                })
                viewHolder.photoView.setOnViewTapListener(object : PhotoViewAttacher.OnViewTapListener {
                    override fun onViewTap(view: View?, v: Float, v1: Float) {
                        mPhoneCallable?.onDestroy()
                    }
                })

            }

        }
    }

    inner class ViewHolderByImage {
        lateinit var photoView: PhotoView
    }


    fun hardwareAccelerated(view: View, isAccelerated: Boolean) {
        // The layer type changes only when DeviceUtil reports Honeycomb support; otherwise the
        // view is left as it was.
        if (DeviceUtil.hasHoneycomb()) {
            if (isAccelerated) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
    }

    fun setPhoneCallable(phoneCallable: PhoneCallable?) {
        mPhoneCallable = phoneCallable
    }

    interface PhoneCallable {
        fun onDestroy()
    }

}
