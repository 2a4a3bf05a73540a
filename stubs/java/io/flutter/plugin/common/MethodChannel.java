// Stand-in for the Flutter embedding (engine host, not served by any registry): written from the app's calls.
// Handlers are registered on the messenger by channel name, where DartExecutor.invokeFromDart reaches them.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    /** messenger may be null (no engine yet): the channel then neither receives nor sends. */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (messenger != null) {
            messenger.setMethodCallHandler(name, handler);
        }
    }

    /** There is no Dart side: the messenger only records the call, and no reply ever comes. */
    public void invokeMethod(String method, Object arguments) {
        if (messenger != null) {
            messenger.send(name, new MethodCall(method, arguments));
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
