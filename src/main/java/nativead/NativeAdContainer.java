/*
 * Layout root that finds the native ad's child views by id. The title, description and
 * call-to-action setters write text only when the view they find is a TextView. Each getter calls
 * findViewById on every call and returns null if the inflated layout has no view with that id.
 */
package nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.admediation.R;

/**
 * The view a native ad is rendered into (the root of the native_ad_layout_type* layouts): the adapters fill its
 * title, description, call to action, media, icon and "Ad" flag views.
 */
public class NativeAdContainer extends RelativeLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(getTitleView(), title);
    }

    public void setDesc(String desc) {
        setText(getDescView(), desc);
    }

    public void setcallToActionViewText(String text) {
        setText(getCallToActionView(), text);
    }

    public View getTitleView() {
        return findViewById(R.id.native_ad_title);
    }

    public View getDescView() {
        return findViewById(R.id.native_ad_desc);
    }

    public View getCallToActionView() {
        return findViewById(R.id.native_ad_call_to_action);
    }

    /**
     * The return type is RelativeLayout, so the view with this id must be a RelativeLayout, or the
     * implicit cast throws ClassCastException.
     */
    public RelativeLayout getMediaView() {
        return findViewById(R.id.native_ad_media);
    }

    public RelativeLayout getAdIconView() {
        return findViewById(R.id.native_ad_icon);
    }

    public TextView getAdFlagView() {
        return findViewById(R.id.native_ad_flag);
    }

    /**
     * Does nothing when the view is null or is not a TextView.
     */
    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
