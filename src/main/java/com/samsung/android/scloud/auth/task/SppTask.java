/*
 * Sends register, deregister and acknowledgement requests to the push service package as
 * broadcasts, with one shared instance per command. Only REGISTER waits for a reply: it clears its
 * answer, sends, and blocks until onTrigger reports the registration outcome, storing the
 * registration id on success. DEREGISTER and ACK succeed as soon as the broadcast is sent.
 */
package com.samsung.android.scloud.auth.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.util.LOG;

import java.util.HashMap;
import java.util.Map;

/** Requests to the push service, one instance per command. */
public class SppTask extends Task {
    private static final String TAG = "SppTask";

    public static final int REGISTER = 2;
    public static final int DEREGISTER = 3;
    public static final int ACK = 9;

    public static final String APP_ID = "YOUR_SPP_APP_ID";
    public static final String PUSH_PACKAGE = "com.sec.spp.push";
    public static final String ACTION_REQUEST = "com.sec.spp.action.SPP_REQUEST";

    /** The status of a RegistrationChangedAction. */
    public static final int STATUS_REGISTERED = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_DEREGISTERED = 2;

    /**
     * getInstance fills this map lazily under the class lock, so each command always maps to one
     * instance.
     */
    private static final Map<Integer, SppTask> INSTANCES = new HashMap<Integer, SppTask>();

    private final int mCommand;

    private SppTask(int command) {
        mCommand = command;
    }

    public static synchronized SppTask getInstance(int command) {
        SppTask task = INSTANCES.get(command);
        if (task == null) {
            task = new SppTask(command);
            INSTANCES.put(command, task);
        }
        return task;
    }

    @Override
    public TaskResult execute(Context context, Intent intent) throws InterruptedException {
        Intent request = new Intent(ACTION_REQUEST).setPackage(PUSH_PACKAGE);
        request.putExtra("command", mCommand);
        request.putExtra("appId", APP_ID);
        request.putExtra("userdata", context.getPackageName());
        if (mCommand == ACK) {
            String notificationId = intent.getStringExtra("notificationId");
            // An ACK without a notification id fails before anything is sent.
            if (notificationId == null) {
                return TaskResult.FAIL;
            }
            request.putExtra("notificationId", notificationId);
        }
        if (mCommand == REGISTER) {
            // Cleared before sending, so an answer that arrives before waitAnswer is reached is
            // kept rather than lost.
            clearAnswer();
        }
        LOG.i(TAG, "request " + mCommand + " to the push service");
        context.sendBroadcast(request);
        return (mCommand == REGISTER) ? waitAnswer() : TaskResult.SUCCESS;
    }

    /** Takes the push service's RegistrationChangedAction for this app id. */
    public void onTrigger(Context context, Intent intent) {
        // A missing status reads as STATUS_FAILED. Any status other than STATUS_REGISTERED,
        // STATUS_DEREGISTERED included, answers false and stores nothing.
        int status = intent.getIntExtra("status", STATUS_FAILED);
        LOG.i(TAG, "onTrigger status : " + status);
        if (status != STATUS_REGISTERED) {
            answer(false);
            return;
        }
        AuthDataManager dataMgr = AuthDataManager.getInstance(context);
        // The key from catchRegId is passed to both setRegId and releaseRegId, and the waiter is
        // woken only after the id is stored.
        int key = dataMgr.catchRegId();
        dataMgr.setRegId(context, key, intent.getStringExtra("regId"));
        dataMgr.releaseRegId(context, key);
        answer(true);
    }
}
