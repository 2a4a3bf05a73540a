// Stand-in for the Fabric SDK (crash-reporting host, not served by any registry): written from the app's calls.
package io.fabric.sdk.android;

public abstract class Kit {
}
