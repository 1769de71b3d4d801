package kjv.bible.daily

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.analysis.AppAnalytics
import app.permissions.PermissionPrefs
import app.push.FlutterEngineHolder
import app.push.PushSettings
import app.push2.NotifyManager
import app.push2.PushHostType
import autostart.dialog.AutoStartPermissionDialog
import autostart.dialog.NoticePermissionDialog
import com.android.billingclient.api.Purchase
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kjv.bible.daily.activity.PermissionManagerActivity
import kjv.bible.daily.pigeon.PigeonMain
import kjv.bible.daily.pigeon.PigeonNotification.PageType
import kjv.bible.daily.pigeon.PigeonNotification.PushType
import kotlinx.coroutines.launch
import norrerio.NorreRioPlugin
import pay.AckCallback
import pay.PayCall
import pay.PayListener
import pay.PayParam
import pay.ProductType
import pay.QueryCall
import pay.QueryParam
import paydata.PurchaseRecord
import paydata.RestoreInfo
import paydata.RestoreList
import paysupport.RestoreCallback
import paysupport.ResultHandler
import wj.PayManager
import java.util.concurrent.ConcurrentHashMap

/**
 * The launcher: hosts the Flutter engine, registers the ad plugin (channel "norrerio"), sets the bridges to the
 * Flutter side and answers the app's own channel ("kjv.bible.daily/app": permission screens and dialogs, pay,
 * the analytics user id; notification taps go to Dart on it).
 */
class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotifyManager.start()
        NotificationLiveService.startService(this)
        // onPushIntent returns at once when the launch intent carries no push_nav_from.
        onPushIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent on this tap, so the extras the Flutter side reads are the
        // newest ones, not the launch intent's.
        setIntent(intent)
        onPushIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(NorreRioPlugin())
        // Cleared again in onDestroy.
        FlutterEngineHolder.flutterMain = PigeonMain.FlutterMain(flutterEngine.dartExecutor)
        // channel lives in the companion so the static restoreCallback and payListener reach it; a
        // later engine's channel replaces it.
        channel = MethodChannel(flutterEngine.dartExecutor, "kjv.bible.daily/app").apply { setMethodCallHandler(::onMethodCall) }
    }

    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            if (call.method == "openPermissionManager") {
                PermissionManagerActivity.start(this)
                result.success(null)
            } else if (call.method == "openPermissionGuide") {
                PermissionGuideShowActivity.start(this)
                result.success(null)
            } else if (call.method == "showAutoStartDialog") {
                // Every call argument reaches the dialog as a string extra (see bundleOf).
                AutoStartPermissionDialog().apply { setExtras(bundleOf(call)) }.show(supportFragmentManager, "auto_start")
                result.success(null)
            } else if (call.method == "showNoticeDialog") {
                NoticePermissionDialog().apply { setExtras(bundleOf(call)) }.show(supportFragmentManager, "notice")
                result.success(null)
            } else if (call.method == "isAutoStartDialogShown") {
                result.success(PermissionPrefs.getFlag(this, "permission_guide_auto_start_show"))
            } else if (call.method == "isNoticeDialogShown") {
                result.success(PermissionPrefs.getFlag(this, "permission_guide_notice_show"))
            } else if (call.method == "query") {
                // skus is required: without it the !! throws and the catch answers with an error.
                QueryCall.QueryCallBuilder()
                    .setQueryParam(QueryParam.QueryParamBuilder().setPayType(call.argument<String>("payType"))
                        .setSkuList(call.argument<List<String>>("skus")!!).build())
                    .setListener { _, ok, list ->
                        result.success(mapOf("ok" to ok, "products" to list?.map {
                            mapOf("sku" to it.sku, "type" to it.type, "title" to it.title, "price" to it.price)
                        }))
                    }
                    .build().query()
            } else if (call.method == "pay" || call.method == "restore") {
                // A restore sends no sku and resume purchase 1; a pay sends the sku and 0. The
                // account id is "app,v1," plus uid, so no uid gives "app,v1,null".
                val restore = call.method == "restore"
                val param = PayParam.PayParamBuilder().setPayType(call.argument<String>("payType"))
                    .setSku(if (restore) null else call.argument<String>("sku")).setResumePurchase(if (restore) 1 else 0)
                call.argument<List<String>>("skus")?.let { param.skuList.addAll(it) }
                val uid = call.argument<Any>("uid")?.toString()
                PayCall.PayCallBuilder().setPayParam(param.build()).setActivity(this)
                    .setAccountId("app,v1,$uid").setUidBusiness(uid).setListener(payListener)
                    .build().pay()
                // Dart is answered when the flow starts; the outcome comes later through
                // payListener as payDidPurchase, payDidRestore or payDidFail.
                result.success(null)
            } else if (call.method == "consume") {
                // Only a token stored by restored() can be consumed; an unknown token ends in the
                // catch's error.
                val record = records[call.argument<String>("token")] ?: throw IllegalArgumentException("no purchase with this token")
                PayManager.instance.payClient.consume(ProductType.valueOf(call.argument<String>("productType")!!), record, object : AckCallback {
                    override fun onSuccess() = result.success(null)
                    override fun onFail(code: Int) = result.error(call.method, "the store refused: $code", code)
                })
            } else if (call.method == "startConnection") {
                // the order repair; a refused order is heard before the rest: Dart gets the first answer
                var answered = false
                // A Result may be answered only once; both callbacks set the flag on the UI
                // thread, so only the first answer is sent. reConnected is false when absent.
                PayManager.instance.payClient.startConnection(object : ResultHandler {
                    override fun onFailure(code: Int) = runOnUiThread {
                        if (!answered) result.error(call.method, "order repair failed: $code", code)
                        answered = true
                    }

                    override fun onEmpty() {}

                    override fun onRestoreResult(restoreList: RestoreList) = runOnUiThread {
                        if (!answered) result.success(restoreList.entries.map { restored(true, it.info, it.record) })
                        answered = true
                    }
                }, call.argument<Boolean>("reConnected") == true)
            } else if (call.method == "bindUserId") {
                // userId is required; any type is sent as its string form.
                AppAnalytics.getInstance().bindUserId(call.argument<Any>("userId")!!.toString())
                result.success(null)
            } else {
                result.notImplemented()
            }
        } catch (e: Exception) {
            // Any exception, a failed !! included, still answers Dart, under the method name.
            result.error(call.method, e.message ?: e.toString(), null)
        }
    }

    /** A pay's (or restore's) outcomes, sent to Dart. */
    private val payListener = object : PayListener {
        override fun onPurchased(payParam: PayParam?, purchase: Purchase) {
            channel?.invokeMethod("payDidPurchase", mapOf("skus" to purchase.skus, "orderId" to purchase.orderId, "token" to purchase.purchaseToken))
        }

        // The record is kept by its token so Dart can consume it.
        override fun onRestored(payParam: PayParam?, ok: Boolean, info: RestoreInfo?, record: PurchaseRecord) {
            channel?.invokeMethod("payDidRestore", restored(ok, info, record))
        }

        override fun onError(payParam: PayParam?, state: Int, code: Int, msg: String?) {
            channel?.invokeMethod("payDidFail", mapOf("state" to state, "code" to code, "message" to msg))
        }
    }

    /**
     * Each value becomes a string, null stays null; arguments that are not a map give an empty
     * bundle.
     */
    private fun bundleOf(call: MethodCall) = Bundle().apply {
        (call.arguments as? Map<*, *>)?.forEach { (k, v) -> putString(k.toString(), v?.toString()) }
    }

    /** A notification tap: records the clicks the push rules read; the extras stay on the intent for the Flutter side. */
    private fun onPushIntent(intent: Intent) {
        // Only an intent whose push_nav_from is a PushType counts as a tap.
        val from = intent.getSerializableExtra("push_nav_from") as? PushType ?: return
        val to = intent.getSerializableExtra("push_nav_to") as? PageType
        // The app's class loader lets the bundle's values be unparcelled.
        val params = intent.getBundleExtra("push_other_params")?.apply { classLoader = this@MainActivity.classLoader }
        Log.d("MainActivity", "push tap: host=${intent.getSerializableExtra("push_host_type") as? PushHostType} " +
                "from=$from to=$to id=${intent.getSerializableExtra("push_id")} params=${params?.keySet()}")
        // With no channel yet the tap is not sent to Dart; the click times below are still
        // recorded.
        channel?.invokeMethod("onPushTap", mapOf(
            "push_nav_from" to from.name, "push_nav_to" to to?.name, "push_id" to intent.getSerializableExtra("push_id"),
            "push_other_params" to params?.keySet()?.associateWith { params.get(it)?.toString() },
            "push_host_type" to (intent.getSerializableExtra("push_host_type") as? PushHostType)?.name))
        // One time stamp for the matching rule: a quiz tap, or a resident tap on home or amen.
        // Other taps record nothing.
        val now = System.currentTimeMillis()
        when {
            from == PushType.QUIZ -> PushSettings.setLastQuizPushTime(now)
            from == PushType.RESIDENT && to == PageType.HOME -> PushSettings.setLastResidentDayBtnTime(now)
            from == PushType.RESIDENT && to == PageType.AMEN -> PushSettings.setLastResidentAmenBtnTime(now)
        }
        if (from == PushType.RESIDENT) {
            lifecycleScope.launch { NotificationLiveService.refreshForegroundNotification(this@MainActivity) }
        }
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy tears the engine down.
        FlutterEngineHolder.flutterMain = null
        super.onDestroy()
    }

    companion object {
        /** the app's channel to Dart, of the MainActivity that hosts the engine */
        private var channel: MethodChannel? = null

        /** the records that the pay server took (pay, restore, repair, the restore on connecting) by token, for `consume` */
        private val records = ConcurrentHashMap<String, PurchaseRecord>()

        /** a record kept for `consume`, as Dart sees it */
        private fun restored(ok: Boolean, info: RestoreInfo?, record: PurchaseRecord): Map<String, Any?> {
            // Kept by purchase token; a later record with the same token replaces the earlier one.
            records[record.purchase.purchaseToken] = record
            return mapOf("ok" to ok, "sku" to record.sku, "token" to record.purchase.purchaseToken, "detail" to info?.detail?.toString())
        }

        /** AppContext's callback (MyApplication sets it before the pay client starts): what the client restores on connecting goes to Dart */
        val restoreCallback = object : RestoreCallback {
            override fun onReady() {}

            // Each entry is stored at once, then sent on the main looper; channel is read when the
            // post runs, and a null channel drops the event.
            override fun onRestoreData(restoreList: RestoreList) = restoreList.entries.forEach {
                val restore = restored(true, it.info, it.record)
                Handler(Looper.getMainLooper()).post { channel?.invokeMethod("payDidRestore", restore) }
            }
        }
    }
}
