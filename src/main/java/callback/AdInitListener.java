package callback;

import androidx.annotation.NonNull;

/** The answer of a platform's SDK initialisation (also known as init.AdInitListener). */
public interface AdInitListener {

    void onSuccess(int platformId);

    void onFailure(int platformId, @NonNull AdInitError error);
}
