// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
// Keeps the registered view factories by type; no view is ever embedded (no Flutter UI), so there are no overlays.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    /** Registered factories by view type, for the host side (tests) to create the views Dart would embed. */
    public final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> !factories.containsKey(viewTypeId) && factories.put(viewTypeId, factory) == null;
    }

    public void destroyOverlaySurfaces() {
    }
}
