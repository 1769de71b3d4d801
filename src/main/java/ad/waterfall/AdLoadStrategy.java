/*
 * The calls a waterfall loading strategy offers: start, cancel, clear and time out loading, report
 * its state, and return the best loaded ad.
 */
package ad.waterfall;

import com.garvotia.android.multi.ad.data.AdDataInfo;

import ad.loader.AdLoader;

public interface AdLoadStrategy {
    AdLoader getBestBid();

    void startLoadAd();

    boolean isDone();

    boolean isLoading();

    void cancel();

    AdDataInfo getTopAd();

    void clear();

    void onTimeout();
}
