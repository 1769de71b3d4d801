package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.Utils

/** Images named by path: an asset of the Flutter bundle ("flutter_assets/...") or a file. */
object ImageDecoder {
    private const val ASSET_PREFIX = "flutter_assets/"

    fun getBitmap(path: String): Bitmap? =
        if (path.startsWith(ASSET_PREFIX)) Utils.getApp().assets.open(path).use { BitmapFactory.decodeStream(it) }
        else BitmapFactory.decodeFile(path)

    object ImageUrls {
        /** The path as an address Glide loads. */
        fun String.toUrl(): String = if (startsWith(ASSET_PREFIX)) "file:///android_asset/$this" else this
    }
}
