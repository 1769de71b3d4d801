/*
 * Each enqueued task gets this queue as its listener, so its finish step calls onTaskFinished,
 * which clears current and polls the next pending task in FIFO order onto a single-thread
 * executor.
 */
package app.report;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks one at a time; the next one starts when the current one finishes.
 */
public class TaskQueue implements BaseTask.TaskListener {

    public final ArrayDeque<BaseTask> pending;
    public BaseTask current;

    public final BlockingQueue<Runnable> workQueue;
    public final ThreadPoolExecutor executor;

    public TaskQueue() {
        pending = new ArrayDeque<BaseTask>();
        current = null;
        workQueue = new LinkedBlockingQueue<Runnable>();
        // One core and one maximum thread; the one-second keep-alive applies only above the core
        // size, so the single thread is kept.
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    }

    @Override
    public void onTaskFinished(BaseTask task) {
        current = null;
        runNext();
    }

    public final void runNext() {
        current = pending.poll();
        if (current != null) {
            current.execute(executor);
        }
    }

    public void enqueue(BaseTask newTask) {
        newTask.setListener(this);
        pending.add(newTask);

        // Starts the task at once only when nothing is running; otherwise it waits in pending
        // until the current task finishes.
        if (current == null) {
            runNext();
        }
    }
}
