/*
 * Each executor has a single thread that runs the submitted tasks in order, and each task gets its
 * resource from getResource on that thread.
 */
package com.albedor.android.girders.core.concurrent.serial;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs tasks one at a time, each on the resource that {@link #getResource()} gives. */
public abstract class SerialExecutor<R> {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected abstract R getResource();

    public <T> Future<T> submit(final CacheTask<? super R, T> task) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // getResource is called once per task, on the worker thread; an exception from it
                // or from the task shows up, wrapped in an ExecutionException, when the Future is
                // read.
                return task.run(getResource());
            }
        });
    }
}
