/*
 * Checks that TaskExecutor runs a submitted Callable off the main thread and delivers its outcome,
 * either the result or the thrown exception, to a FutureCallback on the main thread. The shared
 * callback records each outcome and the thread it ran on. runUntilCalledBack then idles
 * Robolectric's main looper until an outcome arrives and checks both threads.
 */
package com.albedor.android.girders.core.async.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albedor.android.girders.core.GirdersApplication;
import com.google.common.util.concurrent.FutureCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class TaskExecutorTest {

    /**
     * Written by the callback and read by the test, one entry per delivered outcome, so a second
     * delivery fails the size check.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final List<Thread> callbackThreads = new ArrayList<>();
    /**
     * Set inside call() on whichever thread runs the task.
     */
    private Thread callThread;

    private final FutureCallback<String> callback = new FutureCallback<String>() {
        @Override
        public void onSuccess(String result) {
            callbackThreads.add(Thread.currentThread());
            outcomes.add(result);
        }

        @Override
        public void onFailure(Throwable t) {
            callbackThreads.add(Thread.currentThread());
            outcomes.add(t);
        }
    };

    private void runUntilCalledBack() throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep, at least 5 s in all, give the worker time to finish;
        // idling the main looper runs the callback the executor posted there.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requires exactly one outcome, the Callable on a thread other than the main one, and the
        // callback on the main thread.
        assertEquals(1, outcomes.size());
        assertNotSame(Looper.getMainLooper().getThread(), callThread);
        assertSame(Looper.getMainLooper().getThread(), callbackThreads.get(0));
    }

    @Test
    public void resultOfTheBackgroundCallArrivesOnTheMainThread() throws Exception {
        TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() {
                callThread = Thread.currentThread();
                return "done";
            }
        }).addCallback(callback);

        runUntilCalledBack();
        assertEquals("done", outcomes.get(0));
    }

    @Test
    public void failureOfTheBackgroundCallArrivesOnTheMainThread() throws Exception {
        // Kept in a final local so assertSame can check that the very object thrown reaches
        // onFailure, not a wrapper.
        final IllegalStateException failure = new IllegalStateException("no stations");
        TaskExecutor.getInstance().submit(new Callable<String>() {
            @Override
            public String call() {
                callThread = Thread.currentThread();
                throw failure;
            }
        }).addCallback(callback);

        runUntilCalledBack();
        assertSame(failure, outcomes.get(0));
    }
}
