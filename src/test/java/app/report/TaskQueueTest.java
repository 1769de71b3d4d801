package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    @Test
    public void runsQueuedTasksOneAfterAnother() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        TaskQueue queue = new TaskQueue();
        // Holds the first task until all three are queued, so the pending sizes seen are always 2,
        // 1, 0.
        CountDownLatch allQueued = new CountDownLatch(1);
        for (String name : new String[]{"a", "b", "c"}) {
            queue.enqueue(new EmptyTask(new BaseTask.TaskParams() {
                @Override public JSONObject getParams() { return null; }
                @Override public void setParams(JSONObject json) {
                    // Five seconds bounds a stuck latch. An interrupt fails the test instead of
                    // being swallowed.
                    try { allQueued.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new AssertionError(e); }
                    // pending is read while each task runs, after it has left the queue.
                    log.add(name + ":" + queue.pending.size());
                }
            }));
        }
        allQueued.countDown();
        // the app's clock stands still under Robolectric: bound the wait by turns
        for (int turn = 0; turn < 500 && (log.size() < 3 || queue.current != null); turn++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // each task starts only when the one before it has finished: the queue shrinks one at a time
        assertEquals(List.of("a:2", "b:1", "c:0"), log);
        assertNull(queue.current);
    }
}
