package app.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ads.AdInstance;
import manager.AdManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTasksTest {

    @Test
    public void reportsReachTheNamedPlatformsAndAnImpressionIsNotRepeated() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        // Two platforms are registered, but only "4" is in the set given to the tasks, so "14"
        // must never log.
        for (String id : new String[]{"4", "14"}) {
            AdManager.getInstance().addAdInstance(new AdInstance() {
                @Override public String getPlatformId() { return id; }
                @Override public Reporter getReporter() {
                    return new Reporter() {
                        @Override public void reportEvent(String params, long duration) { log.add(id + " event " + params + " " + duration); }
                        @Override public void reportImpression(String params, long duration) { log.add(id + " impression " + params + " " + duration); }
                    };
                }
            });
        }
        // One shared slot for the params that all three tasks read and write.
        JSONObject[] held = new JSONObject[1];
        BaseTask.TaskParams source = new BaseTask.TaskParams() {
            @Override public JSONObject getParams() { return held[0]; }
            @Override public void setParams(JSONObject json) { held[0] = json; }
        };
        HashSet<String> admob = new HashSet<>(Arrays.asList("4"));
        TaskQueue queue = new TaskQueue();
        queue.enqueue(new EventReportTask(source, admob, new JSONObject("{\"a\":1}"), 5));
        queue.enqueue(new ImpressionReportTask(source, admob, new JSONObject("{\"a\":1,\"b\":[2]}"), 6));
        // Same keys and values as the previous impression in another order. It counts as a repeat,
        // so duration 7 never reaches the log.
        queue.enqueue(new ImpressionReportTask(source, admob, new JSONObject("{\"b\":[2],\"a\":1}"), 7));
        // At most 500 turns of 10 ms; stops once two lines are logged and the queue is idle.
        for (int turn = 0; turn < 500 && (log.size() < 2 || queue.current != null); turn++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("4 event {\"a\":1} 5", "4 impression {\"a\":1,\"b\":[2]} 6"), log);
    }
}
