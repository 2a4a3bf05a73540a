// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
// Every registrar hands out the engine's platform-view registry.
package io.flutter.embedding.engine.plugins.shim;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine engine;

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return () -> engine.getPlatformViewsController().getRegistry();
    }
}
