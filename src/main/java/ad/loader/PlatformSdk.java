package ad.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garvotia.android.multi.ad.data.AdDataInfo;

/**
 * getSdk creates subclasses with Class.newInstance, so each one needs an accessible no-argument
 * constructor.
 */
public abstract class PlatformSdk {


    /**
     * 初始化平台SDK
     * */
    public abstract void initialize(Context app);

    /**
     * 执行 C2S 竞价，结果通过回调返回
     * */
    public abstract void executeC2SBid(Context applicationContext, String appId, AdDataInfo info, BidCallback callback);


    /**
     * 平台SDK的 buyerUid（竞价用）
     * */
    public abstract String getBuyerUid(@NonNull Context context);

}
