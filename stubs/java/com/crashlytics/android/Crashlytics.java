// Stand-in for Crashlytics on Fabric (crash-reporting service, not served by any registry): written from the
// app's calls. Reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}
