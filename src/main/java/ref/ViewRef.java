package ref;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A {@link WeakReference} to a View.
 */
public class ViewRef extends WeakReference<View> {

    /**
     * The view is held weakly, so get() returns null after it is collected; check before use.
     */
    public ViewRef(View view) {
        super(view);
    }

}
