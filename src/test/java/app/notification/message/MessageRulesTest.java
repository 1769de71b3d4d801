package app.notification.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.push.FlutterEngineHolder;
import app.push.PushSettings;
import kjv.bible.daily.data.Quiz;
import kjv.bible.daily.pigeon.PigeonMain;
import kjv.bible.daily.pigeon.PigeonNotification.PushType;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The rules each message decides by: hour windows, spacing, plan keys. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {
    private static final long HOUR = 3_600_000L;
    private static final long MINUTE = 60_000L;
    private long now;

    @Before
    public void setUp() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        FlutterEngineHolder.INSTANCE.setFlutterMain(null);
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes the seconds and milliseconds, so noon is exact and the hour windows below
        // are repeatable.
        c.set(2030, Calendar.JUNE, 10, 12, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        now = PushSettings.INSTANCE.getNowTime();
        // Clears the record of an opened quiz, so a value from an earlier test cannot block the
        // quiz.
        PushSettings.INSTANCE.setLastQuizPushTime(0);
    }

    /** isReadyToShow as NotifyManager calls it: the time, the local time of day, the last push of any kind. */
    private static boolean ready(BaseMessage m, long time, long timeOfDay, long lastPush) throws InterruptedException {
        // isReadyToShow is a suspend function; runBlocking supplies the continuation so Java can
        // call it.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> m.isReadyToShow(time, timeOfDay, lastPush, cont));
    }

    private boolean readyAt(BaseMessage m, long timeOfDay) throws InterruptedException {
        // A last push of 0 keeps spacing from ever blocking, so only the hour window decides.
        return ready(m, now, timeOfDay, 0);
    }

    @Test
    public void eachMessageFiresOnlyInsideItsHourWindow() throws Exception {
        Object[][] windows = {
                {new MorningMessage(), 6, 16}, {new MorningWishMessage(), 7, 12}, {new NightMessage(), 16, 24},
                {new NightWishMessage(), 20, 24}, {new QuizMessage(), 10, 22}, {new PlanMessage(), 10, 13},
                {new BibleWordMessage(), 8, 22}};
        for (Object[] w : windows) {
            BaseMessage m = (BaseMessage) w[0];
            // Windows are [from, to) in hours of the local day. For example, Morning 6–16 is ready
            // from 6:00 through 15:59 and not at 16:00.
            long from = (int) w[1] * HOUR, to = (int) w[2] * HOUR;
            String name = m.getPushType().name();
            assertFalse(name, readyAt(m, from - MINUTE));
            assertTrue(name, readyAt(m, from));
            assertTrue(name, readyAt(m, to - MINUTE));
            // A window ending at 24 has no later time in the day to test.
            if (to < 24 * HOUR) assertFalse(name, readyAt(m, to));
        }
    }

    @Test
    public void theDailyVerseWaitsHalfAnHourByDayAndAnHourAtNight() throws Exception {
        DailyMessage daily = new DailyMessage();
        // By day the verse needs 30 minutes since any push; 29 is too soon.
        assertFalse(ready(daily, now, 12 * HOUR, now - 29 * MINUTE));
        assertTrue(ready(daily, now, 12 * HOUR, now - 30 * MINUTE));
        // 11 hours after noon is 23:00, where the night rule of 60 minutes applies.
        SystemClock.setCurrentTimeMillis(now + 11 * HOUR);
        long night = PushSettings.INSTANCE.getNowTime();
        assertFalse(ready(daily, night, 23 * HOUR, night - 59 * MINUTE));
        assertTrue(ready(daily, night, 23 * HOUR, night - 60 * MINUTE));
    }

    @Test
    public void aQuizComesTwoHoursAfterTheLastAndNotAfterOneWasOpenedToday() throws Exception {
        QuizMessage quiz = new QuizMessage();
        // One minute short of the two-hour spacing.
        PushSettings.INSTANCE.saveLastPushTime(now - 2 * HOUR + MINUTE, PushType.QUIZ);
        assertFalse(readyAt(quiz, 12 * HOUR));
        PushSettings.INSTANCE.saveLastPushTime(now - 2 * HOUR, PushType.QUIZ);
        assertTrue(readyAt(quiz, 12 * HOUR));
        // A quiz opened now blocks the quiz for the rest of the day, even with the spacing met.
        PushSettings.INSTANCE.setLastQuizPushTime(now);
        assertFalse(readyAt(quiz, 12 * HOUR));
    }

    @Test
    public void quizzesPutTheRightAnswerOnEitherButton() {
        Set<Boolean> sides = new HashSet<>();
        // 30 draws make it near certain that both sides appear if both can.
        for (int i = 0; i < 30; i++) {
            Quiz quiz = PushSettings.INSTANCE.pickRandomQuiz();
            assertTrue(quiz.getQuizAnswer().contains(quiz.getRightAnswer()));
            assertFalse(quiz.getRightAnswer().equals(quiz.getErrorAnswer()));
            sides.add(quiz.getACorrect());
        }
        assertEquals(2, sides.size());
    }

    @Test
    public void withThePlanOnEachUnreadPlanIsPushedOnceADay() throws Exception {
        Map<String, Boolean> read = new HashMap<>();
        read.put("plan.studyPlan3", false);
        read.put("plan.studyPlan5", true);
        // The Flutter side is replaced by a stub: plan on, studyPlan3 unread, studyPlan5 read.
        FlutterEngineHolder.INSTANCE.setFlutterMain(new PigeonMain.FlutterMain(null) {
            @Override public void isPlanOn(Reply<Boolean> reply) { reply.reply(true); }
            @Override public void isTodayMarkAsRead(Reply<Map<String, Boolean>> reply) { reply.reply(read); }
            @Override public void getRandomPushImgPath(Reply<String> reply) { reply.reply(""); }
        });
        PlanMessage plan = new PlanMessage();
        assertEquals(-1, (int) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> plan.getPriority(c)));
        assertTrue(readyAt(plan, 20 * HOUR));
        List<Object> pushed = new ArrayList<>();
        // markShown passes each plan key it pushes to the callback.
        plan.markShown(now, key -> {
            pushed.add(key);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("plan.studyPlan3"), pushed);
        // Once a plan has been pushed today, the message is no longer ready.
        assertFalse(readyAt(plan, 20 * HOUR));

        MessageData data = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> plan.createMsgData("plan.studyPlan3", c));
        // The unique id is the type's ordinal × 1000 plus the plan number: for studyPlan3, PLAN's
        // ordinal × 1000 + 3.
        assertEquals(PushType.PLAN.ordinal() * 1000 + 3, data.getUniqueId());
        assertEquals("plan.studyPlan3", data.getBundle().getString("KEY_PLAN_ID"));
    }
}
