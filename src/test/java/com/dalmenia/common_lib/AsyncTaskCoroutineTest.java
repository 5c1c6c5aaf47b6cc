/*
 * Checks the AsyncTaskCoroutine lifecycle with a recording Task subclass. Task logs onPreExecute
 * and onPostExecute in calls, captures the threads that ran the background and post steps, and can
 * be made to throw in the background. getStatus is expected to report running from execute until
 * the result is delivered. The helper pumps the Robolectric main looper, because posted callbacks
 * run only when it is idled.
 */
package com.dalmenia.common_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskCoroutineTest {

    static class Task extends AsyncTaskCoroutine<String, String> {
        final List<String> calls = new ArrayList<>();
        /**
         * Written on the background thread and read on the test thread, hence volatile.
         */
        volatile String backgroundThread;
        String postThread;
        volatile boolean fail;
        /**
         * Boxed so that null means onCancelled was never called.
         */
        Boolean cancelled;

        @Override
        protected String doInBackground(String... params) {
            backgroundThread = Thread.currentThread().getName();
            if (fail) {
                throw new IllegalStateException("failed");
            }
            return params[0] + "-done";
        }

        @Override
        protected void onPreExecute() {
            calls.add("pre");
        }

        @Override
        protected void onPostExecute(String result) {
            postThread = Thread.currentThread().getName();
            calls.add("post:" + result);
        }

        @Override
        protected void onCancelled(boolean isCancel) {
            cancelled = isCancel;
        }
    }

    /**
     * Idles the main looper up to 300 times with 10 ms sleeps, about 3 seconds in all, and stops
     * once the task no longer reports running; skipping the check on the first pass means the
     * looper is idled at least twice.
     */
    private static void runMainUntilIdle(Task task) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 0 && !task.getStatus()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void runsInBackgroundThenPostsResultOnMainThread() throws InterruptedException {
        Task task = new Task();
        assertFalse(task.getStatus());

        task.execute("bet");
        assertTrue(task.getStatus());
        runMainUntilIdle(task);

        assertEquals("[pre, post:bet-done]", task.calls.toString());
        // The background step runs off the test thread and the post step runs on it, since the
        // test thread is Robolectric's main thread.
        assertFalse(task.backgroundThread.equals(Thread.currentThread().getName()));
        assertEquals(Thread.currentThread().getName(), task.postThread);
        assertFalse(task.getStatus());
    }

    @Test
    public void cancelBeforeExecuteOnlyReportsCancel() {
        Task task = new Task();
        // Cancelling a task that was never executed calls onCancelled with true and runs neither
        // the pre nor the post step.
        task.cancel(true);
        assertEquals(Boolean.TRUE, task.cancelled);
        assertTrue(task.calls.isEmpty());
    }

    @Test
    public void failureInBackgroundSkipsPostExecute() throws InterruptedException {
        Task task = new Task();
        task.fail = true;
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        // A no-op handler on this thread swallows the background failure if it is rethrown here;
        // the previous handler is restored in finally even when the run throws.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> { });
        try {
            task.execute("bet");
            runMainUntilIdle(task);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(previous);
        }
        assertEquals("[pre]", task.calls.toString());
        assertNull(task.getResult());
    }
}
