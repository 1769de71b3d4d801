// Stand-in for io.flutter.plugin.platform.PlatformViewsController (Flutter engine, not served on Maven Central):
// only its registry, where the Dart side looks a view factory up by its view type.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewRegistry getRegistry() {
        return registry;
    }
}
