/*
 * A process-wide singleton wraps a cached thread pool in a listening executor, so each submit
 * returns a Task whose future can take callbacks. Callbacks go through an executor that posts to a
 * Handler on the main looper, so they run later on the UI thread, even when the task has already
 * finished.
 */
package com.albedor.android.girders.core.async.task;

import android.os.Handler;
import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread and hands their result, or their failure, to callbacks on the
 * main thread, where they may touch views.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool starts a thread for each concurrent task and reuses idle ones, with no upper
     * bound.
     */
    private final ListeningExecutorService executor =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting, rather than running inline, means a callback never runs on the pool thread.
            handler.post(command);
        }
    };

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /** Starts the callable in the background. */
    public <T> Task<T> submit(Callable<T> callable) {
        return new Task<T>(executor.submit(callable));
    }

    /** A submitted task. */
    public final class Task<T> {
        private final ListenableFuture<T> future;

        Task(ListenableFuture<T> future) {
            this.future = future;
        }

        /**
         * The callback gets the task's result, or what its call threw, on the main thread.
         */
        public Task<T> addCallback(FutureCallback<? super T> callback) {
            // Returns the same task, so several callbacks can be added in a chain.
            Futures.addCallback(future, callback, mainThread);
            return this;
        }
    }
}
