package kjv.bible.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import app.push.FlutterEngineHolder;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.ArrayList;
import java.util.List;
import lk.FlutterBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void noDartSide() {
        // The Dart side is static state and would outlive this test.
        DartExecutor.setDartSide(null);
    }

    @Test
    public void launcherHostsTheEngineAndSetsTheFlutterBridges() {
        // MyApplication keeps the application Robolectric created as its instance.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.Companion.getInstance());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        // Starting the activity is enough to make the bridge ready.
        assertTrue(FlutterBridge.INSTANCE.isReady());

        // the holder's FlutterMain asks the Dart side over this engine's messenger
        List<String> asked = new ArrayList<>();
        // Records each channel Java writes to and answers true on all of them.
        DartExecutor.setDartSide((channel, message, reply) -> {
            asked.add(channel);
            reply.reply(true);
        });
        List<Boolean> answers = new ArrayList<>();
        FlutterEngineHolder.INSTANCE.getFlutterMain().isPlanOn(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The pigeon channel name is the host API prefix, then the class, then the method.
        assertEquals(List.of("dev.flutter.pigeon.FlutterMain.isPlanOn"), asked);
        assertEquals(List.of(true), answers);
    }
}
