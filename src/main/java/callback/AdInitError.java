package callback;

import androidx.annotation.NonNull;

/** Why a platform failed to initialise. */
public class AdInitError {

    private final int code;
    private final String message;

    /**
     * Private: create is the only way in.
     */
    private AdInitError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdInitError create(String message) {
        // The code is always 0 here; only the message carries the reason.
        return new AdInitError(0, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdInitError{code=" + code + ", message=" + message + "}";
    }
}
