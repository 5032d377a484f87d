/*
 * Base for jobs run by TaskHelper, with a one-slot answer that another thread fills: clearAnswer
 * empties it, answer stores it and wakes waiters, and waitAnswer blocks until it is set.
 */
package com.samsung.android.scloud.auth.core;

import android.content.Context;
import android.content.Intent;

/**
 * A job that TaskHelper.doTask runs on a thread of its own. A task that waits for another app's
 * answer clears the answer before it asks, so that an answer that comes before the wait is kept.
 */
public abstract class Task {
    /**
     * Null means no answer yet; the boxed Boolean gives three states.
     */
    private Boolean mAnswer;

    public abstract TaskResult execute(Context context, Intent intent) throws InterruptedException;

    protected synchronized void clearAnswer() {
        mAnswer = null;
    }

    protected synchronized void answer(boolean success) {
        mAnswer = success;
        notifyAll();
    }

    protected synchronized TaskResult waitAnswer() throws InterruptedException {
        while (mAnswer == null) {
            wait();
        }
        return mAnswer ? TaskResult.SUCCESS : TaskResult.FAIL;
    }
}
