// Stand-in for io.flutter.plugin.common.MessageCodec (Flutter engine, not served on Maven Central).
// Messages travel in process as objects, so a codec encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
