package app.push

import androidx.annotation.StringRes

/**
 * 推送数据
 * @param contentIds 推送正文文字列表
 * @param textRes 内容文字
 * @param titleRes Title文字
 * @param btnTextRes 按钮文字
 * @param imgPath 图片
 * @param notificationIconPath 通知图标
 */
class PushContent(
    val contentIds: List<Int>,
    @StringRes val textRes: Int,
    @StringRes val titleRes: Int,
    @StringRes val btnTextRes: Int,
    val imgPath: String,
    val notificationIconPath: String
)
