package kjv.bible.daily.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.notification.message.BaseMessage;
import app.notification.message.MessageData;
import app.notification.message.MorningMessage;
import app.notification.message.QuizMessage;
import app.push.FlutterEngineHolder;
import app.push2.PushHostType;
import kjv.bible.daily.MainActivity;
import kjv.bible.daily.data.Quiz;
import kjv.bible.daily.pigeon.PigeonNotification.PageType;
import kjv.bible.daily.pigeon.PigeonNotification.PushType;
import kjv.bible.daily.verse.prayer.R;
import kjv.bible.daily.widget.SwipeLayout;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The head-up screen a full-screen push opens: its card by push type, tap, swipe and timeout. */
@RunWith(RobolectricTestRunner.class)
public class NotificationShowActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Utils needs the application before its helpers work.
        com.blankj.utilcode.util.Utils.init(app);
        FlutterEngineHolder.INSTANCE.setFlutterMain(null);
    }

    /**
     * data is an out-parameter: the caller gets both the controller and the message data built by
     * the suspend createMsgData.
     */
    private ActivityController<NotificationShowActivity> open(BaseMessage message, MessageData[] data) throws Exception {
        data[0] = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> message.createMsgData(null, c));
        Intent intent = NotificationShowActivity.Companion.createIntent(app, message, data[0]);
        return Robolectric.buildActivity(NotificationShowActivity.class, intent).setup();
    }

    private static String text(NotificationShowActivity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void showsTheMessageCardAndClosesItselfAfterItsTime() throws Exception {
        MessageData[] data = new MessageData[1];
        NotificationShowActivity activity = open(new MorningMessage(), data).get();
        assertEquals(app.getString(R.string.pusht_txt_titleday), text(activity, R.id.tv_title));
        assertEquals(data[0].getContent(), text(activity, R.id.tv_content));
        assertEquals(app.getString(R.string.today_btn_amen), text(activity, R.id.tv_btn));

        // The card closes itself between 9 and 11 seconds after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingTheCardUpDismissesTheNotificationAndCloses() throws Exception {
        MessageData[] data = new MessageData[1];
        NotificationShowActivity activity = open(new MorningMessage(), data).get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A notification under the message's unique id, so the swipe can be seen to cancel it.
        nm.notify(data[0].getUniqueId(), new Notification());

        SwipeLayout swipe = activity.findViewById(R.id.sw_layout);
        View card = swipe.getChildAt(0);
        // The touch coordinates below depend on the card having been measured.
        assertTrue(card.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // Down near the card's bottom edge, then a move to 5 px above its top 10 ms later: an
        // upward swipe longer than the card.
        swipe.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, card.getHeight() - 5, 0));
        swipe.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, -5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        // Size 0 means the swipe canceled the posted notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aQuizCardOffersBothAnswersAndATapOpensTheAppWithTheChoice() throws Exception {
        MessageData[] data = new MessageData[1];
        NotificationShowActivity activity = open(new QuizMessage(), data).get();
        Quiz quiz = data[0].getBundle().getParcelable("KEY_QUIZ");
        String right = quiz.getRightAnswer();
        // The order of the two answers is not fixed, so the test finds the side that holds the
        // right one.
        boolean rightOnA = right.equals(text(activity, R.id.tv_option_a));
        String other = text(activity, rightOnA ? R.id.tv_option_b : R.id.tv_option_a);
        assertTrue(quiz.getQuizAnswer().contains(other) && !other.equals(right));

        activity.findViewById(R.id.layout_option_a).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PushHostType.ACTIVITY, main.getSerializableExtra("push_host_type"));
        assertEquals(PushType.QUIZ, main.getSerializableExtra("push_nav_from"));
        // Option A was tapped, so the page is QUIZ_CORRECT exactly when the right answer sat on A.
        assertEquals(rightOnA ? PageType.QUIZ_CORRECT : PageType.QUIZ_ERROR, main.getSerializableExtra("push_nav_to"));
        assertNotNull(main.getBundleExtra("push_other_params").getString("key_quiz_answer"));
    }
}
