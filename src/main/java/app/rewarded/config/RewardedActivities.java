/*
 * Fixed sets naming rewarded-ad activity classes: one set built by Sets.toImmutableSetOf holding
 * only the rewarded interstitial activity, and one empty set of names.
 */
package app.rewarded.config;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.collections.Sets;
import com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity;

import java.util.Collections;
import java.util.Set;

public final class RewardedActivities {

    @NonNull
    public static final Set<Class<? extends Activity>> rewardedActivities =
            Sets.toImmutableSetOf(
                    RewardedInterstitialAdActivity.class

            );

    @NonNull
    public static final Set<String> emptyNames = Collections.emptySet();
}
