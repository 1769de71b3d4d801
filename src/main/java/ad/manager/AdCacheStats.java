package ad.manager;

/** A manager's ready one-shot entries for a should-show report: the type's one-time id, the asked id, others; and those loading. */
public class AdCacheStats {

    private final int singleUseSize;
    private final int currentUseSize;
    private final int otherUseSize;
    private final int loadingSize;

    public AdCacheStats(int singleUseSize, int currentUseSize, int otherUseSize, int loadingSize) {
        this.singleUseSize = singleUseSize;
        this.currentUseSize = currentUseSize;
        this.otherUseSize = otherUseSize;
        this.loadingSize = loadingSize;
    }

    public int getSingleUseSize() {
        return singleUseSize;
    }

    public int getCurrentUseSize() {
        return currentUseSize;
    }

    public int getOtherUseSize() {
        return otherUseSize;
    }

    public int getLoadingSize() {
        return loadingSize;
    }
}
