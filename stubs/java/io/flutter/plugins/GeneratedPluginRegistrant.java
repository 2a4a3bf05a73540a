// Stand-in for the Flutter tool's generated plugin list (engine host, not served by any registry): written from
// the app's calls. Without the Dart project there are no Flutter plugins to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
