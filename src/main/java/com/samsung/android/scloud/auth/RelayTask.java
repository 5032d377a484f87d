/*
 * Brings the stored auth information to a valid state on demand, holding RelayProvider.lock so
 * only one caller prepares at a time. prepareAuthInformation returns at once when everything is
 * valid, and otherwise fills each invalid part in a fixed order: the device id from the device,
 * then the token and user id from the account app, then the push registration id, then the base
 * URL. The base URL comes last because its request sends the token, country code and registration
 * id. Each network step goes through run, which hands a Task to TaskHelper and blocks until the
 * listener reports.
 */
package com.samsung.android.scloud.auth;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskHelper;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.task.APITask;
import com.samsung.android.scloud.auth.task.SppTask;
import com.samsung.android.scloud.auth.task.TokenTask;
import com.samsung.android.scloud.auth.util.LOG;
import com.samsung.android.scloud.auth.util.RelayUtil;

import java.util.concurrent.CountDownLatch;

/** Gets whatever part of the auth information is not valid yet. */
public class RelayTask {

    public static final int STATUS_READY = 0;
    public static final int STATUS_NO_ACCOUNT = 1;
    public static final int STATUS_TOKEN_FAILED = 2;
    public static final int STATUS_REGISTRATION_FAILED = 3;
    public static final int STATUS_BASE_URL_FAILED = 4;
    public static final int STATUS_INVALID = 5;

    /**
     * Returns 0 when all the information is valid; else the account app's error number when the
     * token failed with one, or the status of the step that failed.
     */
    public static int prepareAuthInformation(String tag, Context context, String ctid) {
        synchronized (RelayProvider.lock) {
            AuthDataManager dataMgr = AuthDataManager.getInstance(context);
            if (dataMgr.isValidAuthInformation(context)) {
                return STATUS_READY;
            }
            if (!RelayUtil.activeAccountStatus(context)) {
                LOG.f(tag, "prepareAuthInformation - no account : " + ctid);
                return STATUS_NO_ACCOUNT;
            }
            // The device id needs no request, so it is filled in directly; the key from catchDid
            // is passed to both setDid and releaseDid.
            if (!dataMgr.isValidDid(context)) {
                int key = dataMgr.catchDid();
                dataMgr.setDid(context, key, RelayUtil.getClientDeviceId(context));
                dataMgr.releaseDid(context, key);
            }
            // The token step runs when either the token or the user id is invalid, because one
            // answer stores both.
            if ((!dataMgr.isValidAccessToken(context) || !dataMgr.isValidUserId(context))
                    && run(context, TokenTask.getInstance(TokenTask.ACCESS_TOKEN), TokenTask.ACCESS_TOKEN) != TaskResult.SUCCESS) {
                // TokenTask keeps one instance per command, so this reads the code left by the run
                // just made. A code of 0 means no error number came back, for example after a
                // timeout or a failed bind, and gives STATUS_TOKEN_FAILED.
                int error = TokenTask.getInstance(TokenTask.ACCESS_TOKEN).getResultCode();
                return (error != 0) ? error : STATUS_TOKEN_FAILED;
            }
            if (!dataMgr.isValidRegId(context)
                    && run(context, SppTask.getInstance(SppTask.REGISTER), SppTask.REGISTER) != TaskResult.SUCCESS) {
                return STATUS_REGISTRATION_FAILED;
            }
            if (!dataMgr.isValidBaseUrl(context)
                    && run(context, new APITask(), APITask.GET_BASE_URL) != TaskResult.SUCCESS) {
                return STATUS_BASE_URL_FAILED;
            }
            // Rechecked because each step fills only the parts it covers; if the full set is still
            // not valid, the result is STATUS_INVALID.
            return dataMgr.isValidAuthInformation(context) ? STATUS_READY : STATUS_INVALID;
        }
    }

    /** Runs the task through TaskHelper and waits for its listener, however soon it comes. */
    private static TaskResult run(Context context, Task task, int command) {
        final TaskResult[] result = { TaskResult.FAIL };
        // The latch keeps a result that arrives before await is reached. await has no timeout
        // because doTask always calls the listener after its last try.
        final CountDownLatch done = new CountDownLatch(1);
        Intent intent = new Intent();
        intent.putExtra("command", command);
        TaskHelper.doTask(context, intent, task, RelayService.DEFAULT_TASK_OPTION,
                new TaskHelper.TaskResultListener() {

                    @Override
                    public void onCompleted(TaskResult taskResult, Context context, Intent intent) {
                        result[0] = taskResult;
                        done.countDown();
                    }
                });
        try {
            done.await();
        } catch (InterruptedException e) {
            return TaskResult.FAIL;
        }
        return result[0];
    }
}
