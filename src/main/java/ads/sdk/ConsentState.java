/*
 * Lazily created shared holder of the privacy consent flag that AdConfigProvider.hasConsent reads;
 * it stays false until setConsentGiven(true) is called.
 */
package ads.sdk;

import util.DeviceUtils;

/**
 * 隐私状态
 */
public class ConsentState extends BaseInitializer {
    public boolean consentGiven = false;
    public static ConsentState instance;

    public static ConsentState getInstance() {
        if (instance == null) {
            synchronized (ConsentState.class) {
                if (instance == null) {
                    instance = new ConsentState();
                }
            }
        }
        return instance;
    }

    /**
     * Reports the global DeviceUtils.debug flag, not state held by this object.
     */
    public boolean isDebugMode() {
        return DeviceUtils.debug;
    }

    public boolean isConsentGiven() {
        return consentGiven;
    }

    public void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }
}
