/*
 * Hands out one shared Clock that reads System.currentTimeMillis on every call.
 */
package gb;

/** The system clock. */
public final class ClockProvider {
    private static final Clock SYSTEM = System::currentTimeMillis;

    private ClockProvider() {
    }

    public static Clock getClock() {
        return SYSTEM;
    }
}
