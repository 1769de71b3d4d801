// Stand-in for the Smaato SDK's RewardedInterstitialAdActivity (a type only: the project names the class).
package com.smaato.sdk.rewarded.widget;

import android.app.Activity;

public class RewardedInterstitialAdActivity extends Activity {
}
