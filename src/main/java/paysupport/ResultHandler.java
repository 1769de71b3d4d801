package paysupport;

import paydata.RestoreList;

/**
 * 补单结果
 */
public interface ResultHandler {
    /**
     * @param code 1 无 Google 服务，-1 服务端未确认
     */
    void onFailure(int code);

    void onEmpty();

    void onRestoreResult(RestoreList restoreList);
}
