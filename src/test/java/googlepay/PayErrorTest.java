package googlepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.InAppBillingService;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;

import wj.PayManager;

public class PayErrorTest extends PayTestBase {

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void withoutAConnectionAnInappPayStopsWhileASubsPayWaitsForIt() throws Exception {
        // no store on the device: the billing library answers BILLING_UNAVAILABLE
        shadowOf(app.getPackageManager()).removeService(new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()));
        client.init(app);
        // Wait until the failed connection attempt has ended before paying.
        await(() -> !client.stateManager.connecting);

        payCall("inapp", "coins_100", 0).pay();
        await(() -> events.size() == 1);
        payCall("subs", "vip_month", 0).pay();
        await(() -> events.size() == 3);
        // The inapp pay fails once and stops. The subs pay reports twice and keeps waiting: -1 -1,
        // then -1 with code 3, BILLING_UNAVAILABLE.
        assertEquals(List.of("error -1 -1", "error -1 -1", "error -1 3"), events);

        // the store is back when the client tries again: the subscription's flow opens (and the store refuses it)
        store = host.PlayStore.install();
        // The client's retry runs on the main looper's clock; 5 s of looper time lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> events.size() == 4);
        assertEquals("error 3 3", events.get(3));
    }

    @Test
    public void pendingAndCancelledPurchasesReachTheCallerAsErrors() throws Exception {
        connect();
        PayCallbackManager.get().setListener(listener); // as a pay sets it
        // A pending purchase (state 4) on the user's own account is reported as -103 and never
        // sent to the server.
        client.purchaseUpdateListener.onPurchasesUpdated(result(0),
            List.of(new Purchase(purchase("vip_month", "t1", "app,v1,42", true, false), "")));
        // A null purchase list with code 1 still reaches the caller.
        client.purchaseUpdateListener.onPurchasesUpdated(result(1), null); // USER_CANCELED
        assertEquals(List.of("error -103 0", "error 1 1"), events);
        // Neither case reaches the pay server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverRefusalOrOutageIsNotASuccess() throws Exception {
        store.sell(app);
        connect();
        // 30001 is a refusal, so the restore is reported as false.
        server.enqueue(answer("{\"code\":30001}"));
        payCall("subs", "vip_month", 0).pay();
        await(() -> lastRecord != null);
        // Entry 0 is the store's purchase; entry 1 is the failed restore.
        assertEquals("restored false vip_month resume=0", events.get(1));

        // network down: three retries, then a failure
        lastRecord = null;
        // Four disconnects: the first try plus three retries.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        payCall("subs", "vip_month", 0).pay();
        await(() -> lastRecord != null);
        assertEquals("restored false vip_month resume=0", events.get(3));
        // 5 = the refused request plus four failed ones.
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void anotherUsersPurchaseIsNotSentToTheServer() throws Exception {
        connect();
        payCall("subs", "vip_month", 0).pay();
        await(() -> events.contains("error 3 3"));
        events.clear();

        // The account id app,v1,99 is not payCall's app,v1,42. The purchase is reported but not
        // sent.
        client.purchaseUpdateListener.onPurchasesUpdated(result(0),
            List.of(new Purchase(purchase("vip_month", "t1", "app,v1,99", false, false), "")));
        // Background work gets time to run and the main looper is drained before asserting that
        // nothing was sent.
        Thread.sleep(200);
        await(() -> true);
        assertEquals(List.of("purchased vip_month"), events);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void payWithoutAClientReportsNotInitialised() throws Exception {
        // With no client the error is reported synchronously, so no await is needed.
        PayManager.instance.payClient = null;
        payCall("subs", "vip_month", 0).pay();
        assertEquals(List.of("error -100 -100"), events);
    }
}
