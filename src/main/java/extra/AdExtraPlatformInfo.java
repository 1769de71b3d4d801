package extra;

/** The synthetic id a pool gives each AdMob instance (platform 4) so that they count as separate platforms. */
public class AdExtraPlatformInfo {

    /**
     * 0 until set.
     */
    private int extraPlatformId;

    public int getExtraPlatformId() {
        return extraPlatformId;
    }

    public void setExtraPlatformId(int extraPlatformId) {
        this.extraPlatformId = extraPlatformId;
    }
}
