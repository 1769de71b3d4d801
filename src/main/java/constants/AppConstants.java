/*
 * Holds the app's numeric identifier as a boxed Integer constant.
 */
package constants;

public final class AppConstants {
    public static final Integer APP_ID = 20084;
}
