package ad.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garvotia.android.multi.ad.data.AdDataInfo;

public abstract class PlatformSdk {


    /**
     * 初始化平台SDK
     * */
    public abstract void initialize(Context app);

    /**
     * 加载广告，结果通过回调返回
     * */
    public abstract void loadAd(Context applicationContext, String appId, AdDataInfo info, BidCallback callback);


    /**
     * 平台SDK的版本号
     * */
    public abstract String getVersion(@NonNull Context context);

}
