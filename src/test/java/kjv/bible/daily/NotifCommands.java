package kjv.bible.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.push2.NotifyManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

/** The host driver's notification commands: the system's side of posted notifications and the app's timers. */
final class NotifCommands {
    static final String HELP = String.join("\n",
            "home                                  the user leaves the app: its activities stop",
            "tap <id> [view id name]               tap a posted notification, or one of its buttons",
            "fullscreen <id>                       the system opens a notification's full-screen screen");

    /** The texts of a notification's custom view, in layout order. */
    static List<String> texts(Context app, RemoteViews views) {
        List<String> texts = new ArrayList<>();
        // A null view gives an empty list. Each call inflates the view anew into a fresh parent.
        if (views != null) collect(views.apply(app, new FrameLayout(app)), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Empty texts are skipped. Order is depth-first, parents before children.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** The contentIntent, a view's click intent, or the fullScreenIntent of a posted notification: sent as the system would. */
    static void send(Context app, String command, String id, String viewName, Consumer<String> say) throws Exception {
        // The id must be an int. Anything else throws, and the host prints the error.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(id));
        if (n == null) {
            say.accept("no notification " + id);
        } else if (command.equals("fullscreen")) {
            if (n.fullScreenIntent == null) say.accept("notification " + id + " has no full-screen intent");
            else n.fullScreenIntent.send();
        } else if (viewName.isEmpty()) {
            n.contentIntent.send();
        } else {
            // Only contentView is searched. The button's click runs the intent set on it in the
            // RemoteViews.
            View root = n.contentView.apply(app, new FrameLayout(app));
            // An unknown name gives id 0, which matches no view.
            View button = root.findViewById(app.getResources().getIdentifier(viewName, "id", app.getPackageName()));
            if (button == null) say.accept("notification " + id + " has no view " + viewName);
            else button.performClick();
        }
    }

    /** What the app's minute timers run once time has passed: NotifyManager's check, the resident notification's refresh. */
    static void minuteTimers(Context app, boolean residentShown) throws InterruptedException {
        // Runs once per `advance`, whatever its length.
        NotifyManager.INSTANCE.checkNow();
        if (residentShown) {
            // The refresh is a suspend function, so it is launched as a coroutine from Java. The
            // lambda receives the scope and the continuation.
            BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, cont) -> NotificationLiveService.Companion.refreshForegroundNotification(app, cont));
        }
        // their work (Dart answers come on the main thread, a push is posted half a second after its check)
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** An intent's extras, a bundle's content shown too. */
    static String extras(Bundle extras) {
        // A null bundle gives an empty string.
        if (extras == null) return "";
        List<String> parts = new ArrayList<>();
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            // Nested bundles show in braces: "a=1 b={c=2}".
            parts.add(key + "=" + (v instanceof Bundle ? "{" + extras((Bundle) v) + "}" : v));
        }
        return String.join(" ", parts);
    }
}
