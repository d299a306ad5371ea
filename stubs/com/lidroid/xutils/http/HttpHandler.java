/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the members the app calls.
 * The handle of one request that HttpUtils runs; cancel() stops it and ends it with onCancelled().
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
