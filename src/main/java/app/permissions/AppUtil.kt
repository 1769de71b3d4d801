/*
 * Turns drawables into bitmaps, reads the app's label and icon, filters rapid clicks, and fills a
 * Lottie animation with the app's identity. applyLottieAppIcon combines the rest: it sets a
 * default-font delegate and a text delegate that swaps placeholder layers for the app name. It
 * then renders the icon via getAppIconResId and drawableToBitmap and sets it as the "app_icon"
 * image once the composition loads.
 */
package app.permissions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.TextDelegate

object AppUtil {

    /**
     * Time of the last accepted click; the initial 0 makes the first click never rapid.
     */
    private var LAST_CLICK_TIME = 0L

    /**
     * 将Drawable转成Bitmap
     */
    fun drawableToBitmap(drawable: Drawable?, width: Int, height: Int): Bitmap? {
        return drawable?.mutate()?.run {
            setBounds(0, 0, width, height)
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .also { bitmap -> draw(Canvas(bitmap)) }
        }
    }

    /**
     * Get appName.
     */
    fun getAppName(context: Context?): String {
        if (context == null) {
            return ""
        }
        // Falls back to the package name when the label can't be read, for example when labelRes
        // is 0 and getString throws.
        return "${
            runCatching { context.getString(context.applicationInfo.labelRes) }
                .getOrNull() ?: context.packageName
        }"
    }


    /**
     * 是否是快速点击
     */
    fun isRapidClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        val duration = curClickTime - LAST_CLICK_TIME
        // Example: an accepted click at 1000 ms and the next at 1200 gives 200, which is rapid and
        // leaves the timestamp unchanged, so a click at 1400 gives 400 and is accepted.
        if (duration in 1..299) {
            return true
        }
        LAST_CLICK_TIME = curClickTime
        return false
    }


    /**
     * Apply app icon and app name for lottie icon.
     */
    fun applyLottieAppIcon(
        context: Context,
        lottieView: LottieAnimationView,
        width: Int,
        height: Int
    ): Bitmap? {
        lottieView.setFontAssetDelegate(DefaultFontDelegate())
        lottieView.setTextDelegate(AppNameTextDelegate(lottieView, getAppName(context)))
        // An icon id of 0 means no icon, so nothing is drawn and null is returned; the font and
        // text delegates are set either way.
        return getAppIconResId(context).takeIf { it != 0 }?.let { appIcon ->
            drawableToBitmap(AppCompatResources.getDrawable(context, appIcon), width, height)?.also { bitmap ->
                lottieView.addLottieOnCompositionLoadedListener {
                    lottieView.updateBitmap(
                        "app_icon",
                        bitmap
                    )
                }
            }
        }
    }

    /**
     * Get app icon resId
     */
    fun getAppIconResId(context: Context?) =
        runCatching { context?.applicationInfo?.icon }.getOrNull() ?: 0


    private class DefaultFontDelegate : FontAssetDelegate() {
        override fun fetchFont(fontFamily: String?): Typeface {
            return Typeface.DEFAULT;
        }
    }

    private class AppNameTextDelegate(view: LottieAnimationView, private val appName: String) :
        TextDelegate(view) {
        /**
         * A placeholder is replaced only when both the layer name and the text equal it.
         */
        override fun getText(layerName: String?, input: String?): String {
            return when {
                ("[appname]" == layerName && "[appname]" == input) -> {
                    appName
                }
                ("[Managemanually]" == layerName && "[Managemanually]" == input) -> {
                    "Manage Manually"
                }
                else -> super.getText(layerName, input)
            }
        }
    }
}
