package kjv.bible.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import app.analysis.AppAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystem;

/**
 * The host: runs the app under Robolectric (MyApplication, then MainActivity) and reads commands on stdin,
 * one a line. It plays the user, the Android system and the Dart side. Not a test: started by main.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostDriver {
    private static final String HELP = String.join("\n",
            "call <channel> <method> [json args]   a Dart call on a method channel",
            "answer <name> <json>                  the Dart side's answer to a Java query (name: channel or its last part)",
            "view <view type> [json params]        Dart creates a platform view (ad_flutter/native...) on MainActivity",
            "open <activity class> [json extras]   the system starts an activity, e.g. the launcher's MainActivity (class relative to kjv.bible.daily)",
            "click <id name>                       click a view of the current activity (or its dialog)",
            "screen                                visible ids and texts of the current activity (or its dialog)",
            "shot <file.png>                       save the current activity's screen (or its dialog)",
            "return [notifications on|off]         back from the system screen the app opened (the user may have set notifications there)",
            "brand <manufacturer>                  the device's maker (Xiaomi, vivo, OPPO, HUAWEI...)",
            "notifications                         posted notifications: id, channel, title, text",
            "broadcast <action>                    send a broadcast",
            "clock <yyyy-MM-dd HH:mm>              set the wall clock",
            "advance <minutes>                     let time pass",
            "foreground                            whether analytics sees the app in the foreground",
            NotifCommands.HELP,
            "help | quit");
    /**
     * JSON numbers become Integer when they fit, else Long, else Double: 42 → Integer, 3000000000
     * → Long, 1.5 → Double. Gson's default would give Double for all of them, and bundleOf would
     * then store every number as a string.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(in -> {
        String n = in.nextString();
        try { return Integer.valueOf(n); } catch (NumberFormatException e) { /* wider */ }
        try { return Long.valueOf(n); } catch (NumberFormatException e) { return Double.valueOf(n); }
    }).create();
    /**
     * The default time zone is used both to parse `clock` and to print now().
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Synchronized because fromJava can run on threads other than the command loop. fromJava also
     * holds this lock while it iterates.
     */
    private final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<>());
    /**
     * Keeps insertion order: current() takes the last live entry, and launch re-puts an activity
     * so it moves to the end.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private android.app.Application app;
    private Intent outside;
    private Activity outsideFrom;
    private int views;
    private android.widget.LinearLayout viewColumn;

    /**
     * Runs run() through JUnit so the Robolectric runner sets up the Android environment. The exit
     * code is 0 only when it passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Request.method(HostDriver.class, "run"));
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // stdin is read on its own thread so the loop below never blocks on input. End of input
        // queues "quit".
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception ignored) { }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        // Set before the app starts, so messages Java sends while starting are answered too.
        DartExecutor.setDartSide(this::fromJava);
        // The app's clock (System.currentTimeMillis in its packages) starts at the machine's time, then the app starts.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the device's store: the app's billing client connects to the stand-in Play Store from its start
        host.PlayStore.install();
        app = RuntimeEnvironment.getApplication();
        // the system creates the app's content providers at its start: androidx.startup's starts the process lifecycle
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // the user allows the app's full-screen notifications (a setting from Android 14)
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FULL_SCREEN_INTENT);
        say("app " + app.getClass().getName() + ", clock " + now());
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        say("ready (help lists the commands)");
        while (true) {
            // With no line after 50 ms, the loop still settles and handles started activities and
            // services. Work from timers and other threads therefore goes on between commands.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            // At most three parts: command, first argument, and the rest kept whole, since JSON
            // may hold spaces.
            String[] w = line == null ? new String[]{""} : line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) break;
            try {
                if (!w[0].isEmpty()) command(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
                // Order matters. Work settles first, then finished activities are taken down, then
                // every activity and service started since are run, draining each queue.
                settle();
                finishActivities();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) launch(next);
                for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) startService(next);
            } catch (Exception e) {
                // A failing command prints its exception and the loop keeps reading.
                say("error: " + e);
            }
        }
        say("bye");
    }

    /**
     * Runs the main looper until the work a command set going (here and on background threads) has been quiet a moment:
     * the main looper idle and no task of the app's TaskExecutor running (a load chain still starting its loaders, a bid
     * on the network), so that the clock never moves past work that has not started yet.
     */
    private static void settle() throws InterruptedException {
        // Ends after three quiet turns in a row (about 60 ms), or after 100 turns, so a thread
        // that stays busy cannot hold the host.
        for (int quiet = 0, turn = 0; quiet < 3 && turn < 100; turn++) {
            // A task-executor thread that is waiting or sleeping counts as quiet. Only running or
            // blocked counts as busy.
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                    t.getName().equals("task-executor") && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED))
                    ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** One command: its name, first argument and the rest of the line. */
    private void command(String name, String arg, String rest) throws Exception {
        switch (name) {
            case "call": String[] m = rest.split("\\s+", 2);
                dartCall(arg, m[0], m.length > 1 ? GSON.fromJson(m[1], Object.class) : null); break;
            case "answer": setAnswer(arg, GSON.fromJson(rest, Object.class)); break;
            case "view": placeView(arg, rest.isEmpty() ? "{}" : rest); break;
            case "open": open(arg, rest.isEmpty() ? "{}" : rest); break;
            case "click": click(arg); break;
            case "screen": screen(); break;
            case "shot": shot(arg); break;
            case "notifications": notifications(); break;
            case "broadcast": app.sendBroadcast(new Intent(arg)); say("sent " + arg); break;
            // Robolectric refuses a time earlier than its clock and returns false.
            case "clock": say(SystemClock.setCurrentTimeMillis(TIME.parse(arg + " " + rest).getTime())
                    ? "clock " + now() : "clock cannot go back, it is " + now()); break;
            // Runs the main looper's tasks falling due within the span. The minute timers below
            // then run once, however many minutes passed.
            case "advance": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(arg)));
                say("clock " + now());
                // The resident notification is refreshed only once NotificationLiveService has
                // been started here.
                NotifCommands.minuteTimers(app, services.containsKey(NotificationLiveService.class.getName())); break;
            case "home": home(); break;
            case "tap": case "fullscreen": NotifCommands.send(app, name, arg, rest, HostDriver::say); break;
            // With no argument the notification setting is left as it is. "on" enables, any other
            // word disables.
            case "return": back(rest.isEmpty() ? null : rest.equals("on")); break;
            case "brand": org.robolectric.shadows.ShadowBuild.setManufacturer(arg); say("brand " + arg); break;
            case "foreground": say("foreground " + AppAnalytics.getInstance().isForeground()); break;
            case "help": say(HELP); break;
            default: say("unknown command, try help");
        }
    }

    /** The Dart side sees every message Java sends and answers from what `answer` set (else null). */
    private void fromJava(String channel, Object message, io.flutter.plugin.common.BinaryMessenger.BinaryReply reply) {
        if (message instanceof MethodCall) {
            MethodCall call = (MethodCall) message;
            say("dart <- " + channel + " " + call.method + " " + GSON.toJson(call.arguments));
        } else {
            say("dart <- " + channel + (message == null ? "" : " " + GSON.toJson(message)));
        }
        Object answer = null;
        synchronized (answers) {
            // A key matches the whole channel or its last dotted part: "isPlanOn" matches
            // "dev.flutter.pigeon.FlutterMain.isPlanOn". When several keys match, the last in
            // HashMap order wins, and that order is not fixed.
            for (Map.Entry<String, Object> a : answers.entrySet()) {
                if (channel.equals(a.getKey()) || channel.endsWith("." + a.getKey())) answer = a.getValue();
            }
        }
        if (answer != null) say("dart -> " + GSON.toJson(answer));
        // null when no key matches.
        reply.reply(answer);
    }

    private void setAnswer(String name, Object value) {
        // `answer <name> null` removes the name, so that channel is answered null again.
        if (value == null) answers.remove(name);
        else answers.put(name, value);
        say("answer " + name + " = " + GSON.toJson(value));
    }

    private void dartCall(String channel, String method, Object args) {
        FlutterActivity host = (FlutterActivity) activities.get(MainActivity.class).get();
        // A null reply means the handler answered notImplemented. One element is a result, more is
        // an error list. sendFromDart returns false when no handler is on the channel.
        boolean handled = host.getFlutterEngine().getDartExecutor().sendFromDart(channel, new MethodCall(method, args), reply -> {
            if (reply == null) say(channel + " " + method + ": notImplemented");
            else if (((List<?>) reply).size() == 1) say(channel + " " + method + ": result " + GSON.toJson(((List<?>) reply).get(0)));
            else say(channel + " " + method + ": error " + GSON.toJson(reply));
        });
        if (!handled) say("no handler registered on channel " + channel);
    }

    /** A platform view made by the factory of its view type (creation params decoded as a HashMap, as Flutter's codec does), placed on MainActivity. */
    private void placeView(String type, String paramsJson) {
        FlutterActivity host = (FlutterActivity) activities.get(MainActivity.class).get();
        io.flutter.plugin.platform.PlatformViewFactory factory = host.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory(type);
        if (factory == null) {
            say("no view factory for " + type);
            return;
        }
        // View ids count up from 1 across all views placed. The params are copied into a HashMap
        // because Gson gives its own Map type.
        View view = factory.create(host, ++views, new HashMap<>(GSON.fromJson(paramsJson, Map.class))).getView();
        // A new column is made when MainActivity was rebuilt. Otherwise views stack in one
        // vertical column.
        if (viewColumn == null || viewColumn.getContext() != host) {
            viewColumn = new android.widget.LinearLayout(host);
            viewColumn.setOrientation(android.widget.LinearLayout.VERTICAL);
            ((ViewGroup) host.findViewById(android.R.id.content)).addView(viewColumn);
        }
        viewColumn.addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        say("view " + type + " #" + views + " placed on MainActivity: " + describe(view));
    }

    /** A view and what it holds, by class: LinearLayout[AdView] */
    private static String describe(View v) {
        StringBuilder out = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 && !(v instanceof android.widget.RelativeLayout)) {
            out.append('[');
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(i > 0 ? ", " : "").append(describe(((ViewGroup) v).getChildAt(i)));
            out.append(']');
        }
        return out.toString();
    }

    private void open(String name, String extrasJson) throws Exception {
        // A name with no dot gets the package prefix (MainActivity →
        // kjv.bible.daily.MainActivity). Any dotted name is used as it stands.
        Intent intent = new Intent(app, Class.forName(name.contains(".") ? name : "kjv.bible.daily." + name));
        launch(intent.putExtras(bundleOf(extrasJson)));
    }

    private static Bundle bundleOf(String extrasJson) {
        Map<?, ?> extras = GSON.fromJson(extrasJson, Map.class);
        Bundle bundle = new Bundle();
        // Integer, Long and Boolean keep their types. Anything else is stored as text: 1.5 →
        // "1.5", null → "null", a nested object its toString.
        extras.forEach((k, v) -> {
            if (v instanceof Integer) bundle.putInt((String) k, (Integer) v);
            else if (v instanceof Long) bundle.putLong((String) k, (Long) v);
            else if (v instanceof Boolean) bundle.putBoolean((String) k, (Boolean) v);
            else bundle.putString((String) k, String.valueOf(v));
        });
        return bundle;
    }

    /** The user comes back from the system screen (settings answer RESULT_CANCELED). */
    private void back(Boolean notifications) {
        // The setting changes even when no system screen is open.
        if (notifications != null) {
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notifications);
        }
        if (outside == null) {
            say("no system screen open");
            return;
        }
        // The result goes to the activity that was current when the system screen started, for
        // that same intent.
        shadowOf(outsideFrom).receiveResult(outside, Activity.RESULT_CANCELED, null);
        say("returned to " + outsideFrom.getClass().getSimpleName() + " from " + outside.getAction());
        outside = null;
    }

    /** Starts the intent's activity; a live singleTask/singleTop one gets it as a new intent. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // An intent with no component is taken as a system screen. Only the last one is kept for
        // `return`.
        if (intent.getComponent() == null) {
            say("started " + intent.getAction() + " (not an activity of the app)");
            outside = intent;
            outsideFrom = current();
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Removed and put back below so a relaunched activity becomes the last entry, which
        // current() treats as the top.
        ActivityController<? extends Activity> c = activities.remove(cls);
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Reused only when alive and not standard launch mode. Otherwise a fresh instance replaces
        // the entry.
        if (c != null && !c.get().isFinishing() && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            // CREATED means stopped, as after `home`. It is restarted before the new intent and
            // resumed after it.
            boolean stopped = c.get() instanceof LifecycleOwner
                    && ((LifecycleOwner) c.get()).getLifecycle().getCurrentState() == Lifecycle.State.CREATED;
            if (stopped) c.restart();
            c.newIntent(intent);
            if (stopped) c.resume();
        } else {
            c = Robolectric.buildActivity(cls, intent).setup();
        }
        activities.put(cls, c);
        // An activity that finishes during setup is reported as finished. finishActivities takes
        // it down on this turn.
        say("activity " + cls.getSimpleName() + (c.get().isFinishing() ? " finished" : " resumed"));
        if (intent.getExtras() != null) say("  extras " + NotifCommands.extras(intent.getExtras()));
    }

    /** Activities that called finish() go through to destroyed, as the system takes them down. */
    private void finishActivities() {
        // Removed from the map so current() and later launches no longer see them.
        activities.values().removeIf(c -> {
            Activity a = c.get();
            if (!a.isFinishing()) return false;
            if (a instanceof LifecycleOwner) {
                Lifecycle.State state = ((LifecycleOwner) a).getLifecycle().getCurrentState();
                // The state is read once. Pause runs only from RESUMED and stop only from STARTED
                // or above, so each step is taken at most once.
                if (state == Lifecycle.State.RESUMED) c.pause();
                if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            }
            if (!a.isDestroyed()) c.destroy();
            say("activity " + a.getClass().getSimpleName() + " destroyed");
            return true;
        });
    }

    /** The user leaves the app (home button): its started activities pause and stop. */
    private void home() {
        // Finishing activities are skipped; finishActivities takes them down.
        for (ActivityController<? extends Activity> c : activities.values()) {
            Activity a = c.get();
            if (a.isFinishing() || !(a instanceof LifecycleOwner)) continue;
            Lifecycle.State state = ((LifecycleOwner) a).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
        }
        say("home");
    }

    /** The system starts a service the app asked for, or hands a running one the new start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (!intent.getComponent().getPackageName().equals(app.getPackageName())) return; // another app's service
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            // One controller per class name: a later start reuses the created service and only
            // delivers the new command.
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, services.size());
        say("service " + name.substring(name.lastIndexOf('.') + 1) + " started");
    }

    /**
     * The last live entry in insertion order counts as the top activity. It is null when none is
     * live.
     */
    private Activity current() {
        Activity top = null;
        for (ActivityController<? extends Activity> c : activities.values()) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) top = c.get();
        }
        return top;
    }

    /** The dialog showing over the current activity, if any. */
    private android.app.Dialog dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it shows over the current activity.
        return d != null && d.isShowing() && d.getOwnerActivity() == current() ? d : null;
    }

    private View top() {
        // With no live activity this throws, and the command loop prints the error.
        return (dialog() != null ? dialog().getWindow() : current().getWindow()).getDecorView();
    }

    private void screen() {
        Activity a = current();
        say("[" + a.getClass().getSimpleName() + (dialog() == null ? "]" : " + dialog]"));
        walk(top().findViewById(android.R.id.content), null);
    }

    /** Lists visible views with an id or a text; returns the view of that id name when one is asked. */
    private View walk(View v, String find) {
        // as Android draws and touches it: a view hidden under a running or kept animation still counts
        if (v.getVisibility() != View.VISIBLE && v.getAnimation() == null) return null;
        // Views without an id print their class name instead.
        String id = v.getId() == View.NO_ID ? null : app.getResources().getResourceEntryName(v.getId());
        if (find != null && find.equals(id)) return v;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // && binds tighter than ||. The content frame's own id is not listed, but its texts would
        // be.
        if (find == null && (id != null && v.getId() != android.R.id.content || text != null && text.length() > 0)) {
            say("  " + (id == null ? v.getClass().getSimpleName() : id) + (text == null ? "" : " \"" + text + "\""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // When searching, nothing is printed and the first match depth-first is returned.
                View found = walk(((ViewGroup) v).getChildAt(i), find);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(String idName) {
        // a tap takes the user a moment: the app's 300 ms double-tap guard (AppUtil.isRapidClick) sees separate taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = walk(top(), idName);
        if (v == null) say("no visible view " + idName);
        else say("click " + idName + ": " + v.performClick());
    }

    private void shot(String file) throws Exception {
        View v = top();
        // A view not laid out has width or height 0, so createBitmap throws and the loop prints
        // the error.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("saved " + file + " " + v.getWidth() + "x" + v.getHeight());
    }

    private void notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = nm.getActiveNotifications();
        say(posted.length + " notification(s)");
        for (StatusBarNotification n : posted) {
            Bundle e = n.getNotification().extras;
            say("  " + n.getId() + " " + n.getNotification().getChannelId() + " \""
                    + e.getCharSequence(NotificationCompat.EXTRA_TITLE) + "\" \"" + e.getCharSequence(NotificationCompat.EXTRA_TEXT) + "\""
                    + (n.getNotification().contentView == null ? ""
                        : " view " + NotifCommands.texts(app, n.getNotification().contentView)));
        }
    }

    private static String now() {
        // The app's clock as Robolectric keeps it, not the machine's time.
        return TIME.format(new Date(ShadowSystem.currentTimeMillis()));
    }

    /**
     * Synchronized so lines from several threads never interleave. Flushed so a process reading
     * stdout sees each line at once.
     */
    private static synchronized void say(String text) {
        System.out.println(text);
        System.out.flush();
    }
}
