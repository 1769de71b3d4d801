package norrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import ad.cache.AdStrategy;
import ad.cache.AdStrategyManager;
import ad.cache.AppOpenStrategyHolder;
import ad.cache.PlacementStrategyManager;
import ad.cache.RewardedCacheBean;
import ad.cache.RewardedCachePoolHolder;
import ad.cache.RewardedInterstitialCachePoolHolder;
import ad.cache.StrategyHolder;
import ad.cache.StrategyManager;
import ad.config.AdConfigManager;
import ads.sdk.AdManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import kjv.bible.daily.MainActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The ad SDK as the Dart side drives it on channel "norrerio" after MainActivity registers the plugin.
 * Each test is an app start (a fresh SDK hub, initAdSdk); a MockWebServer plays the config and event servers.
 * The config stays in memory between tests, so the tests run in the order of their numbers (names are ordered).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdChannelTest {
    /**
     * One server for the whole class; every test's init points at it.
     */
    private static MockWebServer server;
    /**
     * The bodies of every request except the config request; server threads add them, hence the
     * synchronized list.
     */
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /**
     * Incremented on a server thread and read on the test thread.
     */
    private static volatile int configRequests;
    /**
     * Per test: everything the plugin sent to Dart in this app start.
     */
    private final List<String> dart = Collections.synchronizedList(new ArrayList<>());
    private MainActivity activity;
    private LinearLayout column;

    @BeforeClass
    public static void startServers() throws Exception {
        // the server's config differs from the asset by its strategy id
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/strategy_10682")), StandardCharsets.UTF_8)
                .replace("\"strategy_id\":10682", "\"strategy_id\":777");
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The config request; every other path counts as an event report.
                if (request.getPath().equals("/v4/init")) {
                    configRequests++;
                    return new MockResponse().setBody(config);
                }
                reports.add(request.getBody().readUtf8());
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.shutdown();
        DartExecutor.setDartSide(null);
    }

    @Before
    public void appStart() {
        // AdManager.getInstance() builds a new hub once the static is null.
        AdManager.instance = null; // a new process: the SDK hub starts empty
        // Records method calls and onAdEvent messages; every call to Dart is answered with null.
        DartExecutor.setDartSide((channel, message, reply) -> {
            if (message instanceof MethodCall) dart.add(((MethodCall) message).method + " " + ((MethodCall) message).arguments);
            else if (channel.endsWith("AdFlutterApi.onAdEvent")) dart.add(String.valueOf(message));
            reply.reply(null);
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void ad1_initRegistersThePlatformsAndTakesTheServersConfigElseTheAssets() {
        // Init still answers "success" when the server can't be reached, and the strategy then
        // comes from the asset (10682).
        assertEquals("success", init("http://127.0.0.1:1")); // nothing listens there
        waitFor(() -> AdConfigManager.getInstance().isLoadDone());
        assertEquals(10682, AdConfigManager.getInstance().getConfig().getStrategyId());
        for (int platform : new int[]{4, 14, 6, 19, 20}) assertNotNull(AdManager.getInstance().getPlacement(platform));

        AdManager.instance = null;
        ShadowBuild.setModel("Galaxy Ä"); // the request's base header carries the model as it is
        init();
        waitFor(() -> AdConfigManager.getInstance().getConfig().getStrategyId() == 777);
        // Only the second init reached the server. The count is static, so this holds only because
        // ad1 runs first.
        assertEquals(1, configRequests);
    }

    @Test
    public void ad2_preloadFillsEveryPoolAndStopReleasesThem() {
        init();
        call("preloadInterstitial", "placementId", "inter_once", "placeId", "home"); // held: the preload chain's load of it answers
        assertEquals(true, call("startPreload"));
        // the pools of types 2, 3, 7, 5, 4, 6, 1 and 8 (the holders make each pool when the config names its mode)
        Supplier<List<AdStrategy<?>>> pools = () -> List.of(StrategyHolder.getStrategy(), AdStrategyManager.getStrategy(),
                StrategyManager.getInstance(), AppOpenStrategyHolder.getStrategy(), RewardedCachePoolHolder.getPool(),
                RewardedInterstitialCachePoolHolder.getPool(), PlacementStrategyManager.getInstance(1001), PlacementStrategyManager.getInstance(1002));
        waitFor(() -> pools.get().stream().allMatch(pool -> pool.getNextCache() != null)); // waterfall (mode 1) and mixed (2) pools
        assertTrue(dart.stream().anyMatch(e -> e.startsWith("adDidLoad {adType=2, placementId=inter_pool")));

        assertNull(call("stopPreload"));
        waitFor(() -> reported("stop_preload"));
        // The stop_preload report lists the ads that were still available.
        String available = report(r -> is(r, "event", "stop_preload")).get("ad_available_list").toString();
        assertTrue(available, available.contains("\"inter_pool\"") && available.contains("\"native_pool\"")); // the filled pools, both modes
        // stopPreload turns off the preloadEnabled flag.
        assertEquals(false, AdManager.getInstance().preloadEnabled.get());
    }

    @Test
    public void ad3_interstitialLoadsShowsAndReportsItsEvents() {
        init();
        assertNull(call("preloadInterstitial", "placementId", "inter_once", "placeId", "home"));
        awaitEvent("interstitialChangedAvailabilitySuccess {placementId=inter_once, placeId=home}");
        assertTrue(dart.stream().noneMatch(e -> e.startsWith("interstitialDidShow"))); // a load is no show
        assertEquals(true, call("isInterstitialReady", "placementId", "inter_once"));
        assertEquals(true, call("isInterstitialReady"));
        assertEquals(false, call("isInterstitialLoadComplete", "placementId", "inter_once"));
        assertNull(call("onInterstitialShouldShow", "placeId", "home"));
        assertEquals(true, call("showInterstitial", "placementId", "inter_once", "placeId", "home"));
        awaitEvent("interstitialDidClose {placementId=inter_once, placeId=home}");
        // Open, show and close arrive in this order, once each.
        assertEquals(List.of("interstitialDidOpen", "interstitialDidShow", "interstitialDidClose"), events("interstitialDid"));
        waitFor(() -> reported("ad_should_show"));
    }

    @Test
    public void ad4_interOpenLoadsAndShows() {
        init();
        assertNull(call("loadAdForInterOpen", "placementId", "inter_once", "placeId", "open"));
        awaitEvent("interstitialChangedAvailabilitySuccess {placementId=inter_once, placeId=open}");
        assertEquals(true, call("isReadyForInterOpen"));
        assertNull(call("onShouldShowEventForInterOpen", "placementId", "inter_once", "placeId", "open", "controllerDataAdType", 2));
        assertEquals(true, call("showAdForInterOpen1", "placementId", "inter_once", "placeId", "open"));
        awaitEvent("interstitialDidClose {placementId=inter_once, placeId=open}");
        // Only the answer's type is checked, not its value.
        assertEquals(Boolean.class, call("showAdForInterOpen2", "placementId", "inter_once", "placeId", "open", "needPost", true, "isRetry", false).getClass());
    }

    @Test
    public void ad5_appOpenLoadsShowsAndFailsForAnUnknownPlacement() {
        init();
        assertNull(call("loadAppOpenAd", "placementId", "open_once", "placeId", "launch"));
        awaitEvent("splashDidLoad {count=2}");
        assertEquals(true, call("isAppOpenReady", "placementId", "open_once"));
        assertEquals(true, call("isAppOpenReady"));
        assertEquals(false, call("isAppOpenLoadComplete", "placementId", "open_once"));
        assertNull(call("onAppOpenShouldShow", "placeId", "launch"));
        assertEquals(true, call("showAppOpenAd", "placementId", "open_once", "placeId", "launch"));
        awaitEvent("splashDidClose {count=2}");
        assertEquals(List.of("splashDidLoad", "splashDidShow", "splashDidClose"), events("splashDid"));

        // An unknown placement fails asynchronously, reported through splashDidFailToLoad.
        call("loadAppOpenAd", "placementId", "no_such_placement", "placeId", "launch");
        awaitEvent("splashDidFailToLoad {count=2}");
    }

    @Test
    public void ad6_nativeLoadsOverTheBridge() {
        init();
        assertEquals("Android 15", call("getPlatformVersion"));
        assertEquals(false, call("isNativeReady", "placementId", "native_once"));
        assertNull(call("loadAd", "placementId", "native_once", "placeId", "feed"));
        // onAdEvent messages are lists, so their text starts with "[".
        waitFor(() -> dart.stream().anyMatch(e -> e.startsWith("[nativeDidLoad") && e.contains("placementId=native_once")));
        assertEquals(true, call("isNativeReady", "placementId", "native_once"));
        assertEquals(true, call("nativeIsReady"));
        assertEquals(false, call("isNativeLoadComplete", "placementId", "native_once"));
        assertNull(call("onNativeShouldShow", "placeId", "feed"));
    }

    @Test
    public void ad7_platformViewsRenderTheMixedAndNativeAds() {
        init();
        call("startPreload");
        waitFor(() -> StrategyManager.getInstance().getNextCache() != null && AdStrategyManager.getStrategy().getNextCache() != null);
        column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(column);
        ViewGroup mix = view("ad_flutter/mix_banner", "placementId", "mix_once", "placeId", "home", "layoutType", 2, "color", 0xFFFFFFFFL); // opaque white: Dart's codec sends it as a long
        ViewGroup nativeView = view("ad_flutter/native", "placeId", "feed", "layoutType", 1);
        waitFor(() -> mix.getChildCount() > 0 && nativeView.getChildCount() > 0);
        assertTrue(((TextView) nativeView.findViewById(com.example.admediation.R.id.native_ad_title)).getText().toString().startsWith("Ad "));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61)); // the config's ads expire an hour after their load: the mixed pool hands out none
        assertNull(AdStrategyManager.getStrategy().getNextCache());
    }

    @Test
    public void ad8_bannerAndRewardedShowFromTheirPools() {
        init();
        call("startPreload");
        waitFor(() -> RewardedCachePoolHolder.getPool().getNextCache() != null && PlacementStrategyManager.getInstance(1002).getNextCache() != null
                && RewardedInterstitialCachePoolHolder.getPool().getNextCache() != null);
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        // Shows the MREC pool's ad into the slot; the call returns at once and the view arrives
        // later.
        assertNotNull(AdManager.getInstance().bannerManager.showAdByPlacement("mrec_pool", slot, 0, "home", false, null));
        waitFor(() -> slot.getChildCount() > 0);
        assertTrue(((RewardedCacheBean) RewardedCachePoolHolder.getPool().getNextCache()).show(activity, "reward"));
        // is() compares as strings, so the numbers in reports are given as text.
        waitFor(() -> report(r -> is(r, "event", "manager_ad_show") && is(r, "ad_type", "4") && is(r, "ad_show", "1")) != null);
    }

    @Test
    public void ad9_reportsReachTheEventServerAsJson() {
        init();
        call("onInterstitialShouldShow", "placeId", "home");
        call("loadAppOpenAd", "placementId", "open_once", "placeId", "launch");
        awaitEvent("splashDidLoad");
        waitFor(() -> report(r -> is(r, "event", "ad_should_show") && is(r, "ad_position_id", "home")) != null
                && report(r -> is(r, "event", "ad_request_status") && is(r, "ad_placement_id", "open_once")) != null);
        JsonObject status = report(r -> is(r, "event", "ad_request_status") && is(r, "ad_placement_id", "open_once"));
        // 777 is the server's config that ad1 left in memory.
        assertEquals(777, status.get("strategy_id").getAsInt());
        assertEquals(5, status.get("ad_type").getAsInt());
        // The app id is the one passed to initAdSdk.
        assertEquals("20023", status.get("ad_app_id").getAsString());
        assertEquals(2, report(r -> is(r, "event", "ad_should_show") && is(r, "ad_position_id", "home")).get("ad_type").getAsInt());
    }

    private Object init() {
        // Without the trailing slash the config request's path is exactly /v4/init, the one the
        // dispatcher serves.
        return init(server.url("").toString().replaceAll("/$", ""));
    }

    private Object init(String adUrl) {
        return call("initAdSdk", "userId", "u1", "pangleId", "p1", "adUrl", adUrl, "adEventUrl", server.url("/event/ad").toString(),
                "adAppId", "20023", "adAppKey", "adkey", "mintegralAppId", "118690", "mintegralAppKey", "mtgkey");
    }

    /** A Dart call on channel "norrerio"; its answer (the plugin answers every call at once). */
    private Object call(String method, Object... keyValues) {
        List<Object> reply = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().sendFromDart("norrerio", new MethodCall(method, map(keyValues)), reply::add);
        // The plugin answers synchronously, so the reply has arrived by now.
        assertEquals(method + " answered", 1, reply.size());
        // The answer comes as a list whose first element is the result.
        return ((List<?>) reply.get(0)).get(0);
    }

    /** A platform view that Dart creates, shown in the activity's column of views. */
    private ViewGroup view(String type, Object... params) {
        // The view is built through Dart's factory for this type, with view id 1.
        View view = activity.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory(type)
                .create(activity, 1, map(params)).getView();
        column.addView(view);
        return (ViewGroup) view;
    }

    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private List<String> events(String prefix) {
        List<String> names = new ArrayList<>();
        // Iterating a synchronized list needs its lock, since the plugin adds to it from other
        // threads.
        synchronized (dart) {
            // The event name runs up to the first space.
            for (String e : dart) if (e.startsWith(prefix)) names.add(e.substring(0, e.indexOf(' ')));
        }
        return names;
    }

    private void awaitEvent(String prefix) {
        waitFor(() -> dart.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    private static boolean reported(String event) {
        return report(r -> is(r, "event", event)) != null;
    }

    private static boolean is(JsonObject report, String field, String value) {
        // A missing field is no match; values are compared as strings, so numbers match their
        // text.
        return report.has(field) && value.equals(report.get(field).getAsString());
    }

    private static JsonObject report(Predicate<JsonObject> which) {
        synchronized (reports) {
            for (String body : reports) {
                // Every report body must be a JSON object, or parsing throws here.
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                if (which.test(json)) return json;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (network and pools answer from other threads). */
    private void waitFor(BooleanSupplier condition) {
        // Up to 500 turns of 20 ms, about 10 s.
        for (int turn = 0; turn < 500; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message carries what Dart saw, to show how far the flow got.
        throw new AssertionError("timed out; Dart saw " + dart + "; reports " + reports.size());
    }
}
