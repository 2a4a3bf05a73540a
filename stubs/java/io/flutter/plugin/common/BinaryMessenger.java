// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
// Carries method calls by channel name between MethodChannel and the engine's messenger (DartExecutor).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or, for null, removes) the native handler of a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the native side towards Dart. */
    void send(String channel, MethodCall call);
}
