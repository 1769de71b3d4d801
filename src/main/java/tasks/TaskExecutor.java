package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Background work: tasks run on a growing pool (a task may wait on a latch for others), timed ones are handed to
 * that pool by a scheduler.
 */
public class TaskExecutor {
    /**
     * Daemon threads never keep the process alive; all share the name task-executor.
     */
    private static final ThreadFactory THREADS = r -> {
        Thread t = new Thread(r, "task-executor");
        t.setDaemon(true);
        return t;
    };
    /**
     * A cached pool starts a thread whenever none is idle, so a task waiting on a latch never
     * blocks another.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(THREADS);
    private static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(1, THREADS);

    static {
        // A cancelled timed task leaves the queue at once.
        SCHEDULER.setRemoveOnCancelPolicy(true);
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static RunnableScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        // The one scheduler thread only hands the task to the pool. The future is the hand-off's:
        // cancelling it does not stop a task already handed over.
        return (RunnableScheduledFuture<?>) SCHEDULER.schedule(() -> execute(task), delay, unit);
    }

    /** Runs the task every periodMs milliseconds, the first time after delayMs. */
    public static RunnableScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delayMs, long periodMs) {
        // The rate counts hand-offs, not finished runs: with periodMs 1000 and a 1500 ms task, two
        // runs overlap.
        return (RunnableScheduledFuture<?>) SCHEDULER.scheduleAtFixedRate(() -> execute(task), delayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public static void cancel(RunnableScheduledFuture<?> future) {
        // false: a hand-off already running is not interrupted.
        future.cancel(false);
    }
}
