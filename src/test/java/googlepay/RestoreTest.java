package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import pay.ProductType;
import paydata.RestoreEntry;
import paydata.RestoreList;
import paysupport.AppContext;
import paysupport.RestoreCallback;
import paysupport.ResultHandler;

public class RestoreTest extends PayTestBase {
    final List<String> results = new CopyOnWriteArrayList<>();
    volatile RestoreList restored;

    final ResultHandler handler = new ResultHandler() {
        @Override public void onFailure(int code) { results.add("failure " + code); }
        @Override public void onEmpty() { results.add("empty"); }
        @Override public void onRestoreResult(RestoreList list) {
            restored = list;
            results.add("result " + list.getEntries().size());
        }
    };

    @Test
    public void connectingSendsUnacknowledgedAppOrdersToTheServer() throws Exception {
        store.own("subs", purchase("vip_month", "t1", "app,v1,7", false, false));
        store.own("subs", purchase("vip_year", "t2", "app,v1,7", false, true));      // acknowledged already
        store.own("inapp", purchase("coins", "t3", "web,1", false, false));          // not the app's order
        store.own("inapp", purchase("gems", "t4", "app,v1,7", true, false));         // pending
        AppContext.instance.restoreCallback = new RestoreCallback() {
            @Override public void onReady() { }
            @Override public void onRestoreData(RestoreList list) { restored = list; }
        };
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"restored\"}}"));

        connect();
        await(() -> restored != null);

        assertEquals(1, server.getRequestCount());
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"purchase_token\":\"t1\"") && body.contains("\"status\":0"));
        RestoreEntry entry = restored.getEntries().get(0);
        assertEquals(1, restored.getEntries().size());
        assertEquals("vip_month", entry.getRecord().getSku());
        assertEquals("restored", entry.getInfo().getDetail());
        // the restored record keeps its purchase: it can be acknowledged at the store
        client.consume(ProductType.SUBS, entry.getRecord(), ackCallback);
        await(() -> events.contains("ack ok"));
        assertTrue(store.ownedPurchases("subs").get(0).contains("\"acknowledged\":true"));
    }

    @Test
    public void repairSendsEveryPurchasedOrderAndReportsWhatTheServerTook() throws Exception {
        connect();
        store.own("subs", purchase("vip_month", "t1", "app,v1,42", false, false));
        store.own("subs", purchase("vip_year", "t2", "app,v1,42", false, true));
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"a\"}}"));
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"b\"}}"));

        client.startConnection(handler, false);
        await(() -> !results.isEmpty());

        assertEquals(List.of("result 2"), results);
        assertEquals(2, server.getRequestCount());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"status\":1"));
        assertTrue(restored.getEntries().get(0).getRecord().getPurchase() != null);
    }

    @Test
    public void repairFailures() throws Exception {
        // not connected to the store: no purchase lists
        client.init(app);
        client.startConnection(handler, true);
        // nothing to repair: acknowledged orders are left out when repaired
        await(() -> client.stateManager.connected);
        store.own("subs", purchase("vip_year", "t2", "app,v1,42", false, true));
        client.startConnection(handler, true);
        assertEquals(List.of("failure 1", "empty", "result 0"), results);

        // the server refuses an order
        results.clear();
        restored = null;
        store.own("subs", purchase("vip_month", "t1", "app,v1,42", false, false));
        server.enqueue(answer("{\"code\":30001}"));
        client.startConnection(handler, true);
        await(() -> results.size() == 2);
        assertTrue(results.toString(), results.containsAll(List.of("failure -1", "result 0")));
    }

    @Test
    public void resumePurchaseAcksTheOwnedSubscriptionWithoutANewPayment() throws Exception {
        store.own("subs", purchase("vip_year", "t9", "app,v1,42", false, true));
        connect();
        server.enqueue(answer("{\"code\":0,\"data\":{\"detail\":\"back\"}}"));

        payCall("subs", null, 1, "vip_month", "vip_year").pay();
        await(() -> lastRecord != null);

        // no purchase flow: the store would have refused it
        assertEquals(List.of("restored true vip_year resume=1"), events);
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"purchase_token\":\"t9\"") && body.contains("\"status\":1"));
    }

    @Test
    public void resumePurchaseWithNothingOwnedReportsOrderNotFound() throws Exception {
        connect();

        payCall("subs", null, 1).pay();
        await(() -> !events.isEmpty());

        assertEquals(List.of("error -101 0"), events);
        assertEquals(0, server.getRequestCount());
    }
}
