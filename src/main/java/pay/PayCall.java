/*
 * Describes one purchase request: PayCallBuilder validates the parameters, takes the numeric user
 * id out of accountId and stores it in AppContext, then builds an immutable PayCall. The PayCall
 * captures the PayManager's client when it is constructed, and pay() hands itself to that client
 * on a background task. The client then reads the fields and getters here to run the purchase. So
 * a PayManager client must be set before build(), or pay() can only report an error.
 */
package pay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import paysupport.AppContext;
import paysupport.PayLog;

import bolts.Task;

import wj.PayManager;

public final class PayCall {
    public final PayParam payParam;
    public final PayListener listener;
    public final Activity activity;
    public final String accountId;
    public final String merchantId;
    public final String uidBusiness;
    /**
     * Read once in the constructor; a client set on PayManager after this call is built is not
     * seen.
     */
    public final PayClient client;

    public PayCall(PayCallBuilder builder) {
        payParam = PayCallBuilder.getPayParam(builder);
        listener = PayCallBuilder.getListener(builder);
        activity = PayCallBuilder.getActivity(builder);
        CallRecord record = PayCallBuilder.getCallRecord(builder);
        accountId = PayCallBuilder.getAccountId(builder);
        merchantId = PayCallBuilder.getMerchantId(builder);
        uidBusiness = PayCallBuilder.getUidBusiness(builder);
        client = PayManager.instance.getPayClient();

    }

    /**
     * With no client, the listener (if any) gets onError with -100 as both codes on the calling
     * thread. Otherwise the method returns at once and client.pay runs on the bolts background
     * executor; the returned Task is not kept.
     */
    public void pay() {
        if (client == null) {
            PayLog.log("payClient is null, not init");
            if (listener != null) {
                listener.onError(payParam, -100, -100, "payClient is null, not init");
            }
            return;
        }
        PayLog.log("call pay");

        Task.call(() -> {
            client.pay(PayCall.this);
            // Task.call needs a Callable result, so null is returned.
            return null;
        }, Task.BACKGROUND_EXECUTOR);

    }

    public String getAccountId() {
        return accountId;
    }

    public Activity getActivity() {
        return activity;
    }

    public PayListener getListener() {
        return listener;
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getUidBusiness() {
        return uidBusiness;
    }

    public CallRecord getCallRecord() {
        return null;
    }

    public static class PayCallBuilder {
        public PayParam payParam;
        public PayListener listener;

        public String accountId;
        public Activity activity;
        public String merchantId;
        public String uidBusiness;

        /**
         * Checks payParam, activity and uidBusiness in that order; listener and merchantId may
         * stay null. accountId must be set first, because parseUid dereferences it.
         */
        public PayCall build() {
            if (payParam == null) {
                throw new RuntimeException("PaySDK [PayCall] payParam not be null");
            }
            if (activity == null) {
                throw new RuntimeException("PaySDK[PayCall] activity not be null");
            }
            if (uidBusiness == null) {
                throw new RuntimeException("PaySDK [PayCall] uidBusiness not be null");
            }

            long uid = parseUid();
            // Stores the parsed uid in the shared AppContext on every build, before the PayCall
            // exists, so it also affects later ack requests that read AppContext.
            AppContext.instance.setAppUid(uid);

            return new PayCall(this);
        }

        public PayCallBuilder setAccountId(@NonNull String id) {
            // TextUtils.isEmpty treats null as empty, so null is rejected here too.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("accountId can't be empty!");
            }
            accountId = id;
            return this;
        }

        /**
         * Example: "app,v1,12345" splits into three parts and returns 12345. "app,v1," splits into
         * only two parts, because split drops trailing empty strings, so it throws. "app,v1,0" and
         * "app,v1,null" throw the uid error, and "app,v1,abc" fails in Long.parseLong with
         * NumberFormatException.
         */
        public final long parseUid() {
            String prefix = "app,v1,";
            boolean startsWith = accountId.startsWith(prefix);
            String[] split = accountId.split(",");
            if (!startsWith || split.length != 3) {
                throw new RuntimeException("PaySDK PayCall, accoundId illegal");
            }
            String appUid = split[2];
            if ("null".equals(appUid) || "0".equals(appUid)) {
                throw new RuntimeException("PaySDK appUid not be null or 0");
            }
            return Long.parseLong(appUid);
        }

        /**
         * These static accessors are what the PayCall constructor reads the builder through.
         */
        public static PayParam getPayParam(PayCallBuilder builder) {
            return builder.payParam;
        }

        public static PayListener getListener(PayCallBuilder builder) {
            return builder.listener;
        }

        public static Activity getActivity(PayCallBuilder builder) {
            return builder.activity;
        }

        public static CallRecord getCallRecord(PayCallBuilder builder) {
            return null;
        }

        public static String getAccountId(PayCallBuilder builder) {
            return builder.accountId;
        }

        public static String getMerchantId(PayCallBuilder builder) {
            return builder.merchantId;
        }

        public static String getUidBusiness(PayCallBuilder builder) {
            return builder.uidBusiness;
        }

        public PayCallBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PayCallBuilder setListener(PayListener listener) {
            this.listener = listener;
            return this;
        }

        public PayCallBuilder setPayParam(PayParam payParam) {
            this.payParam = payParam;
            return this;
        }

        public PayCallBuilder setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public PayCallBuilder setUidBusiness(String uidBusiness) {
            this.uidBusiness = uidBusiness;
            return this;
        }
    }
}
