/*
 * The outcome of one task try, as TaskHelper reports it.
 */
package com.samsung.android.scloud.auth.core;

public enum TaskResult {
    SUCCESS, FAIL, TIMEOUT
}
