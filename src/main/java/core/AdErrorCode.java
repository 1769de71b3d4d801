package core;

/**
 * The SDK's own load failures. -1001 (a fill failure), -1005, -1008 and -1009 are written out where they occur;
 * -1014 is the failure BaseCachePoolManager keeps for the next waterfall: no network.
 */
public enum AdErrorCode {
    ERROR_LOAD_TIME_OUT(-1002, "load time out"),
    ERROR_INIT_PLATFORM_NOT_SUPPORTED(-1003, "platform not supported"),
    ERROR_INIT_PLATFORM_APPLICATION(-1004, "context is not an application"),
    ERROR_NO_NETWORK(-1014, "no network");

    private final int code;
    private final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
