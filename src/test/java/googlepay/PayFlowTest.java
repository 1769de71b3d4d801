package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import pay.ProductType;
import pay.QueryCall;
import pay.QueryParam;
import paydata.PurchaseRecord;

public class PayFlowTest extends PayTestBase {

    @Test
    public void queryBeforeTheConnectionWaitsThenCachesTheProducts() throws Exception {
        client.init(app); // connecting, not answered yet
        List<String> result = new ArrayList<>();
        new QueryCall.QueryCallBuilder()
            .setQueryParam(new QueryParam.QueryParamBuilder().setPayType("subs").setSkuList(List.of("vip_month", "vip_year")).build())
            .setListener((param, ok, list) -> {
                for (SkuDetails d : list) {
                    result.add(ok + " " + d.getSku());
                }
            })
            .build()
            .query();
        // the main looper stays still until the query is queued (it runs on a background thread)
        for (int i = 0; i < 1000 && client.stateManager.pendingQueries.isEmpty(); i++) {
            Thread.sleep(5);
        }
        assertEquals(1, client.stateManager.pendingQueries.size());
        await(() -> result.size() == 2);

        assertEquals(List.of("true vip_month", "true vip_year"), result);
        assertEquals("subs", client.findSkuGroup("vip_year"));
        assertEquals("vip_year", client.getCachedSkuDetails("subs", "vip_year").getSku());
    }

    @Test
    public void twoPaysInARowEachReachTheirFlowAndTheStoreRefusesBoth() throws Exception {
        connect();
        payCall("subs", "vip_month", 0).pay();
        await(() -> events.size() == 1);
        payCall("inapp", "coins_100", 0).pay();
        await(() -> events.size() == 2);
        // BILLING_UNAVAILABLE: this store takes no payment
        assertEquals(List.of("error 3 3", "error 3 3"), events);
        assertTrue(client.getCachedSkuDetails("inapp", "coins_100") != null);
    }

    @Test
    public void payLaunchesTheFlowAndTheServerAckEndsInOnRestored() throws Exception {
        store.sell(app);
        connect();
        server.enqueue(answer("{\"code\":20001}"));
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"vip until 2030\"}}"));

        payCall("subs", "vip_month", 0).pay();
        await(() -> lastRecord != null);

        assertEquals(List.of("purchased vip_month", "restored true vip_month resume=0"), events);
        assertEquals("vip until 2030", lastInfo.getDetail());
        assertEquals(2, server.getRequestCount()); // 20001 is asked again
        RecordedRequest ack = server.takeRequest();
        assertEquals("/pay/google/ack", ack.getPath());
        assertEquals("test-token", ack.getHeader("token"));
        String body = ack.getBody().readUtf8();
        assertTrue(body, body.contains("\"product_id\":\"vip_month\"") && body.contains("\"purchase_token\":\"" + lastRecord.getPurchase().getPurchaseToken() + "\"")
            && body.contains("\"status\":0"));

        // the record carries its purchase, so the caller can acknowledge it at the store
        assertFalse(lastRecord.getPurchase().isAcknowledged());
        client.consume(ProductType.SUBS, lastRecord, ackCallback);
        await(() -> events.contains("ack ok"));
        assertTrue(store.ownedPurchases("subs").get(0).contains("\"acknowledged\":true"));
    }

    @Test
    public void consumablesAreConsumedOthersAcknowledged() throws Exception {
        connect();
        ProductType[] types = {ProductType.INAPP_CONSUME, ProductType.INAPP_NON_CONSUME, ProductType.SUBS};
        for (int i = 0; i < types.length; i++) {
            store.own("inapp", purchase("p" + i, "t" + i, "app,v1,42", false, false));
        }
        List<Purchase> owned = client.billingClient.queryPurchases("inapp").getPurchasesList();
        for (int i = 0; i < types.length; i++) {
            PurchaseRecord record = new PurchaseRecord("inapp", "t" + i, "p" + i);
            record.setPurchase(owned.get(i));
            client.consume(types[i], record, ackCallback);
        }
        await(() -> events.size() == 3);
        assertEquals(List.of("ack ok", "ack ok", "ack ok"), events);
        List<String> left = store.ownedPurchases("inapp");
        assertEquals(2, left.size()); // t0 consumed, t1 and t2 acknowledged
        assertTrue(left.get(0).contains("\"t1\"") && left.get(0).contains("\"acknowledged\":true"));
        assertTrue(left.get(1).contains("\"t2\"") && left.get(1).contains("\"acknowledged\":true"));

        // what the user does not own is refused: ITEM_NOT_OWNED
        PurchaseRecord gone = new PurchaseRecord("inapp", "t0", "p0");
        gone.setPurchase(new Purchase(purchase("p0", "t0", "app,v1,42", false, false), ""));
        client.consume(ProductType.INAPP_CONSUME, gone, ackCallback);
        await(() -> events.size() == 4);
        assertEquals("ack fail 8", events.get(3));
    }
}
