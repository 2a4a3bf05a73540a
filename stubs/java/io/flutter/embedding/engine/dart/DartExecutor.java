// Stand-in for the Flutter embedding (engine host, not served by any registry): lets the app's code run; no Dart VM.
// Written from the app's calls. The host side (tests) plays the Dart side: invokeFromDart hands a call to the
// handler registered on the named channel, and sentToDart keeps what the native side sent.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls the native side sent with invokeMethod, per channel name, in order (no Dart receives them). */
    public final Map<String, List<MethodCall>> sentToDart = new HashMap<>();

    /** No Dart code to run. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        List<MethodCall> calls = sentToDart.get(channel);
        if (calls == null) {
            sentToDart.put(channel, calls = new ArrayList<>());
        }
        calls.add(call);
    }

    /**
     * Sends a call as the Dart side would: runs the handler registered on channel on this thread and hands its
     * reply to callback. No handler gives notImplemented; an exception thrown by the handler gives
     * error("error", message, exception).
     */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), callback);
        } catch (RuntimeException e) {
            callback.error("error", e.getMessage(), e);
        }
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
