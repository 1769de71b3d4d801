package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wj.PayManager;

public class PayErrorTest extends PayTestBase {

    @Test
    public void payWhileDisconnectedReportsTheErrorAndGoesNoFurther() throws Exception {
        store.setupCode = 3; // BILLING_UNAVAILABLE
        connect();
        payCall("subs", "vip_month", 0).pay();
        await(() -> events.size() == 2);

        // GooglePayClient's own error, then the store's answer to the new connection attempt
        assertEquals(List.of("error -1 -1", "error -1 3"), events);
        assertEquals(List.of("connect", "connect"), store.calls);
    }

    @Test
    public void unknownProductAndStoreErrorsReachTheCaller() throws Exception {
        connect();
        payCall("subs", "no_such_sku", 0).pay();
        await(() -> !events.isEmpty());
        assertEquals(List.of("error -102 -102"), events);
        assertFalse(store.calls.contains("launch"));

        events.clear();
        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(0),
            List.of(purchase("vip_month", "t1", "app,v1,42", true, false)));
        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(1), null); // USER_CANCELED
        assertEquals(List.of("error -103 0", "error 1 1"), events);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void serverRefusalOrOutageIsNotASuccess() throws Exception {
        store.catalogue.add(sku("vip_month", "subs"));
        connect();
        payCall("subs", "vip_month", 0).pay();
        await(() -> store.calls.contains("launch"));
        server.enqueue(answer("{\"code\":30001}"));
        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(0),
            List.of(purchase("vip_month", "t1", "app,v1,42", false, false)));
        await(() -> lastRecord != null);
        assertEquals("restored false vip_month resume=0", events.get(1));

        // network down: three retries, then a failure
        lastRecord = null;
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        }
        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(0),
            List.of(purchase("vip_month", "t2", "app,v1,42", false, false)));
        await(() -> lastRecord != null);
        assertEquals("restored false vip_month resume=0", events.get(3));
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void anotherUsersPurchaseIsNotSentToTheServer() throws Exception {
        store.catalogue.add(sku("vip_month", "subs"));
        connect();
        payCall("subs", "vip_month", 0).pay();
        await(() -> store.calls.contains("launch"));

        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(0),
            List.of(purchase("vip_month", "t1", "app,v1,99", false, false)));
        Thread.sleep(200);
        await(() -> true);
        assertEquals(List.of("purchased vip_month"), events);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void payWithoutAClientReportsNotInitialised() throws Exception {
        PayManager.instance.payClient = null;
        payCall("subs", "vip_month", 0).pay();
        assertEquals(List.of("error -100 -100"), events);
    }

    @Test
    public void onThisHostTheRealBillingLibraryAnswersUnavailable() throws Exception {
        PayManager.instance.payClient = null;
        PayManager.instance.init(RuntimeEnvironment.getApplication());
        assertTrue(PayManager.instance.getPayClient() instanceof GooglePayClient);
        await(() -> true); // its first connection attempt is answered before the caller pays

        payCall("subs", "vip_month", 0).pay();
        await(() -> events.size() == 2);
        assertEquals(List.of("error -1 -1", "error -1 3"), events);
    }
}
