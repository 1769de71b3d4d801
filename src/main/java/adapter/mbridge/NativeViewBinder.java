/*
 * Fills a NativeAdContainer from the first campaign of a loaded native ad and registers views with
 * the holder. fillView sets the title, description and call-to-action text. It puts either the SDK
 * media view or a Glide-loaded image into the media slot, loads the icon, adds an AdChoices badge
 * sized by the campaign and registers the container. Any throwable during filling is printed and
 * turns into a false result.
 */
package adapter.mbridge;

import ad.NativeAdBase;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.widget.MBAdChoice;

import logging.AdLogger;
import nativead.NativeAdBinderBase;
import nativead.NativeAdContainer;

import java.util.List;

public class NativeViewBinder extends NativeAdBinderBase<MintegralNativeHolder> {
    public static final String TAG = "m";
    /**
     * Provided by the adapter after load. Only index 0 is displayed; the other entries are only
     * logged.
     */
    public final List<Campaign> campaigns;


    public NativeViewBinder(MintegralNativeHolder nativeHandle, NativeAdBase nativeAdBase, List<Campaign> campaigns) {
        ad = nativeHandle;
        this.campaigns = campaigns;
    }

    public boolean fillView(NativeAdContainer nativeAdView) {
        MintegralNativeHolder holder = ad;
        // Returns false before touching the container when no holder is set.
        if (holder == null) {
            return false;
        }

        for (Campaign c : campaigns) {
            AdLogger.debug(TAG, "showNativeAdView: " + c.getAppName());
        }
        try {
            //Show the middle view of the ad
            Campaign campaign = campaigns.get(0);
            nativeAdView.setTitle(campaign.getAppName());
            nativeAdView.setDesc(campaign.getAppDesc());
            nativeAdView.setcallToActionViewText(campaign.getAdCall());
            RelativeLayout mediaView = nativeAdView.getMediaView();
            LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mlp.addRule(RelativeLayout.END_OF);
            // With no image URL, the SDK's own media view renders the campaign; otherwise a plain
            // ImageView shows the image.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                MBMediaView mbMediaView = new MBMediaView(nativeAdView.getContext());
                mediaView.addView(mbMediaView, mlp);
                mbMediaView.setNativeAd(campaign);
            } else {
                ImageView imageView = new ImageView(nativeAdView.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mediaView.addView(imageView, mlp);
                Glide.with(imageView)
                        .load(campaign.getImageUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The image view is registered for the campaign only once Glide
                                // has delivered the image. Returning false in both callbacks lets
                                // Glide go on to set the drawable or the error itself.
                                holder.registerView(imageView, campaign);
                                return false;
                            }
                        }).into(imageView);
            }

            //Show the native ad icon
            RelativeLayout adIconView = nativeAdView.getAdIconView();
            // The icon step is skipped when the container has no icon slot or the campaign has no
            // icon URL.
            if (adIconView != null) {
                if (!TextUtils.isEmpty(campaign.getIconUrl())) {
                    adIconView.removeAllViews(); // remove old views before adding the new one
                    ImageView imageView = new ImageView(nativeAdView.getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    adIconView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    Glide.with(imageView)
                            .load(campaign.getIconUrl())
                            .into(imageView);
                }
            }

            AdLogger.debug(TAG, "campaign.getAdchoiceSizeWidth(): " + campaign.getAdchoiceSizeWidth()
                    + " | campaign.getAdchoiceSizeHeight() : " + campaign.getAdchoiceSizeHeight());

            //Show the AdChoices badge
            MBAdChoice mbAdChoice = new MBAdChoice(nativeAdView.getContext());
            // The badge size comes from the campaign's own width and height. The badge is pinned
            // to the top with 15-pixel side margins.
            LayoutParams adChoiceLp = new LayoutParams(campaign.getAdchoiceSizeWidth(), campaign.getAdchoiceSizeHeight());
            adChoiceLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adChoiceLp.setMargins(15, 0, 15, 0);
            nativeAdView.addView(mbAdChoice, adChoiceLp);
            mbAdChoice.setCampaign(campaign);

            // The whole container is registered last, after all child views exist, and only
            // reaching this step makes the method return true.
            holder.registerView(nativeAdView, campaign);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
