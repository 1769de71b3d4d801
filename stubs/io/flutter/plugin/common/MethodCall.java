// Stand-in for io.flutter.plugin.common.MethodCall (Flutter engine, not served on Maven Central).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // JSONObject arguments throw ClassCastException here, unlike Flutter's MethodCall, which
        // reads the key from them.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
