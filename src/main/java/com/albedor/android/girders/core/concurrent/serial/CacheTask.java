/*
 * One unit of work that receives the guarded resource; it may throw any exception.
 */
package com.albedor.android.girders.core.concurrent.serial;

/** A task that works on the resource that a {@link SerialExecutor} guards. */
public interface CacheTask<R, T> {

    T run(R resource) throws Exception;
}
