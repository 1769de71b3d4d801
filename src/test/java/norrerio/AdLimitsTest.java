package norrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import ad.cloudsmith.CloudSmith;
import ad.cloudsmith.CloudSmithManager;
import ad.config.AdConfigManager;
import ads.sdk.AdManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import kjv.bible.daily.MainActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad limits as a run from the start meets them: Dart loads and shows interstitials on channel "norrerio", the
 * manager loads through the dispatcher's waterfall (mode 1) or CloudSmith's mixed list (mode 2), and the next load
 * leaves out what a limit holds back. A MockWebServer serves the asset's config with this test's placements and
 * small limits, and takes the reports (ad_request: an instance a load asked; ad_message: a waterfall's list).
 * Placement "<rule><mode>" holds the rule's instance alone, "<rule><mode>b" that instance and a plain one (99<mode>).
 */
@RunWith(RobolectricTestRunner.class)
public class AdLimitsTest {
    /**
     * Started once for the class; every test's app reads its config from this server.
     */
    private static MockWebServer server;
    /**
     * Static and never cleared, so reports from earlier tests stay in it. Each test therefore uses
     * its own placement ids. The dispatcher adds to it from the server's thread.
     */
    private static final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> dart = Collections.synchronizedList(new ArrayList<>());
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The asset path is relative, so the tests must run from the module's root.
        JsonObject config = json(new String(Files.readAllBytes(Paths.get("src/main/assets/strategy_10682")), StandardCharsets.UTF_8));
        // AdMob interstitials: limited from the first load on while a day's shows per load are 0.5 or less
        config.getAsJsonArray("adns").get(0).getAsJsonObject().add("consumption_config", json("{'2':{'scene_impr_rate':0.5,'success_threshold':1}}"));
        // Columns: placement prefix, adn_id, instance key (an empty one fails the load), extra
        // limit JSON. The instance id is 910 + 10·rule + mode, so "shown" in mode 2 is 922 and
        // "fail" in mode 1 is 931.
        String[][] rules = {{"rate", "4", "a", ""}, {"shown", "4", "a", ""}, {"fail", "4", "", ",'request_retry_interval':{'1':600}"},
                {"req", "14", "r", ",'request_frequency_interval':{'interval':600,'limit':1}"},
                {"freq", "14", "s", ",'impression_frequency_interval':{'interval':600,'limit':0,'block_duration':600}"}};
        for (int mode = 1; mode <= 2; mode++) {
            for (int r = 0; r < rules.length; r++) {
                // Ecpm 3 against the plain instance's 1 puts the rule's instance first in the
                // waterfall.
                String ad = ad(910 + 10 * r + mode, rules[r][1], rules[r][2], 3, rules[r][3]);
                placement(config, rules[r][0] + mode, mode, "", ad);
                // "shown" is asked again on its own placement: in mixed mode a plain one beside it would load too, and the
                // shared cache that takes the second ad of a platform keeps that platform's ads at its price from loading
                if (r != 1) placement(config, rules[r][0] + mode + "b", mode, "", ad + "," + ad(990 + mode, "14", "z", 1, ""));
            }
        }
        // CloudSmith at level 2 (962, whose unit is empty: it fails); 2 results move the level
        placement(config, "cs", 1, ",'cloudsmith':{'default_level':2,'request_base_threshold':2,'promote_threshold':0.8,'demote_threshold':0.3}",
                ad(961, "14", "c", 3, "") + "," + ad(962, "14", "", 2, "") + "," + ad(963, "14", "c", 1, ""));
        // CloudSmith on without a group's settings: mixed of two groups; waterfalls whose levels an earlier config saved
        config.getAsJsonArray("placements").add(json("{'placement_id':'csm','ad_type':2,'strategy_mode':2,'concurrency_limit':1,'cloudsmith_enable':1,"
                + "'groups':[{'group_id':1,'instances':[" + ad(971, "14", "c", 2, "") + "]},{'group_id':2,'instances':[" + ad(972, "14", "c", 1, "") + "]}]}"));
        // 973 fails on its empty unit, then its retry interval keeps it off for 600 s.
        placement(config, "csw", 1, ",'cloudsmith':null", ad(973, "14", "", 2, ",'request_retry_interval':{'1':600}") + "," + ad(974, "14", "c", 1, ""));
        placement(config, "csd", 1, ",'cloudsmith':null", ad(975, "14", "c", 1, "") + "," + ad(976, "14", "", 2, ""));
        placement(config, "again", 1, "", ad(995, "14", "g", 1, ""));
        // ad() always writes ad_type 2, and the native placement needs 3.
        config.getAsJsonArray("placements").add(json("{'placement_id':'againNative','ad_type':3,'strategy_mode':1,'concurrency_limit':1,'groups':"
                + "[{'group_id':1,'instances':[" + ad(996, "14", "g", 1, "").replace("'ad_type':2", "'ad_type':3") + "]}]}"));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other request is taken as a report. A body that is not JSON throws inside
                // the dispatcher.
                if (request.getPath().equals("/v4/init")) return new MockResponse().setBody(config.toString());
                reports.add(json(request.getBody().readUtf8()));
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
        // The Dart side is static, so it is cleared to keep this handler out of later test
        // classes.
        DartExecutor.setDartSide(null);
    }

    @Before
    public void appStart() {
        // Drops the manager of the previous test, so this activity's init builds a new one.
        AdManager.instance = null;
        DartExecutor.setDartSide((channel, message, reply) -> {
            // Stored as "method {map}". count() matches placement ids inside this text.
            if (message instanceof MethodCall) dart.add(((MethodCall) message).method + " " + ((MethodCall) message).arguments);
            reply.reply(null);
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server's root URL ends in "/". It is cut because the dispatcher matches "/v4/init"
        // exactly.
        call("initAdSdk", "userId", "u1", "adUrl", server.url("").toString().replaceAll("/$", ""), "adEventUrl", server.url("/event/ad").toString(),
                "adAppId", "20023", "adAppKey", "adkey", "mintegralAppId", "118690", "mintegralAppKey", "mtgkey");
        waitFor(() -> AdConfigManager.getInstance().isLoadDone()); // the server's config, with this test's placements
    }

    @Test
    public void showsPerLoadAndShowFrequencyFollowTheImpressions() {
        for (int mode = 1; mode <= 2; mode++) {
            load("rate" + mode);
            load("shown" + mode);
            show("shown" + mode);
            load("freq" + mode);
            show("freq" + mode);
            // Lists are cumulative per placement. The rule's instance 991/992 is absent, so only
            // the plain one was asked.
            assertEquals(List.of(990L + mode), load("rate" + mode + "b")); // 0 shows a load: AdMob's rate holds it back
            // 921 (or 922) twice: once by the earlier load and once again now.
            assertEquals(List.of(920L + mode, 920L + mode), load("shown" + mode)); // 1 show a load is over the rate: asked again
            assertEquals(List.of(990L + mode), load("freq" + mode + "b")); // 1 show in 600 s is over the limit of 0
        }
    }

    @Test
    public void aFailureBacksOffAndRequestsStopAtTheWindowsLimit() {
        for (int mode = 1; mode <= 2; mode++) {
            assertEquals(List.of(930L + mode), load("fail" + mode));
            load("req" + mode);
            // The failure came from the load at the start of this loop.
            assertEquals(List.of(990L + mode), load("fail" + mode + "b")); // 1 failure: 600 s off
            assertEquals(List.of(990L + mode), load("req" + mode + "b")); // 1 request of 1 in 600 s
        }
    }

    @Test
    public void cloudSmithMovesTheLevelByTheLoadsResults() {
        for (int i = 0; i < 4; i++) {
            load("cs");
            show("cs");
        }
        load("cs");
        // 962 fails twice (0 < 0.3): down to 963; 963 fills twice (1 > 0.8): up to 962
        waitFor(() -> levels().size() == 5);
        assertEquals(List.of(962L, 962L, 963L, 963L, 962L), levels());
    }

    @Test
    public void cloudSmithRunsForGroupsWithoutItsSettings() {
        load("csm");
        waitFor(() -> CloudSmith.getSucceededCount(activity, "csm", 14, 0) == 1); // 971, the first level, counted
        CloudSmithManager.saveInstanceId(activity, "csw", 1, 973);
        assertEquals(List.of(973L, 974L), load("csw"));
        show("csw");
        assertEquals(List.of(973L, 974L, 974L), load("csw")); // 973 failed (600 s off): the group's next level loads
        CloudSmithManager.saveInstanceId(activity, "csd", 1, 976);
        CloudSmithManager.saveFailedCount(activity, "csd", 1, 9);
        load("csd");
        waitFor(() -> CloudSmithManager.getSavedInstanceId(activity, "csd", 1) == 975); // 10th failure at the last level: back to the default
    }

    @Test
    public void aPreloadAskedAgainWhileItRunsIsAnsweredByThatLoad() {
        call("preloadInterstitial", "placementId", "again", "placeId", "home");
        assertEquals(List.of(995L), load("again")); // one request: the second preload takes the running load's answer
        call("loadAd", "placementId", "againNative", "placeId", "feed"); // Dart's native load, twice
        call("loadAd", "placementId", "againNative", "placeId", "feed");
        // Two loads were sent, but only one status report comes back.
        waitFor(() -> asked("againNative", "ad_request_status").size() == 1);
        assertEquals(List.of(996L), asked("againNative", "ad_request"));
    }

    /** Dart preloads the placement's interstitial; the instances asked for it so far, once each has answered. */
    private List<Long> load(String placementId) {
        int before = count("interstitialChangedAvailability", placementId);
        call("preloadInterstitial", "placementId", placementId, "placeId", "home");
        waitFor(() -> count("interstitialChangedAvailability", placementId) > before
                && asked(placementId, "ad_request").size() == asked(placementId, "ad_request_status").size());
        return asked(placementId, "ad_request");
    }

    private void show(String placementId) {
        int before = count("interstitialDidClose", placementId);
        // Fails unless Dart's show call answers true, that is, unless a loaded ad was ready.
        assertEquals(true, call("showInterstitial", "placementId", placementId, "placeId", "home"));
        waitFor(() -> count("interstitialDidClose", placementId) > before);
    }

    private int count(String event, String placementId) {
        synchronized (dart) {
            // A synchronized list must be locked by hand while it is streamed. The trailing comma
            // keeps "rate1" from matching "rate1b".
            return (int) dart.stream().filter(e -> e.startsWith(event) && e.contains("placementId=" + placementId + ",")).count();
        }
    }

    private static List<Long> asked(String placementId, String event) {
        synchronized (reports) {
            return reports.stream().filter(r -> is(r, "event", event) && is(r, "ad_placement_id", placementId))
                    .map(r -> r.get("instance_id").getAsLong()).collect(Collectors.toList());
        }
    }

    /** The first instance of each of placement cs's waterfall lists: its CloudSmith level. */
    private static List<Long> levels() {
        synchronized (reports) {
            // The ";" after "cs" leaves out csm, csw and csd. A message without final_list= makes
            // Long.valueOf throw.
            return reports.stream().filter(r -> is(r, "event", "ad_message") && r.get("message").getAsString().startsWith("placementId=cs;"))
                    .map(r -> Long.valueOf(r.get("message").getAsString().replaceAll(".*final_list=(\\d+).*", "$1"))).collect(Collectors.toList());
        }
    }

    private static boolean is(JsonObject report, String field, String value) {
        return report.has(field) && value.equals(report.get(field).getAsString());
    }

    private static String ad(long id, String adn, String key, double ecpm, String limits) {
        // limits is appended as it stands, so it must start with a comma. ad(991, "4", "a", 3, "")
        // gives {'id':991,'adn_id':4,'instance_key':'a','ad_type':2,'ecpm':3.0}.
        return "{'id':" + id + ",'adn_id':" + adn + ",'instance_key':'" + key + "','ad_type':2,'ecpm':" + ecpm + limits + "}";
    }

    private static void placement(JsonObject config, String id, int mode, String group, String ads) {
        // Any non-empty group text turns CloudSmith on. This holds even for ",'cloudsmith':null",
        // as used by csw and csd.
        config.getAsJsonArray("placements").add(json("{'placement_id':'" + id + "','ad_type':2,'strategy_mode':" + mode + ",'concurrency_limit':1,"
                + "'cloudsmith_enable':" + (group.isEmpty() ? 0 : 1) + ",'groups':[{'group_id':1" + group + ",'instances':[" + ads + "]}]}"));
    }

    private static JsonObject json(String text) {
        // Gson's parseString is lenient, which is why the single-quoted JSON here is accepted.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private Object call(String method, Object... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        List<Object> reply = new ArrayList<>();
        // The result is read right after the send, so the channel must answer before sendFromDart
        // returns. Otherwise reply.get(0) throws.
        activity.getFlutterEngine().getDartExecutor().sendFromDart("norrerio", new MethodCall(method, args), reply::add);
        return ((List<?>) reply.get(0)).get(0);
    }

    private void waitFor(BooleanSupplier condition) {
        // At most 500 turns of 20 ms, about 10 s. Idling runs the callbacks posted to the main
        // looper, and the sleep gives the server's threads time.
        for (int turn = 0; turn < 500 && !condition.getAsBoolean(); turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out; Dart saw " + dart, condition.getAsBoolean());
    }
}
