// Stand-in for the Flutter embedding (engine host, not served by any registry): lets the app's code run; no Flutter UI.
// Written from the app's calls: the fragment only shows an empty view.
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {
    public FlutterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
