/*
 * Registers Mintegral as ad platform 14. initSdk reads the user's consent and the app context on
 * the calling thread. It then initialises the SDK with the stored app id and key inside an
 * AdTaskRunner task, and reports success or failure to the listener from that task.
 */
package adapter.mbridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Map;

import ad.AdPlatform;
import callback.AdInitError;
import callback.AdInitListener;
import core.SdkContext;
import ad.loader.PlatformAdapter;
import ads.sdk.AdTaskRunner;
import ads.sdk.ConsentState;

public class MintegralInit extends AdPlatform {
    public String appId;
    public String appKey;

    public MintegralInit(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void initSdk(@NonNull final AdInitListener listener) {
        // Consent is read once, before the task is queued, so a change made afterwards does not
        // reach this initialisation.
        final boolean consent = ConsentState.getInstance().isConsentGiven();
        final Context context = SdkContext.getInstance().getContext();
        AdTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                    Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
                    // Both consent settings are applied before init, so the SDK starts with them.
                    // The value is 1 when consent is given and 0 otherwise.
                    sdk.setConsentStatus(context, consent ? 1 : 0);
                    sdk.setUserPrivateInfoType(context, "authority_all_info", consent ? 1 : 0);
                    sdk.init(map, context);
                    listener.onSuccess(getPlatformId());
                } catch (Exception exception) {
                    // Only Exceptions are caught. The message is prefixed with the platform id,
                    // giving "14 init fail:" followed by the exception text.
                    listener.onFailure(getPlatformId(), AdInitError.create(getPlatformId() + " init fail:" + exception.getMessage()));
                }
            }
        });
    }

    @Override
    public int getPlatformId() {
        return 14;
    }

    @Override
    public Class<? extends PlatformAdapter> getAdClass() {
        return MBAdNetworkAdapter.class;
    }
}
