/*
 * One switch, set to false here, that gates every DebugLogger output.
 */
package app.device;

public class DebugConfig {

    public static final boolean DEBUG;

    static {
        DEBUG = false;
    }
}
