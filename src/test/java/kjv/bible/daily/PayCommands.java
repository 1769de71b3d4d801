package kjv.bible.daily;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import pay.PayCall;
import pay.PayListener;
import pay.PayParam;
import pay.QueryCall;
import pay.QueryParam;
import paydata.PurchaseRecord;
import paydata.RestoreInfo;

/** The host driver's pay commands: what a caller does with QueryCall and PayCall (PayManager's GooglePayClient). */
final class PayCommands {
    static final String HELP = String.join("\n",
            "query <subs|inapp> <sku,...>          QueryCall: the products' details from Google Play",
            "pay <subs|inapp> <sku> <uid>          PayCall for the account app,v1,<uid>",
            "restore <subs|inapp> <uid> [sku,...]  PayCall that restores an owned purchase (resume_purchase=1)");

    static void run(String name, String type, String rest, Activity activity, Consumer<String> say) {
        String[] w = rest.trim().split("\\s+");
        if (name.equals("query")) {
            new QueryCall.QueryCallBuilder()
                    .setQueryParam(new QueryParam.QueryParamBuilder().setPayType(type).setSkuList(Arrays.asList(w[0].split(","))).build())
                    .setListener((param, ok, list) -> {
                        List<String> found = new ArrayList<>();
                        if (list != null) for (SkuDetails d : list) found.add(d.getSku() + " " + d.getPrice());
                        say.accept("query -> " + ok + " " + found);
                    })
                    .build().query();
            return;
        }
        boolean restore = name.equals("restore");
        PayParam.PayParamBuilder param = new PayParam.PayParamBuilder().setPayType(type)
                .setSku(restore ? null : w[0]).setResumePurchase(restore ? 1 : 0);
        if (restore && w.length > 1) param.skuList.addAll(Arrays.asList(w[1].split(",")));
        new PayCall.PayCallBuilder()
                .setPayParam(param.build())
                .setActivity(activity)
                .setAccountId("app,v1," + (restore ? w[0] : w[1]))
                .setUidBusiness("host")
                .setListener(new PayListener() {
                    @Override public void onPurchased(PayParam p, Purchase purchase) {
                        say.accept(name + " -> purchased " + purchase.getSkus());
                    }
                    @Override public void onRestored(PayParam p, boolean ok, RestoreInfo info, PurchaseRecord record) {
                        say.accept(name + " -> restored " + ok + " " + record + " " + info);
                    }
                    @Override public void onError(PayParam p, int state, int code, String msg) {
                        say.accept(name + " -> error " + state + " " + code + " " + msg);
                    }
                })
                .build().pay();
    }
}
