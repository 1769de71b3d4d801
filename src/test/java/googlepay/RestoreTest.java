package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RestoreTest extends PayTestBase {

    @Test
    public void connectingRestoresUnacknowledgedAppOrdersToDartThroughTheAppsCallback() throws Exception {
        // Only t1 qualifies: it is the app's account, purchased, and not yet acknowledged.
        store.own("subs", purchase("vip_month", "t1", "app,v1,7", false, false));
        store.own("subs", purchase("vip_year", "t2", "app,v1,7", false, true));      // acknowledged already
        store.own("inapp", purchase("coins", "t3", "web,1", false, false));          // not the app's order
        store.own("inapp", purchase("gems", "t4", "app,v1,7", true, false));         // pending
        // One answer for the single order that is sent.
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"restored\"}}"));
        // MainActivity is started before connecting so the restore's callback reaches Dart.
        startMain();

        connect();
        await(() -> !toDart.isEmpty());

        // The other three orders never reach the server.
        assertEquals(1, server.getRequestCount());
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"purchase_token\":\"t1\"") && body.contains("\"status\":0"));
        assertEquals("payDidRestore", toDart.get(0).method);
        assertEquals(Map.of("ok", true, "sku", "vip_month", "token", "t1", "detail", "restored"), toDart.get(0).arguments);
        // MainActivity keeps the restored record: Dart acknowledges it at the store by its token
        assertEquals(Collections.singletonList(null), callApp("consume", Map.of("token", "t1", "productType", "SUBS")));
        // Consume on a SUBS record acknowledges it rather than removing it.
        assertTrue(store.ownedPurchases("subs").get(0).contains("\"acknowledged\":true"));
    }

    @Test
    public void repairHandsEveryPurchasedOrderToDartWhichConsumesOrAcknowledgesItByType() throws Exception {
        startMain();
        connect();
        store.own("inapp", purchase("p0", "t0", "app,v1,42", false, false));
        store.own("inapp", purchase("p1", "t1", "app,v1,42", false, false));
        store.own("subs", purchase("p2", "t2", "app,v1,42", false, true)); // acknowledged: repaired all the same
        for (int i = 0; i < 3; i++) {
            server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"d\"}}"));
        }

        // startConnection answers [list]. The list holds one map per repaired order.
        List<?> repaired = (List<?>) ((List<?>) callApp("startConnection", Map.of())).get(0);

        assertEquals(3, repaired.size());
        assertEquals(3, server.getRequestCount());
        // Repair sends status 1, where a restore at connection sends status 0.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"status\":1"));
        // The types follow p0..p2: p0 is consumed, p1 acknowledged, p2 acknowledged as a
        // subscription.
        String[] types = {"INAPP_CONSUME", "INAPP_NON_CONSUME", "SUBS"};
        for (int i = 0; i < 3; i++) {
            assertTrue(repaired.toString(), repaired.contains(Map.of("ok", true, "sku", "p" + i, "token", "t" + i, "detail", "d")));
            assertEquals(Collections.singletonList(null), callApp("consume", Map.of("token", "t" + i, "productType", types[i])));
        }
        List<String> left = store.ownedPurchases("inapp");
        assertEquals(1, left.size()); // t0 consumed, t1 acknowledged
        assertTrue(left.get(0).contains("\"t1\"") && left.get(0).contains("\"acknowledged\":true"));

        // what the user no longer owns is refused by the store (ITEM_NOT_OWNED); a token Dart never got is an error
        assertEquals(List.of("consume", "the store refused: 8", 8), callApp("consume", Map.of("token", "t0", "productType", "INAPP_CONSUME")));
        assertEquals(Arrays.asList("consume", "no purchase with this token", null), callApp("consume", Map.of("token", "t9", "productType", "SUBS")));
    }

    @Test
    public void repairFailures() throws Exception {
        startMain();
        // not connected to the store: no purchase lists
        client.init(app);
        // A failure answers [method, message, code]. Here the code is 1.
        assertEquals(List.of("startConnection", "order repair failed: 1", 1), callApp("startConnection", Map.of("reConnected", true)));
        // nothing to repair: acknowledged orders are left out when reconnected
        await(() -> client.stateManager.connected);
        store.own("subs", purchase("vip_year", "t2", "app,v1,42", false, true));
        // An empty repaired list is still a success.
        assertEquals(List.of(List.of()), callApp("startConnection", Map.of("reConnected", true)));

        // the server refuses an order
        store.own("subs", purchase("vip_month", "t1", "app,v1,42", false, false));
        server.enqueue(answer("{\"code\":30001}"));
        // A server refusal fails the whole repair with code -1.
        assertEquals(List.of("startConnection", "order repair failed: -1", -1), callApp("startConnection", Map.of("reConnected", true)));
    }

    @Test
    public void resumePurchaseAcksTheOwnedSubscriptionWithoutANewPayment() throws Exception {
        // Owned and already acknowledged. A new purchase flow for it would be refused by the
        // store.
        store.own("subs", purchase("vip_year", "t9", "app,v1,42", false, true));
        connect();
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"back\"}}"));

        // No sku: with resume=1 the owned one is picked from the preferred list.
        payCall("subs", null, 1, "vip_month", "vip_year").pay();
        await(() -> lastRecord != null);

        // no purchase flow: the store would have refused it
        assertEquals(List.of("restored true vip_year resume=1"), events);
        String body = server.takeRequest().getBody().readUtf8();
        // The resumed subscription is sent with status 1.
        assertTrue(body, body.contains("\"purchase_token\":\"t9\"") && body.contains("\"status\":1"));
    }

    @Test
    public void resumePurchaseWithNothingOwnedReportsOrderNotFound() throws Exception {
        connect();

        payCall("subs", null, 1).pay();
        await(() -> !events.isEmpty());

        // -101: nothing owned matches, and the server is never asked.
        assertEquals(List.of("error -101 0"), events);
        assertEquals(0, server.getRequestCount());
    }
}
