/*
 * Per-task limits that TaskHelper reads for every try and for retries.
 */
package com.samsung.android.scloud.auth.core;

public interface ITaskOption {
    /** Milliseconds that one try of a task may take. */
    long getTimeout();

    /** Tries after the first one, when a try fails or times out. */
    int getMaxRetryCount();
}
