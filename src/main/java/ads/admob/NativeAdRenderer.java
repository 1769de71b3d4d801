/*
 * Binds one AdMob NativeAd into a NativeAdContainer supplied by the SDK. It copies the ad's
 * headline, body and call-to-action text into the container, wraps a new NativeAdView around the
 * container's own title, body, button, media, icon and 'Ad' flag views, gives the ad to that view,
 * and moves the container's first child inside it. bindAd returns true once all of that is done,
 * and false when there is no ad or any step throws.
 */
package ads.admob;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nativead.NativeAdBinderBase;
import nativead.NativeAdContainer;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdRenderer extends NativeAdBinderBase<NativeAd> {

    public NativeAdRenderer(NativeAd nativeAd) {
        // The ad is held in the inherited ad field; it may be null, which bindAd reports as false.
        this.ad = nativeAd;
    }

    public boolean bindAd(NativeAdContainer rootView) {
        NativeAd nativeAd = this.ad;
        if (nativeAd == null) {
            return false;
        } else {
            // Declared outside the try so that the flag created below can be added to rootView
            // after the ad view is in place.
            TextView generatedFlagView = null;
            try {
                String mTitle = nativeAd.getHeadline();
                String mDesc = nativeAd.getBody();
                String mCallToAction = nativeAd.getCallToAction();

                // The text goes into the container through its own setters; a null headline, body
                // or call to action is passed on unchanged.
                rootView.setTitle(mTitle);
                rootView.setDesc(mDesc);
                rootView.setcallToActionViewText(mCallToAction);

                Context mContext = rootView.getContext();
                NativeAdView adView = new NativeAdView(mContext);

                View mTitleView = rootView.getTitleView();
                // Each asset view is registered only if the container provides it; missing ones
                // are skipped.
                if (mTitleView != null) {
                    adView.setHeadlineView(mTitleView);
                }

                View mDescView = rootView.getDescView();
                if (mDescView != null) {
                    adView.setBodyView(mDescView);
                }

                View mCallToActionView = rootView.getCallToActionView();
                if (mCallToActionView != null) {
                    adView.setCallToActionView(mCallToActionView);
                }

                RelativeLayout mediaViewGroup = rootView.getMediaView();
                if (mediaViewGroup != null) {
                    // The slot is emptied first so repeated binds leave a single MediaView, which
                    // then fills the width and is centred.
                    mediaViewGroup.removeAllViews();
                    MediaView mediaView = new MediaView(mContext);
                    mediaViewGroup.addView(mediaView);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mediaView.setLayoutParams(layoutParams);

                    adView.setMediaView(mediaView);
                }

                RelativeLayout iconViewGroup = rootView.getAdIconView();
                if (iconViewGroup != null) {
                    iconViewGroup.removeAllViews();
                    ImageView iconView = new ImageView(mContext);
                    iconViewGroup.addView(iconView);

                    // addView has already given the ImageView default layout params from the
                    // RelativeLayout, which is why this read is not null; the icon then fills its
                    // slot.
                    ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    NativeAd.Image icon = nativeAd.getIcon();
                    // Without an icon or a drawable the ImageView stays empty but is still
                    // registered.
                    if (icon != null && icon.getDrawable() != null) {
                        iconView.setImageDrawable(icon.getDrawable());
                    }

                    adView.setIconView(iconView);
                }

                TextView adFlagAdView = rootView.getAdFlagView();
                // admob native ad 'Ad' words flag
                if (adFlagAdView == null) {
                    // Made only when the container has no flag view: a 50 by 35 pixel "Ad" label
                    // at the top with 15 pixel side margins, also registered as the advertiser
                    // view.
                    generatedFlagView = new TextView(mContext);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(50, 35);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.setMargins(15, 0, 15, 0);
                    generatedFlagView.setLayoutParams(layoutParams);
                    generatedFlagView.setBackgroundColor(Color.argb(255, 234, 234, 234));
                    generatedFlagView.setGravity(Gravity.CENTER);
                    generatedFlagView.setText("Ad");
                    generatedFlagView.setTextSize(10);
                    generatedFlagView.setTextColor(Color.argb(255, 45, 174, 201));
                    adView.setAdvertiserView(generatedFlagView);
                } else {
                    adView.setAdvertiserView(adFlagAdView);
                }

                // The ad is set only after all asset views are registered on the view.
                adView.setNativeAd(nativeAd);
                View adChoicesView = adView.getAdChoicesView();
                if (adChoicesView != null) {
                    // Keeps the AdChoices view above its siblings when the view provides one.
                    adChoicesView.bringToFront();
                }

                // The container's first child moves inside the NativeAdView, which takes its place
                // at full width; if the container has no child, the NativeAdView is never attached
                // but true is still returned.
                if (rootView.getChildCount() > 0) {
                    View adInnerView = rootView.getChildAt(0);
                    rootView.removeView(adInnerView);

                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    adView.addView(adInnerView);

                    rootView.addView(adView);
                }

                // show the generated 'Ad' flag on top of the container
                if (generatedFlagView != null) {
                    rootView.addView(generatedFlagView);
                    generatedFlagView.bringToFront();
                }
                return true;
            } catch (Throwable t) {
                // Any failure, including one from the container's setters, is printed and gives
                // false; views already changed are left as they are.
                t.printStackTrace();
            }

            return false;
        }
    }
}
