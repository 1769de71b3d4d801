package kjv.bible.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analysis.AppConfig;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import kjv.bible.daily.activity.PermissionManagerActivity;
import wj.PayManager;

/** Dart's calls on MainActivity's channel "kjv.bible.daily/app", as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    /**
     * The activity under test, rebuilt for each test by setUp.
     */
    private MainActivity main;
    /**
     * Every reply Dart gets back, in order, across all calls of one test.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // A Dart side that answers every message Java sends with null. It is static, so it is
        // cleared after each test.
        DartExecutor.setDartSide((channel, message, reply) -> reply.reply(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void noDartSide() {
        DartExecutor.setDartSide(null);
    }

    private Object call(String method, Object args) {
        main.getFlutterEngine().getDartExecutor().sendFromDart("kjv.bible.daily/app", new MethodCall(method, args), answers::add);
        // Runs the main looper's pending work so that answers the handler posts there arrive
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element list is a result. A longer list is an error: code, message, details. This
        // returns null when nothing has answered yet.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    @Test
    public void dartOpensThePermissionScreensAndDialogsAndReadsTheShownFlags() {
        call("openPermissionManager", null);
        assertEquals(PermissionManagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // List.of(false) is a success whose result is false.
        assertEquals(List.of(false), call("isAutoStartDialogShown", null));
        List<String> events = app.permissions.PermsFixture.recordEvents();
        call("showAutoStartDialog", Map.of("KEY_FROM", "FROM_HOME"));
        assertEquals(List.of("perms_show_auto:FROM_HOME"), events);
        assertEquals(List.of(true), call("isAutoStartDialogShown", null));
        assertEquals(List.of(false), call("isNoticeDialogShown", null));
    }

    @Test
    public void payCallsReachTheStoreAndAMissingArgumentAnswersAnError() throws Exception {
        host.PlayStore.install();
        PayManager.instance.payClient = null;
        PayManager.instance.init(RuntimeEnvironment.getApplication());
        call("query", Map.of("payType", "inapp", "skus", List.of("coins_100")));
        app.permissions.PermsFixture.idleUntil(() -> !answers.isEmpty()); // the store answers on the billing library's thread
        // Read by index because this answer arrives after call returned, once idleUntil has seen
        // it.
        assertEquals("[{ok=true, products=[{sku=coins_100, type=inapp, title=coins_100, price=}]}]", answers.get(0).toString());

        // Three elements make an error reply. "subs" is sent with no "skus" argument.
        assertEquals("[pay, PaySDK sku is Empty., null]", call("pay", Map.of("payType", "subs", "uid", 42)).toString());

        call("bindUserId", Map.of("userId", "42"));
        assertEquals("42", AppConfig.getInstance().getUserId());
    }
}
