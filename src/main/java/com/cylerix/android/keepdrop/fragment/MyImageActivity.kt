/*
 * Hosts a Flutter image screen and answers the calls its Dart side sends over one method channel.
 * onCreate publishes the engine to FlutterBridge, registers plugins and the no-network view, then
 * installs a handler that routes each call by method name. Some branches return values (language
 * map, network state, HTTP base as JSON), some record statistics events, and others open native
 * screens (image preview, browser) or close this one. Both ways out of the screen, the Dart back
 * call and the system back, destroy the platform views' overlay surfaces before the activity goes.
 */
package com.cylerix.android.keepdrop.fragment

import android.content.Intent
import android.os.Bundle

import com.cylerix.android.keepdrop.base.FlutterBaseActivity
import com.cylerix.android.keepdrop.data.net.model.FavoriteModel
import com.cylerix.android.keepdrop.flutter.FlutterPluginNoNetView
import com.cylerix.android.keepdrop.manager.FlutterBridge
import com.cylerix.android.keepdrop.model.flutterbridge.FlutterRecommendImage
import com.cylerix.android.keepdrop.recommend.ImagePreViewActivity
import com.cylerix.android.keepdrop.statistics.UpEventUtil
import com.cylerix.android.keepdrop.statistics.event.PhotoBrowseEvent
import com.cylerix.android.keepdrop.statistics.event.PhotoChannelStayEvent
import com.cylerix.android.keepdrop.statistics.event.PhotoFirstPreferEvent
import com.cylerix.android.keepdrop.ui.browser.BrowserWebActivity
import com.cylerix.android.keepdrop.util.JsonUtil
import com.cylerix.android.keepdrop.util.LogUtil
import com.cylerix.android.keepdrop.util.NetworkUtils

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import java.io.Serializable
import java.util.ArrayList

class MyImageActivity : FlutterBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The engine is stored in FlutterBridge, a shared holder; the !! calls below expect
        // super.onCreate to have left flutterEngine non-null, and a null engine throws here.
        FlutterBridge.imageFlutterEngine = flutterEngine
        GeneratedPluginRegistrant.registerWith(flutterEngine!!)
        FlutterPluginNoNetView.registerWith(ShimPluginRegistry(flutterEngine!!))
        // The channel name must match the one the Dart code opens; a method name not listed in the
        // when gets no reply from this handler.
        val channel = MethodChannel(flutterEngine?.dartExecutor, "method_channel_general")
        channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            when (call.method) {
                "method_get_language" -> result.success(FlutterBridge.languageMap)
                "method_image_main_back" -> {
                    // Overlay surfaces are released before finish(), the same step onBackPressed
                    // takes, so both exit paths clean up alike.
                    flutterEngine?.platformViewsController?.destroyOverlaySurfaces();
                    finish()
                }
                "method_is_network_ok" -> result.success(NetworkUtils.isNetworkConnected(this))
                "page_main_method_httpbase" -> {
                    val httpBase = FlutterBridge.getHttpBase()
                    // The system property keepdrop.server replaces whatever url getHttpBase held,
                    // and the literal is used only when that property is unset.
                    httpBase.url = System.getProperty("keepdrop.server", "http://webapi-share.example/")
                    // The HTTP base is sent as a JSON string, so the Dart side must decode it.
                    val data = JsonUtil.toJson(httpBase)
                    LogUtil.i(TAG, "httpData数据为:$data,Constants.BASE_URL为http://webapi-share.example/")
                    result.success(data)
                }
                "method_statics" -> UpEventUtil.onClickEvent(call.argument<String>("event"),
                        call.argument<String>("sub"),
                        activity)
                "statistics_photo_browser" -> {
                    val channelId = call.argument<Int>("channelId")
                    val imgIds = call.argument<ArrayList<String>>("imgIds")
                    // Dart ints arrive as Int and are widened to Long for the event; a missing
                    // channelId or imgIds throws NullPointerException through !!.
                    UpEventUtil.onEvent(PhotoBrowseEvent(1, imgIds!!, channelId!!.toLong()))
                }
                "method_jump_to_image_preview" -> {
                    val chooseImage = call.argument<String>("choose_image_data")
                    // A missing choose_image_data throws through !!, before any conversion
                    // happens.
                    val flutterRecommendImage = JsonUtil.pareModel(FlutterRecommendImage::class.java, chooseImage!!)
                    val data: MutableList<FavoriteModel.Image> = ArrayList()
                    // Each item is copied into the FavoriteModel.Image shape that the preview
                    // screen is given, keeping the list order.
                    for (item in flutterRecommendImage.items) {
                        val model = FavoriteModel.Image()
                        val url = FavoriteModel.ImageUrl()
                        url.regular = item.regular
                        url.raw = item.raw
                        url.full = item.full
                        url.thumb = item.thumb
                        url.small = item.small
                        model.urls = url
                        model.id = item.id
                        model.channelId = item.channelId
                        // Only a flag of exactly 1 counts as liked; 0, 2 or any other value gives
                        // false.
                        model.isLiked = item.favoriteFlag == 1
                        model.count = item.count
                        data.add(model)
                    }
                    // If activity is null the converted list is dropped and no preview opens.
                    activity?.let {
                        val intent = Intent(activity, ImagePreViewActivity::class.java)
                        intent.putExtra("intent_from", "intent_from_recommend")
                        intent.putExtra("favorite_image_group_index", flutterRecommendImage.index)
                        // The list is passed as a Serializable extra, which works because it was
                        // built as an ArrayList.
                        intent.putExtra("favorite_image_group_list", data as Serializable)
                        it.startActivity(intent)
                    }
                }
                "method_jump_to_browser" -> {
                    val url = call.argument<String>("url")
                    // An empty string is passed as the second argument; a missing url is passed on
                    // as null.
                    BrowserWebActivity.startBrowserWebActivity(activity, "", url)
                }
                "statistics_first_prefer" -> {
                    val channelId = call.argument<Int>("channelId")
                    UpEventUtil.onEvent(PhotoFirstPreferEvent(channelId!!.toLong()))
                }
                "statistics_channel_stay" -> {
                    val channelId = call.argument<Int>("channelId")
                    val duration = call.argument<Int>("duration")
                    // Both values are widened from Int to Long; a missing channelId or duration
                    // throws through !!.
                    UpEventUtil.onEvent(
                            PhotoChannelStayEvent(channelId!!.toLong(), duration!!.toLong()))
                }
            }
        }
    }

    override fun onBackPressed() {
        flutterEngine?.platformViewsController?.destroyOverlaySurfaces();
        super.onBackPressed()
    }

    companion object {
        const val INTENT_PARAM_FROM = "intent_param_from"
        const val INTENT_PARAM_FROM_NOTICE_FCM = "intent_param_from_notice_fcm"
    }
}
