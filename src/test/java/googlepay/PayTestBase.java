package googlepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pay.AckCallback;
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
public abstract class PayTestBase {
    MockWebServer server;
    InAppBillingService store;
    Application app = RuntimeEnvironment.getApplication();
    GooglePayClient client;
    Activity activity;
    final List<String> events = new CopyOnWriteArrayList<>();
    volatile PurchaseRecord lastRecord;
    volatile RestoreInfo lastInfo;

    final PayListener listener = new PayListener() {
        @Override public void onPurchased(PayParam p, Purchase purchase) {
            events.add("purchased " + purchase.getSkus().get(0));
        }

        @Override public void onRestored(PayParam p, boolean ok, RestoreInfo info, PurchaseRecord record) {
            lastInfo = info;
            lastRecord = record;
            events.add("restored " + ok + " " + record.getSku() + " resume=" + p.getResumePurchase());
        }

        @Override public void onError(PayParam p, int state, int code, String msg) {
            events.add("error " + state + " " + code);
        }
    };

    final AckCallback ackCallback = new AckCallback() {
        @Override public void onSuccess() { events.add("ack ok"); }
        @Override public void onFail(int code) { events.add("ack fail " + code); }
    };

    @Before
    public void setUpPay() throws Exception {
        server = new MockWebServer();
        server.start();
        AppContext.instance.envProvider = null;
        AppContext.instance.restoreCallback = null;
        AppContext.instance.init(app);
        AppContext.instance.envProvider = new EnvProvider(server.url("/").toString(), "test-token");
        PayCallbackManager.get().clear();
        store = host.PlayStore.install();
        client = new GooglePayClient();
        PayManager.instance.payClient = client;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownPay() throws Exception {
        server.shutdown();
    }

    /** PayManager's start of the client: it connects to the store */
    void connect() throws InterruptedException {
        client.init(app);
        await(() -> client.stateManager.connected);
    }

    PayCall payCall(String type, String sku, int resume, String... preferred) {
        PayParam.PayParamBuilder param = new PayParam.PayParamBuilder().setPayType(type).setSku(sku).setResumePurchase(resume);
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
            if (turn > 2000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
