package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        for (String name : new String[]{"a", "b", "c"}) {
            queue.enqueue(new EmptyTask(new BaseTask.TaskParams() {
                @Override public JSONObject getParams() { return null; }
                @Override public void consume(JSONObject json) {
                    // the task that runs is the queue's current one: the others wait their turn
                    log.add(name + (queue.current != null && queue.current.paramSource == this ? "" : "!"));
                }
            }));
        }
        long end = System.currentTimeMillis() + 5000;
        while (log.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("a", "b", "c"), log);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(queue.current);
    }
}
