package com.intuit.spc.authorization.handshake.internal.transactions;

import android.os.AsyncTask;

/**
 * Base of the old transactions' background tasks: each runs its requests in doInBackground and
 * reports in onPostExecute on the main thread. Tasks that lock {@link #getSynchronization()} run
 * their requests one at a time.
 */
public abstract class AuthorizationTask<A, P, R> extends AsyncTask<A, P, R> {

    private static final Object SYNCHRONIZATION = new Object();

    /**
     * The lock that the tasks share.
     */
    protected Object getSynchronization() {
        return SYNCHRONIZATION;
    }

    /**
     * Starts the task on the thread pool, so that tasks don't wait on each other's queue.
     */
    @SafeVarargs
    public final AsyncTask<A, P, R> executeTask(A... args) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, args);
    }
}
