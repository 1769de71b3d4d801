package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import pay.QueryCall;
import pay.QueryParam;

public class PayFlowTest extends PayTestBase {

    @Test
    public void queryBeforeTheConnectionWaitsThenCachesTheProducts() throws Exception {
        // Init without waiting, so the query below arrives while the client is still connecting.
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
        // Exactly one query is queued, waiting for the connection.
        assertEquals(1, client.stateManager.pendingQueries.size());
        await(() -> result.size() == 2);

        // Details arrive in the order the skus were asked, each marked ok.
        assertEquals(List.of("true vip_month", "true vip_year"), result);
        // The query caches each sku's group and its details.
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
        // The pay looked up and cached coins_100 even though the store refused the flow.
        assertTrue(client.getCachedSkuDetails("inapp", "coins_100") != null);
    }

    @Test
    public void aPaymentReachesDartWithItsTokenAndIsConsumedByIt() throws Exception {
        startMain();
        store.sell(app);
        connect();
        // The first answer, 20001, makes the client ask again. The second answer carries the
        // detail.
        server.enqueue(answer("{\"code\":20001}"));
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"100 coins\"}}"));

        callApp("pay", Map.of("payType", "inapp", "sku", "coins_100", "uid", 42));
        // Two calls reach Dart: payDidPurchase first, then payDidRestore.
        await(() -> toDart.size() == 2);

        assertEquals("payDidPurchase", toDart.get(0).method);
        assertEquals("payDidRestore", toDart.get(1).method);
        Object token = toDart(0, "token");
        // The token comes from the first call, so both calls must carry the same one.
        assertEquals(Map.of("ok", true, "sku", "coins_100", "token", token, "detail", "100 coins"), toDart.get(1).arguments);
        assertEquals(2, server.getRequestCount()); // 20001 is asked again
        // The first request, the one answered 20001, already has the ack path, the token header
        // and the purchase fields.
        RecordedRequest ack = server.takeRequest();
        assertEquals("/pay/google/ack", ack.getPath());
        assertEquals("test-token", ack.getHeader("token"));
        String body = ack.getBody().readUtf8();
        assertTrue(body, body.contains("\"product_id\":\"coins_100\"") && body.contains("\"purchase_token\":\"" + token + "\"")
            && body.contains("\"status\":0"));

        // the app grants the coins and consumes them: they can be bought again
        assertEquals(Collections.singletonList(null), callApp("consume", Map.of("token", token, "productType", "INAPP_CONSUME")));
        assertEquals(List.of(), store.ownedPurchases("inapp"));
    }
}
