/*
 * Registers a factory under the view type flutter_plugin_no_net_view so Flutter can embed the
 * native no-network screen. Each create call builds a fresh FlutterPluginNoNetPlatformView and
 * ignores viewId and args.
 */
package com.cylerix.android.keepdrop.flutter

import android.content.Context
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class FlutterPluginNoNetView(createArgsCodec: MessageCodec<Any>) : PlatformViewFactory(createArgsCodec) {
    companion object {
        fun registerWith(registry: PluginRegistry) {
            registry.registrarFor("keepdrop.nonet/native_views")
                    .platformViewRegistry()
                    .registerViewFactory("flutter_plugin_no_net_view", FlutterPluginNoNetView(StandardMessageCodec()))
        }
    }

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // context must be non-null here, because a null context throws NullPointerException.
        return FlutterPluginNoNetPlatformView(context!!)
    }
}
