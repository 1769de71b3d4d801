/*
 * Runs Play Billing purchases, SKU lookups, server verification, acknowledgement and order
 * restoration, and passes every outcome to the listener that PayCallbackManager holds. init builds
 * the BillingClient and a StateManager. The StateManager connects, retries after a failure, queues
 * SKU queries and keeps one waiting pay request until a connection exists and the SKU details are
 * cached. A pay call resolves its SKU on the main thread, fetches the details when they are
 * missing, then either launches the billing flow or restores an owned purchase, and new purchases
 * come back through onPurchasesUpdated. Purchases are reported to the server on a background Task,
 * and the result is delivered on the UI thread.
 */
package googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import paydata.ApiResponse;
import paydata.AckResult;
import paydata.PurchaseRecord;
import paydata.RestoreEntry;
import paydata.RestoreInfo;
import paydata.RestoreList;

import paysupport.AppContext;
import paysupport.PayLog;
import paysupport.PayTrace;
import paysupport.RestoreCallback;
import paysupport.ResultHandler;

import payutil.AccountIdChecker;
import payutil.AckModelFactory;
import payutil.SkuMapper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import bolts.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kjv.bible.daily.paysdk.core.model.AckModel;

import pay.AckCallback;
import pay.CallRecord;
import pay.PayAckHelper;
import pay.PayCall;
import pay.PayClient;
import pay.PayListener;
import pay.PayParam;
import pay.PayloadBuilder;
import pay.ProductType;
import pay.QueryCall;
import pay.QueryParam;

/**
 * Google Play 支付实现
 */
public class GooglePayClient implements PayClient,PayListener  {

    /**
     * Bound in the constructor to onPurchasesUpdated and passed to the BillingClient builder in
     * init, so every purchase result from the billing library goes through that one method.
     */
    public final PurchasesUpdatedListener purchaseUpdateListener;

    /**
     * Keyed by SkuMapper.cacheKey(type, sku). storeSkuDetails fills it after a successful query
     * and getCachedSkuDetails reads it, so a pay request queries the store only when its key is
     * absent.
     */
    public final Map<String, SkuDetails> skuDetailsMap = new ConcurrentHashMap<>();//sku 缓存
    /**
     * Maps a SKU type, either a query's pay type or the type the store reports on SkuDetails, to
     * the SKUs seen under it. findSkuGroup searches it to learn which type an incoming purchase
     * has.
     */
    public final Map<String, Set<String>> productGroups = new ConcurrentHashMap<>();//商品分类：subs, inapp, 归类同组的sku
    /**
     * Fallback resolver that resolveRestoreSku uses when the request carries no PayloadBuilder of
     * its own.
     */
    public final PayloadBuilder skuPicker;
    /**
     * Runs the pay flow, SKU query responses and delayed reconnect attempts on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on the first init, so any later init returns this instance without building a second
     * BillingClient or StateManager.
     */
    public boolean initialized = false;
    public BillingClient billingClient;
    public StateManager stateManager;

    /**
     * skuType and sku hold the item that launchBillingFlow last showed. onPurchasesUpdated
     * restores exactly that item when the flow ends with response code 7 while restoring is set.
     */
    public String skuType;
    public String sku;
    /**
     * Developer payload of the latest pay call, normalized to an empty string. processPurchase
     * passes it to AckModelFactory.create when it reports a purchase to the server.
     */
    public String payload;
    public String requestId;
    /**
     * True when the last loaded pay request had resume flag 1. It decides whether a failed
     * purchase update with code 7 leads to restorePurchase or to onError.
     */
    public boolean restoring;

    public GooglePayClient() {
        // The listener and the picker are created once and kept in final fields, so the listener
        // registered with the BillingClient is always this same instance.
        purchaseUpdateListener = this::onPurchasesUpdated;
        skuPicker = GooglePayClient::pickSku;
    }

    @Override
    public GooglePayClient init(Context context) {
        if (initialized) {
            return this;
        }
        PayLog.log("GooglePayClient: init()");
        initialized = true;
        AppContext con = AppContext.instance;
        con.init(context);
        if (con.getEnvProvider() == null) {
            throw new IllegalArgumentException("onEnvProvider must be set!");
        }
        // enablePendingPurchases lets the library deliver purchases in the pending state, which
        // onPurchasesUpdated reports as error -103.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build();
        if (con.getRestoreCallback() != null) {
            con.getRestoreCallback().onReady();
        }
        // Building the StateManager starts the first connection attempt at once. A successful
        // connection also runs restoreAllPurchases.
        stateManager = new StateManager(billingClient);
        return this;
    }

    @Override
    public GooglePayClient query(QueryCall query) {
        // If the client is not yet connected, the query waits in pendingQueries until the
        // connection succeeds.
        stateManager.enqueueQuery(query);
        return this;
    }

    @Override
    public GooglePayClient pay(PayCall pay) {
        this.requestId = pay.getUidBusiness();
        String devPayload = pay.getPayParam().getDeveloperPayload();
        if (TextUtils.isEmpty(devPayload)) {
            devPayload = "";
        }
        this.payload = devPayload;
        PayLog.log("GooglePayClient call Pay");
        PayCallbackManager.get().clear();
        PayCallbackManager.get().setListener(pay.getListener());
        mainHandler.post(() -> GooglePayClient.this.startPayFlow(pay));
        return this;
    }

    @Override
    public void consume(ProductType type, @NonNull final PurchaseRecord record, final AckCallback callback) {
        PayLog.log("4.bussiss confirm");
        consumePurchase(type, record.getPurchase(), record.getSku(), callback);
    }

    @Override
    public void clear() {
        PayCallbackManager.get().clear();
        if (stateManager != null) {
            if (stateManager.waitingRequest != null) {
                stateManager.waitingRequest = null;
            }
            stateManager.pendingQueries.clear();
        }
    }

    @Override
    public void onRestored(PayParam pay, boolean success, RestoreInfo info, @NonNull PurchaseRecord record) {
        PayCallbackManager.get().onRestored(pay, success, info, record);
    }

    @Override
    public void onPurchased(PayParam pay, Purchase purchase) {
        PayCallbackManager.get().onPurchased(pay, purchase);
    }

    @Override
    public void onError(PayParam pay, int statCode, int reasonCode, String message) {
        PayLog.log("onPayFail, payStateCode = " + statCode + ";detailCode = " + reasonCode);
        PayCallbackManager.get().onError(pay, statCode, reasonCode, message);
    }

    @Override
    public void startConnection(ResultHandler handler, boolean repaired) {
        // Maps the first SKU of each purchase to its type. Inapp entries are written after subs
        // ones, so a SKU listed under both ends up as inapp.
        Map<String, String> hashMap = new HashMap<>();
        final List<Purchase> purchases = new ArrayList<>();
        // queryPurchases answers synchronously. A null list is taken as Play services being
        // unavailable: the handler gets onFailure(1) and nothing further happens.
        Purchase.PurchasesResult subsResult = billingClient.queryPurchases("subs");
        if (subsResult.getPurchasesList() != null) {
            for (Purchase purchase : subsResult.getPurchasesList()) {
                hashMap.put(purchase.getSkus().get(0), "subs");
            }
        } else {
            PayLog.log("No Google Service!");
            handler.onFailure(1);
            return;
        }
        Purchase.PurchasesResult inappResult = billingClient.queryPurchases("inapp");
        if (inappResult.getPurchasesList() != null) {
            for (Purchase purchase : inappResult.getPurchasesList()) {
                hashMap.put(purchase.getSkus().get(0), "inapp");
            }
        } else {
            PayLog.log("No Google Service!");
            handler.onFailure(1);
            return;
        }

        purchases.addAll(subsResult.getPurchasesList());
        purchases.addAll(inappResult.getPurchasesList());


        List<Purchase> temp = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // State 1 is the billing library's purchased state. With repaired false, acknowledged
            // purchases are kept and checked again; with repaired true, only unacknowledged ones
            // remain.
            if (purchase == null || purchase.getPurchaseState() != 1 || (purchase.isAcknowledged() && repaired)) {
                continue;
            }
            temp.add(purchase);
        }
        PayLog.log("repair order count: " + temp.size());
        // When nothing qualifies, the handler receives onEmpty and then an empty RestoreList, so
        // the caller still gets a restore result on this path.
        if (temp.isEmpty()) {
            handler.onEmpty();
            RestoreList restoreList = new RestoreList();
            restoreList.setEntries(new ArrayList<>(0));
            handler.onRestoreResult(restoreList);
            return;
        }
        final List<Task<RestoreEntry>> tasks = new ArrayList<>();
        for (final Purchase purchase : temp) {
            // checkPurchase sends trace status 1 when repaired is false and 0 when it is true. A
            // failed check posts onFailure(-1) and yields null.
            Task<RestoreEntry> task = Task.call(() -> GooglePayClient.checkPurchase(purchase, repaired, hashMap, handler), Task.BACKGROUND_EXECUTOR);
            tasks.add(task);
        }
        // Waits for every check task. handleRepairResult then drops the null entries before it
        // calls onRestoreResult.
        Task.whenAllResult(tasks)
            .continueWith((task) -> GooglePayClient.handleRepairResult(handler, task));
    }

    /**
     * Chooses the SKU to restore from the preferred list and the owned list. Example: preferred
     * [a,b] with owned [c,b] gives b, owned [c,d] gives c, owned empty gives a, and both lists
     * empty gives null.
     */
    public static String pickSku(List<String> preferList, List<String> purchasedList) {
        int preferSize = preferList != null ? preferList.size() : 0;
        int purchaseSize = purchasedList != null ? purchasedList.size() : 0;
        if (preferSize == 0) {
            return purchaseSize > 0 ? purchasedList.get(0) : null;
        }
        if (purchaseSize == 0) {
            return preferList.get(0);
        }
        for (String pickable : purchasedList) {
            if (!TextUtils.isEmpty(pickable) && preferList.contains(pickable)) {
                return pickable;
            }
        }
        return purchasedList.get(0);
    }

    /**
     * 处理购买更新
     * 支付成功的订单
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                String sku = purchase.getSkus().get(0);
                // Returns null for a SKU that was never queried in this session, so its type is
                // unknown at this point.
                String skuType = findSkuGroup(sku);
                switch (purchase.getPurchaseState()) {
                    case 1:
                        if (TextUtils.isEmpty(skuType)) {
                            // With an unknown type and an account id that AccountIdChecker
                            // accepts, the SKU is queried as both subs and inapp. Each query that
                            // succeeds runs processPurchase with its own type.
                            AccountIdentifiers appAccId = purchase.getAccountIdentifiers();
                            String accountId = appAccId != null ? appAccId.getObfuscatedAccountId() : "";
                            if (AccountIdChecker.isValidAccount(accountId)) {
                                queryThenRun("subs", sku, () -> processSubsPurchase(purchase));
                                queryThenRun("inapp", sku, () -> processInappPurchase(purchase));
                            }
                        } else {
                            // For a known type, the listener is told of the purchase first and
                            // processPurchase then reports it to the server.
                            processPurchase(purchase, skuType, true, true, false);
                        }
                        break;
                    // State 2 is pending. It is reported as error -103 along with the billing
                    // response code, and nothing is sent to the server.
                    case 2:
                        PayLog.log("purchasesUpdated sku: " + sku + " PENDING");
                        onError(null, -103, responseCode, billingResult.getDebugMessage());
                        break;
                    default:
                        break;
                }
            }
        } else {
            boolean resume = restoring;
            PayLog.log("purchasesUpdated: " + resume + "; code = " + responseCode);
            // Response code 7 is the billing library's item-already-owned code. While restoring,
            // the last launched item is restored with isDirectCheck true, which makes
            // processPurchase report it even when it is already acknowledged.
            if (responseCode == 7 && resume) {//如果需要恢复类型
                restorePurchase(skuType, sku, true);
            } else {
                onError(null, responseCode, responseCode, billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 获取有效的PayParam
     */
    public PayParam buildRequest(String payType, String sku) {
        return new PayParam.PayParamBuilder()
            .setPayType(payType)
            .setSku(sku)
            .build();
    }

    /**
     * Resume flag 1 marks a restore and 0 a normal purchase, as onSkuDetailsLoaded reads it.
     */
    public PayParam buildRequestWithResume(String payType, String sku, int resumePurchase) {
        return new PayParam.PayParamBuilder()
            .setPayType(payType)
            .setSku(sku)
            .setResumePurchase(resumePurchase)
            .build();
    }

    /**
     * Pay types other than subs and inapp are dropped here without any callback.
     */
    private void startPayFlow(PayCall call) {
        String payType = call.getPayParam().getPayType();
        if ("subs".equals(payType) || "inapp".equals(payType)) {
            stateManager.requestPay(call);
        }
    }

    /**
     * Handles the connection lifecycle and the work that needs a connection. Queries wait in
     * pendingQueries until connected, and one pay call waits in waitingRequest until its SKU
     * details are cached.
     */
    public class StateManager {

        public final BillingClient billingClient;
        /**
         * Holds at most one pay call. A newer request that also misses the cache or the connection
         * replaces the older one.
         */
        public PayCall waitingRequest;

        /**
         * connecting blocks overlapping startConnection calls. connected becomes true only in a
         * successful setup callback.
         */
        public boolean connecting = false;
        public boolean connected = false;

        /**
         * Worked count: the first attempt fails and retryCount goes 0 to 1, then failures take it
         * to 2 and 3, and the fourth failure resets it to 0 with no retry scheduled. That makes
         * four attempts 5 s apart, after which only a new connect call tries again.
         */
        public final long maxRetries = 3;
        public final long retryDelayMs = 5000L;
        public int retryCount;
        /**
         * Kept in a field so connect can remove a scheduled copy before it starts another attempt.
         */
        public final Runnable retryTask = () -> {
            connect();
        };
        /**
         * A query already present, by equals, is not added a second time.
         */
        public final ArrayList<QueryCall> pendingQueries = new ArrayList<>();

        /**
         * A null client throws. The constructor starts connecting right away.
         */
        public StateManager(BillingClient billingClient) {
            this.billingClient = billingClient;
            if (this.billingClient == null) {
                throw new RuntimeException(
                    "GooglePayStateManager init, billingClient must not be Null!");
            }
            connect();
        }

        /**
         * A null call, or one whose activity is finishing, only triggers connect and gets no
         * callback.
         */
        public void requestPay(PayCall call) {
            if (call == null || call.getActivity().isFinishing()) {
                connect();
                return;
            }
            PayListener callback = call.getListener();
            // While disconnected, the listener receives error -1. An inapp request stops there,
            // while a subs request goes on and may wait for the connection.
            if (!connected) {
                if (callback != null) {
                    callback.onError(null, -1, -1, "google pay, connect fail");
                }
                if ("inapp".equals(call.getPayParam().getPayType())) {
                    return;
                }
            }
            String sku = resolveSku(call);
            // For a restore, resolveSku checks owned purchases. Finding no SKU reports -101 and
            // ends the request.
            if (call.getPayParam().getResumePurchase() == 1 && TextUtils.isEmpty(sku)) {
                if (callback != null) {
                    callback.onError(call.getPayParam(), -101, 0, "restore order id not found");
                }
                connect();
                return;
            }
            String payType = call.getPayParam().getPayType();
            SkuDetails skuDetails = getCachedSkuDetails(SkuMapper.toSkuType(payType), sku);
            // On a cache miss, this call becomes waitingRequest and a single-SKU query is queued.
            // processWaitingTask launches the call once the response fills the cache.
            if (skuDetails == null) {//没查询过，就去查询
                List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                QueryParam param = new QueryParam.QueryParamBuilder()
                    .setPayType(payType)
                    .setSkuList(skuList)
                    .build();
                waitingRequest = call;
                enqueueQuery(new QueryCall.QueryCallBuilder()
                    .setQueryParam(param)
                    .build());
            } else {
                // On a cache hit, a connected client launches at once. Otherwise the call waits
                // until flushPendingQueries runs processWaitingTask after the setup succeeds.
                if (connected) {
                    // 如果连接成功了,就可以直接发起购买请求
                    onSkuDetailsLoaded(call, skuDetails);
                    waitingRequest = null;
                } else {
                    waitingRequest = call;
                    connect();
                }
            }
        }

        /**
         * connect does nothing while connected or while an attempt is in flight. The setup result
         * arrives later in a callback, so a query made while disconnected is queued rather than
         * sent.
         */
        public void enqueueQuery(QueryCall call) {
            connect();

            if (connected) {
                querySkuDetails(call);
            } else {
                if (!pendingQueries.contains(call)) {
                    pendingQueries.add(call);
                }
            }
        }

        /**
         * Drops the waiting call if its activity is finishing. Otherwise it launches the call only
         * when its SKU details are cached, and leaves it waiting for a later query response when
         * they are not.
         */
        public void processWaitingTask() {
            if (waitingRequest != null && waitingRequest.getActivity().isFinishing()) {
                waitingRequest = null;
            }

            if (waitingRequest != null) {
                SkuDetails skuDetails = lookupSkuDetails(waitingRequest);
                PayLog.log("process waiting task, sku = " + skuDetails);
                if (skuDetails != null) {
                    onSkuDetailsLoaded(waitingRequest, skuDetails);
                    waitingRequest = null;
                }
            } else {
                PayLog.log("no waiting task");
            }
        }

        /**
         * 查询sku
         */
        public void querySkuDetails(QueryCall call) {
            String skuType = call.getQueryParam().getPayType();
            Set<String> identifiers = productGroups.get(call.getQueryParam().getPayType());
            if (identifiers == null) {
                identifiers = new HashSet<>();
                productGroups.put(call.getQueryParam().getPayType(), identifiers);
            }
            List<String> skuList = new ArrayList<>(call.getQueryParam().getSkuList());
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(skuList).setType(skuType);
            billingClient.querySkuDetailsAsync(paramsBuilder.build(),
                (billingResult, skuDetailsList) -> mainHandler.post(() ->
                    onSkuDetailsResponse(call, billingResult, skuDetailsList)));
        }

        /**
         * isSuc is true only for an OK response with at least one detail. Example: OK with an
         * empty list still runs processWaitingTask but reports -102 and calls onQueryResult with
         * false.
         */
        private void onSkuDetailsResponse(QueryCall callback, BillingResult result, List<SkuDetails> list) {
            int responseCode = result.getResponseCode();
            String msg = result.getDebugMessage();
            PayLog.log("google payquery sku result, code：" + responseCode + ", msg: " + msg);
            boolean isSuc = false;
            if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                if (list.size() > 0) {
                    isSuc = true;
                }
                for (SkuDetails details : list) {
                    // Each detail is cached and its SKU is filed under the type the store reports.
                    // That lets findSkuGroup later type purchases of this SKU.
                    storeSkuDetails(details);
                    Set<String> skuSet = productGroups.get(details.getType());
                    if (skuSet == null) {
                        skuSet = new HashSet<>();
                        productGroups.put(details.getType(), skuSet);
                    }
                    skuSet.add(details.getSku());
                }
                processWaitingTask();
            }
            if (!isSuc) {
                //没有查询sku 就不能开启购买流程
                onError(null, -102, -102, msg);
            }
            // The query's own listener always hears the result, on failure too. queryThenRun
            // relies on this to decide whether to run its task.
            if (callback.getListener() != null) {
                callback.getListener().onQueryResult(callback.getQueryParam(), isSuc, list);
            }
            PayLog.log("google pay query sku result = " + isSuc + ", type = " + callback.getQueryParam().getPayType());
        }

        /**
         * Sends every queued query and clears the queue, then tries the waiting pay call with
         * whatever is already cached. The queries answer later and retry the waiting call
         * themselves.
         */
        public void flushPendingQueries() {
            for (QueryCall query : pendingQueries) {
                if (query != null) {
                    querySkuDetails(query);
                }
            }
            pendingQueries.clear();
            processWaitingTask();
        }

        /**
         * Returns early while connected or connecting. It removes any scheduled retry, so a manual
         * connect and a delayed one do not overlap.
         */
        public void connect() {
            if (connected ||
                connecting) {
                return;
            }
            connecting = true;
            PayLog.log("google pay, connecting ...");
            mainHandler.removeCallbacks(retryTask);
            try {
                billingClient.startConnection(
                    new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                //google play存在的时候恢复未消耗商品方法
                                restoreAllPurchases();
                                PayLog.log("google pay connected");
                                retryCount = 0;
                                connected = true;
                                connecting = false;
                                flushPendingQueries();
                            } else {
                                onError(null, -1, responseCode, "google pay connect fail = " + billingResult.getDebugMessage());
                                PayLog.log("google pay connect fail, retry after 5s, code = " + responseCode + ", msg = " + billingResult.getDebugMessage());
                                onBillingServiceDisconnected();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Clears both flags so the next connect, scheduled or manual, can
                            // start a fresh attempt.
                            connected = false;
                            connecting = false;
                            if (retryCount < maxRetries) {
                                retryCount++;
                                mainHandler.postDelayed(retryTask, retryDelayMs);
                            } else {
                                retryCount = 0;
                            }
                        }
                    });
            } catch (Exception e) {
                PayLog.log("startConnection fail = " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Records the resume flag in PayTrace for this type and SKU, and processPurchase reads it back
     * later. Flag 1 restores an owned purchase instead of opening the billing flow.
     */
    public void onSkuDetailsLoaded(PayCall request, @NonNull SkuDetails skuDetail) {
        int resume = request.getPayParam().getResumePurchase();//1补单，0正常
        PayTrace.record(request.getPayParam().getPayType(), skuDetail.getSku(), resume);
        PayListener callback = request.getListener();
        restoring = (resume == 1);//1补单
        if (resume == 1) {
            restorePurchase(request.getPayParam().getPayType(), skuDetail.getSku(), false);
            return;
        }
        // A finishing activity gets no flow and no callback.
        if (!request.getActivity().isFinishing()) {
            request.getCallRecord();
            launchBillingFlow(
                skuDetail.getType(),
                skuDetail.getSku(),
                request.getAccountId(),
                request.getMerchantId(),
                null,
                request.getActivity(),
                callback);
        }
    }

    /**
     * Looks the details up again from the cache. When they are missing, it logs and returns
     * without calling the listener.
     */
    public void launchBillingFlow(
        String skuType,
        String sku,
        String accountId,
        String merchantId,
        CallRecord record,
        Activity activity,
        PayListener callback) {
        SkuDetails detail = getCachedSkuDetails(skuType, sku);
        if (detail == null) {
            PayLog.log("google pay, detail is null, sku = " + sku + ", type = " + skuType);
            return;
        }
        // Stored for onPurchasesUpdated, which restores this item if the flow reports code 7 while
        // restoring.
        this.skuType = skuType;
        this.sku = sku;
        PayLog.log("no Flow Show");
        // The account and merchant ids become the flow's account and profile identifiers. The
        // account id returns on the Purchase, where AccountIdChecker inspects it.
        BillingFlowParams flowParams =
            BillingFlowParams.newBuilder()
                .setSkuDetails(detail)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(merchantId)
                .build();
        // Only the launch code is logged here. The purchase outcome arrives later through
        // purchaseUpdateListener.
        int code = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        PayLog.log("show pay, code = " + code);
    }

    /**
     * A restore request picks among owned SKUs, and a normal request maps its configured SKU
     * through SkuMapper.
     */
    public String resolveSku(PayCall call) {
        PayParam request = call.getPayParam();
        String sku =
            request.getResumePurchase() == 1
                ? resolveRestoreSku(request)
                : resolvePurchaseSku(request);
        return sku;
    }

    private String resolvePurchaseSku(PayParam request) {
        return SkuMapper.resolveSku(request.getSku());//获取标记的sku
    }

    /**
     * Preferred SKUs come from the request and owned SKUs from queryOwnedPurchases. A
     * PayloadBuilder on the request takes priority over pickSku.
     */
    private String resolveRestoreSku(PayParam request) {
        PayloadBuilder payloadBuilder = request.getPayloadBuilder();
        String resumeType = request.getPayType();
        List<String> skuList = request.getSkuList();
        List<String> purchaseSkuList = queryOwnedPurchases(resumeType);
        return (payloadBuilder != null)
            ? payloadBuilder.build(skuList, purchaseSkuList)
            : skuPicker.build(skuList, purchaseSkuList);
    }

    @NonNull
    public List<String> queryOwnedPurchases(String payType) {
        PayLog.log("query Purchase, payType " + payType);
        String skuType = SkuMapper.toSkuType(payType);
        List<String> skuList = new ArrayList<>();
        if (skuType == null) {
            return skuList;
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase != null && purchase.getPurchaseState() == 1 && purchase.isAutoRenewing()) {
                    skuList.add(purchase.getSkus().get(0));
                }
            }
        }
        return skuList;
    }

    /**
     * 恢复所有未确认的商品
     */
    public void restoreAllPurchases() {
        Map<String, String> skuTypeHashMap = new HashMap<>();
        final List<Purchase> purchases = new ArrayList<>();
        Purchase.PurchasesResult subsResult = billingClient.queryPurchases("subs");
        if (subsResult.getPurchasesList() != null) {
            for (Purchase purchase : subsResult.getPurchasesList()) {
                skuTypeHashMap.put(purchase.getSkus().get(0), "subs");
            }
        } else {
            PayLog.log("No Google Service!");
            return;
        }
        Purchase.PurchasesResult inappResult = billingClient.queryPurchases("inapp");
        if (inappResult.getPurchasesList() != null) {
            for (Purchase purchase : inappResult.getPurchasesList()) {
                skuTypeHashMap.put(purchase.getSkus().get(0), "inapp");
            }
        } else {
            PayLog.log("No Google Service!");
            return;
        }
        purchases.addAll(subsResult.getPurchasesList());
        purchases.addAll(inappResult.getPurchasesList());
        List<Purchase> temp = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase == null || purchase.getPurchaseState() != 1 || purchase.isAcknowledged()) {
                continue;
            }
            temp.add(purchase);
        }
        PayLog.log("restore orders count: " + temp.size());
        final List<Task<RestoreEntry>> tasks = new ArrayList<>();
        for (final Purchase purchase : temp) {
            // restoreOrder calls the server only for account ids that isAppAccount accepts. Every
            // other purchase yields null.
            Task<RestoreEntry> task = Task.call(() -> GooglePayClient.restoreOrder(purchase, skuTypeHashMap), Task.BACKGROUND_EXECUTOR);
            tasks.add(task);
        }
        Task.whenAllResult(tasks)
            .continueWith(GooglePayClient::handleRestoreResult);
    }

    /**
     * Scans purchased entries of the mapped type whose first SKU equals sku. Each match goes
     * through processPurchase without a purchase notice, and isDirectCheck decides whether it is
     * reported even when already acknowledged.
     */
    public void restorePurchase(String type, final String sku, boolean isDirectCheck) {
        PayLog.log("Request Server, payType = " + type);
        final String payType = SkuMapper.toSkuType(type);
        // An unmapped type fails at once with -101, and the PayParam is marked as a restore.
        if (payType == null) {
            onError(
                buildRequestWithResume(type, sku, 1),
                -101,
                0,
                "恢复购买失败");
            return;
        }

        final List<Purchase> purchases = new ArrayList<>();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(payType);
        if (purchasesResult.getPurchasesList() != null) {
            purchases.addAll(purchasesResult.getPurchasesList());
        }
        boolean isFound = false;
        if (!purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase == null || purchase.getPurchaseState() != 1) {
                    continue;
                }
                if (!TextUtils.isEmpty(sku) && sku.equals(purchase.getSkus().get(0))) {
                    isFound = true;
                    processPurchase(purchase, payType, false, false, isDirectCheck);
                }
            }
        }
        // -101 is reported only when no purchase matched. An empty sku never matches, so it always
        // ends here.
        if (!isFound) {
            onError(
                buildRequestWithResume(type, sku, 1),
                -101,
                0,
                "恢复购买失败");
        }
    }

    /**
     * Copies the keys before iterating. It returns the first type whose set holds the SKU, and
     * because ConcurrentHashMap iteration order is unspecified, a SKU filed under two types may
     * resolve to either.
     */
    public String findSkuGroup(String sku) {
        List<String> types = new ArrayList<>(productGroups.keySet());
        for (String type : types) {
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            Set<String> skuSet = productGroups.get(type);
            if (skuSet != null && skuSet.contains(sku)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Builds a one-SKU QueryCall whose listener runs the task only when the query succeeds, then
     * starts it with query().
     */
    public void queryThenRun(
        @NonNull String skuType, @NonNull String sku, @NonNull Runnable task) {
        final List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);
        QueryParam param = buildQueryParam(skuType, skuList);

        QueryCall querySkuCall = new QueryCall.QueryCallBuilder()
            .setQueryParam(param)
            .setListener((queryParam, success, details) -> runIfSuccess(task, queryParam, success, details))
            .build();
        querySkuCall.query();
    }

    private void processSubsPurchase(Purchase purchase) {
        processPurchase(purchase, "subs", true, true, false);
    }

    private void processInappPurchase(Purchase purchase) {
        processPurchase(purchase, "inapp", true, true, false);
    }

    /**
     * Ignores a null purchase, an empty type or a state other than purchased. noticeCall is not
     * read, ack controls the onPurchased notice, and check forces the server report.
     */
    public void processPurchase(
        Purchase purchase,
        String skuType,
        boolean noticeCall,
        boolean ack,
        boolean check) {
        if (purchase == null || TextUtils.isEmpty(skuType) || purchase.getPurchaseState() != 1) {
            return;
        }
        AccountIdentifiers appAccId = purchase.getAccountIdentifiers();
        String accountId = appAccId != null ? appAccId.getObfuscatedAccountId() : "";

        if (ack) {
            onPurchased(buildRequest(skuType, purchase.getSkus().get(0)), purchase);
        }
        // Reads the resume flag that onSkuDetailsLoaded recorded, which handlePayResult later
        // resets to 0. Status 1 marks a restore and skips the account check.
        int traceStatus = PayTrace.getStatus(skuType, purchase.getSkus().get(0));
        if (traceStatus != 1) {
            // Subs skip the account check when check is true, inapp always needs a valid account,
            // and any other type is not checked.
            if ("subs".equals(skuType)) {
                if (!check && !AccountIdChecker.isValidAccount(accountId)) {
                    return;
                }
            } else if ("inapp".equals(skuType)) {
                if (!AccountIdChecker.isValidAccount(accountId)) {
                    return;
                }
            }
        }
        // 上报,防止重复上报
        if (!purchase.isAcknowledged() || traceStatus == 1 || check) {
            PayLog.log("1.Google pay finish");
            final AckModel ackModel = AckModelFactory.create(purchase, traceStatus, skuType, payload);
            // The server call runs on a background executor and its result is handled on the UI
            // thread, where listeners are notified.
            Task.call(() -> requestPayResult(ackModel), Task.BACKGROUND_EXECUTOR)
                .continueWith((task) -> GooglePayClient.this.handlePayResult(ackModel, purchase, skuType, traceStatus, task), Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Only the success flag matters. The query param and the details are ignored.
     */
    public static void runIfSuccess(
        Runnable task, QueryParam param, boolean success, List<SkuDetails> skuDetails) {
        if (success) {
            task.run();
        }
    }

    /**
     * Consumable products are consumed, so they can be bought again, while non-consumables and
     * subscriptions are acknowledged. Any other type does nothing, and the listener is never
     * called.
     */
    public void consumePurchase(
        ProductType type, final Purchase purchase, final String sku, final AckCallback listener) {
        String token = purchase.getPurchaseToken();
        if (ProductType.INAPP_CONSUME.equals(type)) {
            // 普通商品，做消耗
            PayLog.log("INAPP_CONSUME: " + sku + " acking ...");
            ConsumeParams params =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            billingClient.consumeAsync(params, (result, outToken) -> onConsumeAck(purchase, listener, sku, result, outToken));
        } else if (ProductType.INAPP_NON_CONSUME.equals(type)) {
            PayLog.log("INAPP_NON_CONSUME: " + sku + " acking...");
            // 管理型商品，做确认
            AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            billingClient.acknowledgePurchase(params, result -> onNonConsumeAck(purchase, listener, sku, result));
        } else if (ProductType.SUBS.equals(type)) {
            PayLog.log("SUBS " + sku + " acking ...");
            // 订阅型商品，做确认
            AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            billingClient.acknowledgePurchase(params, result -> onSubsAck(purchase, listener, sku, result));
        }
    }

    /**
     * Response code 0 is success. Any other code goes to the listener's onFail with that code, and
     * the same holds for the two handlers below.
     */
    private void onConsumeAck(
        Purchase purchase, AckCallback listener, String sku, BillingResult result, String rawToken) {
        if (result.getResponseCode() == 0) {
            notifyAckSuccess(purchase, listener);
            PayLog.log("Google Play ack CONSUME: " + sku);
        } else {
            notifyAckFail(result.getResponseCode(), purchase, listener);
            PayLog.log("Google Play ack CONSUME fail: " + sku + ", code = " + result.getResponseCode());
        }
    }

    private void onNonConsumeAck(
        Purchase purchase, AckCallback listener, String sku, BillingResult result) {
        if (result.getResponseCode() == 0) {
            notifyAckSuccess(purchase, listener);
            PayLog.log("Google Play INAPP_NON_CONSUME ack success: " + sku);
        } else {
            notifyAckFail(result.getResponseCode(), purchase, listener);
            PayLog.log("Google Play INAPP_NON_CONSUME ack fail: " + sku + ", code = " + result.getResponseCode());
        }
    }

    private void onSubsAck(Purchase purchase, AckCallback listener, String sku, BillingResult result) {
        if (result.getResponseCode() == 0) {
            notifyAckSuccess(purchase, listener);
            PayLog.log("Google Play SUBS ack success: " + sku);
        } else {
            notifyAckFail(result.getResponseCode(), purchase, listener);
            PayLog.log("Google Play SUBS ack fail: " + sku + ", code = " + result.getResponseCode());
        }
    }

    /**
     * A null listener is allowed and simply skipped, in both notify methods.
     */
    public void notifyAckSuccess(Purchase purchase, AckCallback listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void notifyAckFail(int code, Purchase purchase, AckCallback listener) {
        if (listener != null) {
            listener.onFail(code);
        }
    }

    /**
     * Runs on a background executor. Server code 0 builds an entry, whose code and detail are
     * filled only when the response has data. Any other outcome posts onFailure(-1) to the UI
     * thread and returns null, so the aggregate result leaves it out.
     */
    public static RestoreEntry checkPurchase(Purchase purchase, boolean repaired, Map<String, String> type, ResultHandler resultHandler) throws Exception {
        AckModel ackModel =
            AckModelFactory.create(purchase, !repaired ? 1 : 0, type.get(purchase.getSkus().get(0)), "");
        ApiResponse<AckResult> result = PayAckHelper.ackPurchase(ackModel);
        if (result != null && result.code == 0) {
            RestoreInfo restoreInfo = new RestoreInfo();
            if (result.data != null) {
                restoreInfo.setDetail(result.data.detail);
                restoreInfo.setCode(result.code);
            }
            PurchaseRecord r = new PurchaseRecord(ackModel._payType, ackModel.purchase_token, ackModel.product_id);
            r.setPurchase(purchase);
            RestoreEntry entry = new RestoreEntry();
            entry.setPurchase(purchase);
            entry.setRecord(r);
            entry.setInfo(restoreInfo);
            return entry;
        }
        //没有处理成功的订单会弹这个
        if (result != null) {
            PayLog.log("paycenter check code " + result.code);
        } else {
            PayLog.log("paycenter check: result null");
        }
        Task.call(() -> notifyPayFailed(resultHandler), Task.UI_THREAD_EXECUTOR);
        return null;
    }

    /**
     * Returns null so it fits Task.call, which needs a value-returning callable.
     */
    public static Object notifyPayFailed(ResultHandler resultHandler) throws Exception {
        resultHandler.onFailure(-1);
        return null;
    }

    /**
     * If any check task threw, this only logs and the handler receives no restore result.
     * Otherwise the nulls are dropped, and the list may be empty when every check failed.
     */
    public static Object handleRepairResult(ResultHandler resultHandler, Task<List<RestoreEntry>> task) throws Exception {
        Exception exception = task.getError();
        if (exception != null) {
            PayLog.log("restore fail");
        } else {
            List<RestoreEntry> results = new ArrayList<>();
            for (RestoreEntry result : task.getResult()) {
                if (result != null) {
                    results.add(result);
                }
            }
            RestoreList restoreData = new RestoreList();
            restoreData.setEntries(results);
            PayLog.log("restore: " + restoreData);
            resultHandler.onRestoreResult(restoreData);
        }
        return null;
    }

    /**
     * Uses trace status 0 and an empty payload. Only account ids that isAppAccount accepts reach
     * the server, and only code 0 produces an entry.
     */
    public static RestoreEntry restoreOrder(Purchase purchase, Map<String, String> typeSkuMaps) throws Exception {
        AckModel ackModel =
            AckModelFactory.create(
                purchase,
                0,
                typeSkuMaps.get(purchase.getSkus().get(0)),
                "");
        final AccountIdentifiers appAccId = purchase.getAccountIdentifiers();
        String accountId = appAccId != null ? appAccId.getObfuscatedAccountId() : "";

        if (AccountIdChecker.isAppAccount(accountId)) {
            PayLog.log("App restore");
            ApiResponse<AckResult> result = PayAckHelper.ackPurchase(ackModel);
            if (result != null && result.code == 0) {//只有成功的订单才能过去
                RestoreInfo restoreInfo = new RestoreInfo();
                if (result.data != null) {
                    restoreInfo.setDetail(result.data.detail);
                    restoreInfo.setCode(result.code);
                }
                PurchaseRecord r = new PurchaseRecord(ackModel._payType, ackModel.purchase_token, ackModel.product_id);
                r.setPurchase(purchase);
                RestoreEntry entry = new RestoreEntry();
                entry.setPurchase(purchase);
                entry.setRecord(r);
                entry.setInfo(restoreInfo);
                return entry;
            }
        }
        return null;
    }

    /**
     * Errors and empty results only log. The restore callback is called only with a non-empty
     * list.
     */
    public static Object handleRestoreResult(Task<List<RestoreEntry>> task) throws Exception {
        Exception exception = task.getError();
        if (exception != null) {
            PayLog.log("restore error");
        } else {
            List<RestoreEntry> results = new ArrayList<>();
            for (RestoreEntry result : task.getResult()) {
                if (result != null) {
                    results.add(result);
                }
            }

            if (results.size() == 0) {
                PayLog.log("restore = 0");
            } else {
                final RestoreList restoreData = new RestoreList();
                restoreData.setEntries(results);
                PayLog.log("restore data:" + restoreData);
                RestoreCallback restoreCallback = AppContext.instance.getRestoreCallback();
                if (restoreCallback != null) {
                    restoreCallback.onRestoreData(restoreData);
                }
            }
        }
        return null;
    }

    /**
     * A blocking server call. processPurchase runs it on a background executor.
     */
    public static ApiResponse<AckResult> requestPayResult(AckModel ackModel) throws Exception {
        return PayAckHelper.ackPurchase(ackModel);
    }

    /**
     * A null response ends with no callback. Server code 0 means success, and every other code is
     * a failure.
     */
    private Object handlePayResult(AckModel ackModel, Purchase purchase, String skuType, int traceStatus, Task<ApiResponse<AckResult>> task) throws Exception {
        final ApiResponse<AckResult> result = task.getResult();
        if (result == null) {
            return null;
        }
        boolean success = result.code == 0;//0成功，其余全部是失败
        final RestoreInfo restoreInfo = new RestoreInfo();
        if (result.data != null) {
            restoreInfo.setDetail(result.data.detail);
            restoreInfo.setCode(result.code);
        }
        final PurchaseRecord record = new PurchaseRecord(ackModel._payType, ackModel.purchase_token, ackModel.product_id);
        record.setPurchase(purchase);
        // Resets the trace to 0, so a later purchase of the same SKU is not treated as a restore.
        PayTrace.record(skuType, purchase.getSkus().get(0), 0);
        // The resume flag carries the trace status, which lets the listener tell a restored order
        // from a new purchase.
        onRestored(buildRequestWithResume(ackModel._payType, ackModel.product_id, traceStatus), success, restoreInfo, record);
        return null;
    }

    public QueryParam buildQueryParam(String payType, List<String> skuList) {
        return new QueryParam.QueryParamBuilder()
            .setPayType(payType)
            .setSkuList(skuList)
            .build();
    }

    /**
     * Files each detail under the cache key of the type and SKU the store reports.
     */
    public void storeSkuDetails(SkuDetails skuDetails) {
        if (skuDetails != null) {
            skuDetailsMap.put(SkuMapper.cacheKey(skuDetails.getType(), skuDetails.getSku()), skuDetails);
        }
    }

    public SkuDetails getCachedSkuDetails(String skuType, String sku) {
        return skuDetailsMap.get(SkuMapper.cacheKey(skuType, sku));
    }

    /**
     * Resolves the SKU the same way requestPay does, so for a restore request it queries owned
     * purchases again.
     */
    public SkuDetails lookupSkuDetails(PayCall request) {
        return request == null
            ? null
            : getCachedSkuDetails(SkuMapper.toSkuType(request.getPayParam().getPayType()), resolveSku(request));
    }
}
