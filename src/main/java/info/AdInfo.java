package info;

/** An ad's revenue: eCPM with its currency and precision, the mediation network and the ad type. */
public class AdInfo {

    private final double ecpm;
    private final String currency;
    private final int precision;
    private final String mediationName;
    private final int adType;
    /**
     * Not final and not set by the constructor, so it stays 0 until setControllerDataAdType.
     * adType is fixed.
     */
    private int controllerDataAdType;

    public AdInfo(double ecpm, String currency, int precision, String mediationName, int adType) {
        this.ecpm = ecpm;
        this.currency = currency;
        this.precision = precision;
        this.mediationName = mediationName;
        this.adType = adType;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPrecision() {
        return precision;
    }

    public String getMediationName() {
        return mediationName;
    }

    public int getAdType() {
        return adType;
    }

    public int getControllerDataAdType() {
        return controllerDataAdType;
    }

    public void setControllerDataAdType(int controllerDataAdType) {
        this.controllerDataAdType = controllerDataAdType;
    }

    @Override
    public String toString() {
        return "AdInfo{ecpm=" + ecpm + ", currency=" + currency + ", precision=" + precision
                + ", mediation=" + mediationName + ", adType=" + adType + ", controllerDataAdType=" + controllerDataAdType + "}";
    }
}
