// Stands in for the Play Store's billing service, which this host lacks: the service (action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending) that the real billing library
// binds to and calls over the IInAppBillingService binder protocol. It answers as a store with no paid purchases:
// product details for the skus asked (built from the request), what is owned (nothing), every purchase flow refused
// (BILLING_UNAVAILABLE), consume and acknowledge of what is not owned refused (ITEM_NOT_OWNED). Only a test's own
// call (own, sell) gives it owned purchases or lets a purchase go through. The host registers it as the device's store.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class InAppBillingService extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    /** owned purchases by sku type */
    private final Map<String, List<JSONObject>> owned = new ConcurrentHashMap<>();
    /** set by a test's own call: the app whose purchases go through */
    private volatile Context buyer;
    private int orders;

    /** A test's own call: the user owns this purchase (its JSON as Google Play gives it). */
    public void own(String type, String purchaseJson) throws JSONException {
        owned(type).add(new JSONObject(purchaseJson));
    }

    /** A test's own call: from now on the user pays, and the store reports each purchase to this app. */
    public void sell(Context app) {
        buyer = app;
    }

    /** The owned purchases of a sku type, as JSON. */
    public List<String> ownedPurchases(String type) {
        List<String> list = new ArrayList<>();
        for (JSONObject purchase : owned(type)) {
            list.add(purchase.toString());
        }
        return list;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // api version
        String packageName = data.readString();
        Bundle answer;
        switch (code) {
            case 1: // isBillingSupported(type)
                data.readString();
                reply.writeNoException();
                reply.writeInt(OK);
                return true;
            case 901: // getSkuDetailsExtraParams(type, skus, extraParams)
                String type = data.readString();
                answer = skuDetails(type, readBundle(data).getStringArrayList("ITEM_ID_LIST"));
                break;
            case 8: // getBuyIntentExtraParams(sku, type, developerPayload, extraParams)
                String sku = data.readString();
                String skuType = data.readString();
                data.readString();
                answer = buy(packageName, sku, skuType, readBundle(data));
                break;
            case 11: // getPurchasesExtraParams(type, continuationToken, extraParams)
                answer = purchases(data.readString());
                break;
            case 12: // consumePurchaseExtraParams(purchaseToken, extraParams)
                answer = result(consume(data.readString()), "");
                break;
            case 902: // acknowledgePurchaseExtraParams(purchaseToken, extraParams)
                answer = result(acknowledge(data.readString()), "");
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static Bundle result(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private List<JSONObject> owned(String type) {
        return owned.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
    }

    private Bundle skuDetails(String type, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
            }
        } catch (JSONException e) {
            return result(6, e.getMessage());
        }
        Bundle bundle = result(OK, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private synchronized Bundle buy(String packageName, String sku, String type, Bundle extra) {
        Context app = buyer;
        if (app == null) {
            return result(BILLING_UNAVAILABLE, "This store takes no payment");
        }
        JSONObject purchase;
        try {
            String token = packageName + "." + sku + "." + (++orders);
            purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).put("acknowledged", false).put("autoRenewing", "subs".equals(type))
                .put("obfuscatedAccountId", extra.getString("accountId"))
                .put("obfuscatedProfileId", extra.getString("obfuscatedProfileId"));
        } catch (JSONException e) {
            return result(6, e.getMessage());
        }
        owned(type).add(purchase);
        // the Play Store's purchase screen reports the payment to the app once the flow is open
        Intent paid = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
            .putExtra("RESPONSE_CODE", OK)
            .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
            .putExtra("INAPP_DATA_SIGNATURE", "");
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(paid));
        Bundle bundle = result(OK, "");
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, orders,
            new Intent().setPackage(PACKAGE), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    private Bundle purchases(String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned(type)) {
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle bundle = result(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private JSONObject find(String token) {
        for (List<JSONObject> purchases : owned.values()) {
            for (JSONObject purchase : purchases) {
                if (purchase.optString("purchaseToken").equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private int consume(String token) {
        JSONObject purchase = find(token);
        if (purchase == null) {
            return ITEM_NOT_OWNED;
        }
        for (List<JSONObject> purchases : owned.values()) {
            purchases.remove(purchase);
        }
        return OK;
    }

    private int acknowledge(String token) {
        JSONObject purchase = find(token);
        if (purchase == null) {
            return ITEM_NOT_OWNED;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            return 6;
        }
        return OK;
    }
}
