// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
