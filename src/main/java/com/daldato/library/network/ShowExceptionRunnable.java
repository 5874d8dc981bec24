package com.daldato.library.network;

import android.util.Log;

/**
 * Runs a task and shows the exception it throws in the log before passing it on,
 * which a pool's Future would otherwise keep to itself.
 */
public class ShowExceptionRunnable implements Runnable {
    private static final String TAG = "ThreadPool";

    private final Runnable mTask;

    public ShowExceptionRunnable(Runnable task) {
        mTask = task;
    }

    @Override
    public void run() {
        try {
            mTask.run();
        } catch (RuntimeException | Error e) {
            Log.e(TAG, "task " + mTask + " failed", e);
            throw e;
        }
    }
}
