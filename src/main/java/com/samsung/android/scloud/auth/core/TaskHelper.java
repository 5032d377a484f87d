/*
 * Runs a Task off the caller's thread with a per-try timeout and a bounded number of retries, then
 * reports once through a TaskResultListener. doTask starts one thread that loops over tryTask.
 * Each tryTask starts a second thread for the task itself and waits on its FutureTask for at most
 * the option's timeout.
 */
package com.samsung.android.scloud.auth.core;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.util.LOG;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskHelper {
    private static final String TAG = "TaskHelper";

    public interface TaskResultListener {
        void onCompleted(TaskResult result, Context context, Intent intent);
    }

    /**
     * Returns at once. The task runs on its own thread, tried again while it fails or passes the
     * option's timeout, up to the option's retry count; then the listener is called once.
     */
    public static void doTask(final Context context, final Intent intent, final Task task,
            final ITaskOption option, final TaskResultListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                TaskResult result = tryTask(context, intent, task, option);
                // Any result other than SUCCESS, TIMEOUT included, is retried; with
                // getMaxRetryCount 2 a task runs at most 3 times.
                for (int retry = 0; result != TaskResult.SUCCESS && retry < option.getMaxRetryCount(); retry++) {
                    LOG.i(TAG, task.getClass().getSimpleName() + " retry " + (retry + 1) + " after " + result);
                    result = tryTask(context, intent, task, option);
                }
                // The listener runs on TASK_THREAD, not on the caller's thread.
                listener.onCompleted(result, context, intent);
            }
        }, "TASK_THREAD").start();
    }

    private static TaskResult tryTask(final Context context, final Intent intent, final Task task,
            ITaskOption option) {
        FutureTask<TaskResult> future = new FutureTask<TaskResult>(new Callable<TaskResult>() {

            @Override
            public TaskResult call() throws Exception {
                return task.execute(context, intent);
            }
        });
        new Thread(future, "TASK_TRY_THREAD").start();
        try {
            return future.get(option.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the try thread, so a task blocked in waitAnswer leaves with
            // InterruptedException.
            future.cancel(true);
            return TaskResult.TIMEOUT;
        } catch (ExecutionException e) {
            // The exception the task threw is logged as the cause, and the try counts as FAIL.
            LOG.e(TAG, task.getClass().getSimpleName() + " failed", e.getCause());
            return TaskResult.FAIL;
        } catch (InterruptedException e) {
            future.cancel(true);
            return TaskResult.FAIL;
        }
    }
}
