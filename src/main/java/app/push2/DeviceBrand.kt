/*
 * Cleans up the device brand string and checks whether it names Xiaomi or Redmi.
 */
package app.push2

import android.os.Build
import java.util.Locale

/**
 * 获取当前设备品牌
 */
fun getBrand(): String {
    // A null brand becomes an empty string, which matches neither name.
    return Build.BRAND?.trim()?.let { Regex("\\s*").replace(it, "") } ?: ""
}

/**
 * 判断是否是小米或红米设备
 */
fun isXiaomiOrRedmi(): Boolean {
    val brand = getBrand().trim().lowercase(Locale.getDefault())
    return brand.contains("xiaomi") || brand.contains("redmi")
}
