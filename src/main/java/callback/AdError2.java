package callback;

import androidx.annotation.NonNull;

/** Why a platform failed to initialise (also known as init.AdInitError). */
public class AdError2 {

    private final int code;
    private final String message;

    private AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdError2 create(String message) {
        return new AdError2(0, message);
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
        return "AdError2{code=" + code + ", message=" + message + "}";
    }
}
