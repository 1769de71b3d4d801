package googlepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import kjv.bible.daily.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import pay.PayCall;
import pay.PayListener;
import pay.PayParam;
import paydata.PurchaseRecord;
import paydata.RestoreInfo;
import paysupport.AppContext;
import paysupport.EnvProvider;
import wj.PayManager;

/** A GooglePayClient on the real billing library and the stand-in Play Store, the pay server on a MockWebServer, and what the caller hears. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class PayTestBase {
    MockWebServer server;
    InAppBillingService store;
    Application app;
    GooglePayClient client;
    Activity activity;
    /**
     * Listener callbacks can come from background threads while the test reads, hence a
     * copy-on-write list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Written by a callback thread and polled by await on the test thread.
     */
    volatile PurchaseRecord lastRecord;
    MainActivity main;
    /** what MainActivity sent to Dart on its channel */
    final List<MethodCall> toDart = new CopyOnWriteArrayList<>();

    /**
     * Tests compare these exact strings: "purchased sku", "restored ok sku resume=n" and "error
     * state code".
     */
    final PayListener listener = new PayListener() {
        @Override public void onPurchased(PayParam p, Purchase purchase) {
            events.add("purchased " + purchase.getSkus().get(0));
        }

        @Override public void onRestored(PayParam p, boolean ok, RestoreInfo info, PurchaseRecord record) {
            lastRecord = record;
            events.add("restored " + ok + " " + record.getSku() + " resume=" + p.getResumePurchase());
        }

        @Override public void onError(PayParam p, int state, int code, String msg) {
            events.add("error " + state + " " + code);
        }
    };

    @Before
    public void setUpPay() throws Exception {
        server = new MockWebServer();
        server.start();
        // The store is installed before the application exists, so the billing library finds it on
        // the device.
        store = host.PlayStore.install();
        client = new GooglePayClient();
        // the app's client: MyApplication (made here) finds it and makes no other, which would also hear the store
        PayManager.instance.payClient = client;
        // Under lazy loading the application is made here, after the store and the client are in
        // place.
        app = RuntimeEnvironment.getApplication();
        // The pay server's base URL, plus the value sent as the "token" header, must be set before
        // init.
        AppContext.instance.envProvider = new EnvProvider(server.url("/").toString(), "test-token");
        AppContext.instance.init(app);
        // The callback manager is shared across tests, so listeners from earlier tests are
        // cleared.
        PayCallbackManager.get().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownPay() throws Exception {
        // The Dart side is static, so it is reset for the next test.
        DartExecutor.setDartSide(null);
        server.shutdown();
    }

    /** the app's MainActivity, with a Dart side that records what it is sent */
    void startMain() {
        // Only MethodCalls are recorded, and every message is answered with null.
        DartExecutor.setDartSide((channel, message, reply) -> {
            if (message instanceof MethodCall) toDart.add((MethodCall) message);
            reply.reply(null);
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Dart's call on MainActivity's channel: its answer once it comes ([result] or [code, message, details]) */
    Object callApp(String method, Map<String, Object> args) throws InterruptedException {
        List<Object> answer = new CopyOnWriteArrayList<>();
        main.getFlutterEngine().getDartExecutor().sendFromDart("kjv.bible.daily/app", new MethodCall(method, args), answer::add);
        await(() -> !answer.isEmpty());
        // Only the first answer is returned; a channel call answers once.
        return answer.get(0);
    }

    /** an argument of the i-th call to Dart */
    Object toDart(int i, String key) {
        // This assumes the call's arguments are a Map.
        return ((Map<?, ?>) toDart.get(i).arguments).get(key);
    }

    /** PayManager's start of the client: it connects to the store */
    void connect() throws InterruptedException {
        client.init(app);
        // connected is set when the billing library's setup callback arrives.
        await(() -> client.stateManager.connected);
    }

    PayCall payCall(String type, String sku, int resume, String... preferred) {
        PayParam.PayParamBuilder param = new PayParam.PayParamBuilder().setPayType(type).setSku(sku).setResumePurchase(resume);
        // Preferred skus fill skuList, which a resume purchase picks the owned subscription from.
        param.skuList.addAll(List.of(preferred));
        return new PayCall.PayCallBuilder()
            .setPayParam(param.build())
            .setActivity(activity)
            .setAccountId("app,v1,42")
            .setMerchantId("m-1")
            .setUidBusiness("order-1")
            .setListener(listener)
            .build();
    }

    /** a purchase as Google Play gives it (state 4: pending) */
    static String purchase(String sku, String token, String account, boolean pending, boolean acked) throws Exception {
        // purchaseState 0 is purchased and 4 is pending. orderId and purchaseToken both derive
        // from token.
        return new JSONObject()
            .put("orderId", "GPA." + token).put("packageName", "kjv.bible.daily")
            .put("productId", sku).put("purchaseTime", 1L).put("purchaseState", pending ? 4 : 0)
            .put("purchaseToken", token).put("acknowledged", acked).put("autoRenewing", true)
            .put("obfuscatedAccountId", account).toString();
    }

    static MockResponse answer(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
    }

    /** runs the main looper until cond holds (work also runs on Bolts' background threads) */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // the app's clock stands still under Robolectric: bound the wait by turns
        for (int turn = 0; !cond.getAsBoolean(); turn++) {
            // 2000 turns of 5 ms give at least 10 s of wall time.
            if (turn > 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle runs main-looper work that was posted as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
