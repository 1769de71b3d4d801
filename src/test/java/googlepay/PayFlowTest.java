package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        store.catalogue.add(sku("vip_month", "subs"));
        store.catalogue.add(sku("vip_year", "subs"));
        store.catalogue.add(sku("coins", "inapp"));
        client.stateManager = client.new StateManager(store); // connecting, not answered yet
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
        assertEquals(List.of("connect", "query subs [vip_month, vip_year]"), store.calls);
        assertEquals("subs", client.findSkuGroup("vip_year"));
        assertEquals("$1.99", client.getCachedSkuDetails("subs", "vip_year").getPrice());
    }

    @Test
    public void payLaunchesTheFlowAndTheServerAckEndsInOnRestored() throws Exception {
        store.catalogue.add(sku("vip_month", "subs"));
        connect();
        server.enqueue(answer("{\"code\":20001}"));
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"vip until 2030\"}}"));

        payCall("subs", "vip_month", 0).pay();
        await(() -> store.calls.contains("launch"));
        assertEquals(List.of("connect", "query subs [vip_month]", "launch"), store.calls);

        // the store reports the payment
        client.purchaseUpdateListener.onPurchasesUpdated(FakeBillingClient.result(0),
            List.of(purchase("vip_month", "tok-1", "app,v1,42", false, false)));
        await(() -> lastRecord != null);

        assertEquals(List.of("purchased vip_month", "restored true vip_month resume=0"), events);
        assertEquals("vip until 2030", lastInfo.getDetail());
        assertEquals(2, server.getRequestCount()); // 20001 is asked again
        RecordedRequest ack = server.takeRequest();
        assertEquals("/pay/google/ack", ack.getPath());
        assertEquals("test-token", ack.getHeader("token"));
        String body = ack.getBody().readUtf8();
        assertTrue(body, body.contains("\"product_id\":\"vip_month\"") && body.contains("\"purchase_token\":\"tok-1\"")
            && body.contains("\"status\":0"));

        // the record carries its purchase, so the caller can acknowledge it at the store
        client.consume(ProductType.SUBS, lastRecord, ackCallback);
        await(() -> events.contains("ack ok"));
        assertTrue(store.calls.contains("acknowledge tok-1"));
    }

    @Test
    public void consumablesAreConsumedOthersAcknowledged() throws Exception {
        ProductType[] types = {ProductType.INAPP_CONSUME, ProductType.INAPP_NON_CONSUME, ProductType.SUBS};
        for (int i = 0; i < types.length; i++) {
            PurchaseRecord record = new PurchaseRecord("inapp", "t" + i, "p" + i);
            record.setPurchase(purchase("p" + i, "t" + i, "app,v1,42", false, false));
            client.consume(types[i], record, ackCallback);
        }
        await(() -> events.size() == 3);
        assertEquals(List.of("consume t0", "acknowledge t1", "acknowledge t2"), store.calls);
        assertEquals(List.of("ack ok", "ack ok", "ack ok"), events);

        store.ackCode = 8; // ITEM_NOT_OWNED
        PurchaseRecord record = new PurchaseRecord("inapp", "t9", "p9");
        record.setPurchase(purchase("p9", "t9", "app,v1,42", false, false));
        client.consume(ProductType.INAPP_CONSUME, record, ackCallback);
        await(() -> events.size() == 4);
        assertEquals("ack fail 8", events.get(3));
    }
}
