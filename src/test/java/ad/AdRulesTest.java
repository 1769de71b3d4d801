package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import ad.cache.StrategyHolder;
import ad.cloudsmith.AdDispatcher;
import ad.cloudsmith.InstanceRequestLimit;
import ad.config.AdConfigManager;
import ad.config.AdStrategyConfig;
import ad.listener.AdCallback;
import ad.loader.AdLoader;
import adapter.mbridge.MintegralInit;
import ads.admob.AdmobPlacement;
import ads.sdk.AdConfigProvider;
import ads.sdk.AdManager;
import com.garvotia.android.multi.ad.data.AdDataInfo;
import com.garvotia.android.multi.ad.data.AdRequestData;
import com.google.gson.Gson;
import core.SdkContext;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import norrerio.AdHelper;
import request.AdRequestConfig;
import storage.FrequencyTimeUtil;

/** The rules the ad SDK rests on: the config's sources, waterfall and mixed loads, bidding (the limits: norrerio.AdLimitsTest). */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private static final Gson GSON = new Gson();
    private Application app;

    @Before
    public void sdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test needs the SDK's application and the config manager's store set before
        // anything loads.
        SdkContext.getInstance().setApplication(app);
        AdConfigManager.getInstance().setStore(new AdHelper.AdUserProvider("u1"));
    }

    @After
    public void noServer() {
        // primaryConfig is static and outlives the test; clearing it keeps a later test from
        // reaching a server that has been shut down.
        AdConfigProvider.getInstance().primaryConfig = null;
    }

    @Test
    public void configComesFromTheCacheElseTheAssetThenTheServerWhichMayThrottle() throws Exception {
        // The path is relative, so the test must run with the module as its working directory.
        String asset = new String(Files.readAllBytes(Paths.get("src/main/assets/strategy_10682")), StandardCharsets.UTF_8);
        AdConfigManager configs = freshConfigManager();
        configs.loadLocalConfig(app, null, null);
        assertEquals(10682, configs.getConfig().getStrategyId());
        // Stored as if it were a server answer: the id becomes 555 and the adns key is renamed, so
        // that answer has no adn list.
        FrequencyTimeUtil.setConfigJson(app, asset.replace("10682", "555").replace("\"adns\"", "\"no_adns\""));
        configs = freshConfigManager();
        configs.loadLocalConfig(app, null, null);
        assertEquals(555, configs.getConfig().getStrategyId()); // the last server answer beats the asset, one without its adn list too

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(asset.replace("10682", "777")));
        // The second answer is the error reply that the second load below meets.
        server.enqueue(new MockResponse().setBody("{\"code\":10004,\"success\":false}"));
        server.start();
        useServer(server);
        load(configs);
        // The first load asks the server even though a stored config exists.
        assertEquals("/v4/init", server.takeRequest().getPath());
        assertEquals(777, configs.getConfig().getStrategyId());
        assertTrue(FrequencyTimeUtil.getConfigJson(app).contains("777"));
        long now = ShadowSystem.currentTimeMillis();
        load(configs); // "too often": the config stays, the next request is due in 1 to 1.5 minutes
        assertEquals(777, configs.getConfig().getStrategyId());
        // The stored request time is placed so that the 3-hour wait ends soon. For example, a
        // stored time of now − 3 h + 75 s gives a due of 75 000 ms, inside the window.
        long due = FrequencyTimeUtil.getConfigRequestTime(app) + 3 * 3600_000L - now;
        assertTrue(due + " ms", due >= 60_000 && due <= 90_000);
        server.shutdown();
    }

    @Test
    public void aWaterfallTriesOneAtATimeWhileAMixedLoadRunsEachPlatformAtOnce() throws Exception {
        // Cleared so that no manager from an earlier test is reused.
        AdManager.instance = null;
        new AdManager.Builder().addPlacement(new AdmobPlacement()).addPlacement(new MintegralInit("118690", "mtgkey"));
        // in config order: AdMob 3.00 (its unit is empty: the load fails), Mintegral 2.50, AdMob 2.00
        String instances = "[{'id':%d,'adn_id':4,'instance_key':'','ad_type':2,'ecpm':3},{'id':%d,'adn_id':14,'instance_key':'m','ad_type':2,'ecpm':2.5},"
                + "{'id':%d,'adn_id':4,'instance_key':'a','ad_type':2,'ecpm':2,'request_frequency_interval':{'interval':600,'limit':9}}]";
        // Single quotes work because Gson parses leniently. Both placements share the same three
        // instances under different ids (11–13 and 14–16), so the returned ids show which
        // placement loaded.
        useConfig("{'adns':[{'adn_id':4},{'adn_id':14}],'placements':[{'placement_id':'wf','ad_type':2,'strategy_mode':1,'concurrency_limit':1,"
                + "'groups':[{'group_id':1,'instances':" + String.format(instances, 11, 12, 13) + "}]},{'placement_id':'mix','ad_type':2,"
                + "'strategy_mode':2,'groups':[{'group_id':2,'instances':" + String.format(instances, 14, 15, 16) + "}]}]}");
        assertEquals(List.of(12L), loadInterstitial("wf")); // 11 failed, 12 filled: the waterfall stops there
        // Asking 13 would have recorded a load time under its interval limit; an empty record
        // means the waterfall stopped before it.
        assertTrue(TextUtils.isEmpty(InstanceRequestLimit.getLoadCountTimeInfo(app, 13))); // never asked
        List<Long> mixed = loadInterstitial("mix"); // AdMob's list and Mintegral's load side by side
        // Only the last handed ad is checked, because a later, better fill is handed over again.
        assertEquals(15L, (long) mixed.get(mixed.size() - 1)); // the best that filled is handed out
    }

    @Test
    public void bidsJoinTheListByPriceAndAdsWithoutABidAreDropped() throws Exception {
        AdManager.instance = null;
        new AdManager.Builder().addPlacement(new AdmobPlacement()).addPlacement(new MintegralInit("118690", "mtgkey"));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(("{'success':true,'data':{'success':1,'results':[{'instance_id':21,"
                + "'data':{'cur':'USD','bid':{'price':3.0,'payload':'token'}}}]}}").replace('\'', '"')));
        server.start();
        useServer(server);
        List<AdDataInfo> list = new ArrayList<>(List.of(
                ad("{'id':20,'adn_id':4,'instance_key':'w','ad_type':2,'ecpm':1.5}"),
                ad("{'id':21,'adn_id':4,'instance_key':'s2s','ad_type':2,'bid_type':1}"),
                ad("{'id':22,'adn_id':4,'instance_key':'s2s_none','ad_type':2,'bid_type':1}"),
                ad("{'id':23,'adn_id':14,'instance_key':'c2s','ad_type':2,'bid_type':2}"),
                ad("{'id':24,'adn_id':14,'instance_key':'','ad_type':2,'bid_type':2}")));
        List<List<AdDataInfo>> result = new ArrayList<>();
        // The result arrives asynchronously, so the list is polled below.
        AdDispatcher.bidList("p", list, result::add);
        waitFor(() -> !result.isEmpty());
        // S2S 3.00 first, the waterfall ad at 1.50, Mintegral's C2S bid of 1.00; no bid for 22, a failed bid for 24
        assertEquals(List.of(21L, 20L, 23L), result.get(0).stream().map(AdDataInfo::getInstanceId).collect(Collectors.toList()));
        assertEquals("/v4/bid", server.takeRequest().getPath());
        // The S2S ad's weighted eCPM is its bid price.
        assertEquals(3.0, result.get(0).get(0).getWeightEcpm(), 0);
        server.shutdown();
    }

    @Test
    public void aPoolsWaterfallEndsWhenOnlyPlatformsItHoldsRemain() throws Exception {
        AdManager.instance = null;
        // Only AdMob is registered, so both pool instances are on one platform.
        new AdManager.Builder().addPlacement(new AdmobPlacement());
        useConfig("{'adns':[{'adn_id':4}],'placements':[{'placement_id':'pool','placement_type':1,'ad_type':2,'strategy_mode':1,'inventory_limit':2,"
                + "'concurrency_limit':1,'groups':[{'group_id':3,'instances':[{'id':31,'adn_id':4,'instance_key':'a','ad_type':2,'ecpm':2},"
                + "{'id':32,'adn_id':4,'instance_key':'b','ad_type':2,'ecpm':1}]}]}]}");
        List<Long> loaded = new ArrayList<>();
        AdConfigManager.getInstance().setInterstitialPoolCallback(new AdCallback() {
            @Override
            public void onCacheLoaded(int adType, String placement, AdDataInfo adInfo, AdLoader loader) {
                loaded.add(adInfo.getInstanceId());
            }
        });
        // updateStrategy must run before getStrategy; releaseStrategy at the end keeps the
        // strategy out of later tests.
        StrategyHolder.updateStrategy("pool");
        StrategyHolder.getStrategy().start(); // the preload's start of the interstitial pool
        waitFor(() -> !loaded.isEmpty()); // 31 filled; 32 is AdMob's too, which the pool holds: the load ends with 31
        assertEquals(List.of(31L), loaded);
        StrategyHolder.releaseStrategy();
    }

    /** The instance ids the placement's load hands to the listener (a later better one comes again). */
    private List<Long> loadInterstitial(String placementId) {
        List<Long> loaded = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        AdManager.getInstance().interstitialManager.loadAd(placementId, new AdCallback() {
            @Override
            public void onCacheLoaded(int adType, String placement, AdDataInfo adInfo, AdLoader loader) {
                loaded.add(adInfo.getInstanceId());
            }

            @Override
            public void onCacheFailed(int adType, String placement) {
                failed.add(placement);
            }
        });
        waitFor(() -> !loaded.isEmpty() || !failed.isEmpty());
        // 50 idle turns of at least 20 ms (about a second) after the first answer let a later,
        // better fill still arrive.
        idle(50);
        // Asserts null on the list, not on a boolean, so a failure prints the failed placements.
        assertNull(failed.isEmpty() ? null : failed);
        return loaded;
    }

    private static AdDataInfo ad(String json) {
        return GSON.fromJson(json, AdDataInfo.class);
    }

    private static void useConfig(String json) throws Exception {
        set(AdConfigManager.getInstance(), "config", new AdStrategyConfig(GSON.fromJson(json, AdRequestData.class), false));
    }

    private static AdConfigManager freshConfigManager() throws Exception {
        // Clears the static singleton, so getInstance builds a manager with no loaded config.
        Field instance = AdConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdConfigManager.getInstance().setAssetName("strategy_10682");
        return AdConfigManager.getInstance();
    }

    private static void useServer(MockWebServer server) {
        AdRequestConfig config = new AdRequestConfig();
        // The root URL's trailing slash is removed, so request paths such as /v4/init join onto it
        // without a doubled slash.
        config.setAppName(server.url("").toString().replaceAll("/$", ""));
        config.setAppId("20023");
        config.setAppKey("adkey");
        config.setChannel("googleplay");
        config.setSecret("secret");
        AdConfigProvider.getInstance().primaryConfig = config;
    }

    private static void load(AdConfigManager configs) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        configs.startLoading(done::countDown);
        // A 10-second bound fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void idle(int turns) {
        for (int i = 0; i < turns; i++) {
            // Callbacks posted to the main looper run only when the test idles it; the sleep gives
            // background threads time to advance.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // 500 turns of at least 20 ms each: roughly ten seconds at most.
        for (int turn = 0; turn < 500 && !condition.getAsBoolean(); turn++) idle(1);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
