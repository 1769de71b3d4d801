package callback;

import androidx.annotation.NonNull;

/** The answer of a platform's SDK initialisation. */
public interface AdInitListener {

    void onSuccess(int platformId);

    /**
     * platformId names the failing platform, e.g. 6 from GdtPlacement.
     */
    void onFailure(int platformId, @NonNull AdInitError error);
}
