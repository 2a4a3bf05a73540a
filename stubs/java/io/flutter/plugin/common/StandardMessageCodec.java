// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public StandardMessageCodec() {
    }
}
