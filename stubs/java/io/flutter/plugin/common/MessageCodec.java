// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
// Only passed around: with no Dart side nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
