package googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tests' own Play store: a catalogue, owned purchases, answers posted on the main looper like the library's. */
class FakeBillingClient extends BillingClient {
    final Handler main = new Handler(Looper.getMainLooper());
    final List<String> calls = new CopyOnWriteArrayList<>();
    final List<SkuDetails> catalogue = new ArrayList<>();
    /** owned purchases per sku type; a missing type answers a null list (no Google service) */
    final Map<String, List<Purchase>> owned = new HashMap<>();
    int setupCode = 0;
    int skuCode = 0;
    int ackCode = 0;

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("fake " + code).build();
    }

    @Override public void startConnection(BillingClientStateListener listener) {
        calls.add("connect");
        main.post(() -> listener.onBillingSetupFinished(result(setupCode)));
    }

    @Override public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(result(0), owned.get(type));
    }

    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        calls.add("query " + params.getSkuType() + " " + params.getSkusList());
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : catalogue) {
            if (d.getType().equals(params.getSkuType()) && params.getSkusList().contains(d.getSku())) {
                found.add(d);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result(skuCode), skuCode == 0 ? found : null));
    }

    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        calls.add("launch");
        return result(0);
    }

    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        calls.add("consume " + params.getPurchaseToken());
        main.post(() -> listener.onConsumeResponse(result(ackCode), params.getPurchaseToken()));
    }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        calls.add("acknowledge " + params.getPurchaseToken());
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(ackCode)));
    }

    @Override public int getConnectionState() { return 0; }
    @Override public BillingResult isFeatureSupported(String feature) { return result(0); }
    @Override public void endConnection() { }
    @Override public boolean isReady() { return true; }
    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
}
