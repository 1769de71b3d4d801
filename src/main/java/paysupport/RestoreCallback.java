package paysupport;

import paydata.RestoreList;

/**
 * 连接 Google Play 后自动恢复未确认订单的回调
 */
public interface RestoreCallback {
    void onReady();

    void onRestoreData(RestoreList restoreList);
}
