/*
 * Relays a push message as a broadcast that reaches only receivers holding
 * Manifest.permission.messages, copying the message and notification id from the incoming intent.
 * One shared instance is kept, and getInstance does not use its context argument.
 */
package com.samsung.android.scloud.auth.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.Manifest;
import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.util.LOG;

/** Passes a push message on to the apps that hold Manifest.permission.messages. */
public class PushTask extends Task {
    private static final String TAG = "PushTask";

    public static final String ACTION_PUSH_MESSAGE = "com.samsung.android.scloud.auth.PUSH_MESSAGE";

    private static PushTask INSTANCE;

    public static synchronized PushTask getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PushTask();
        }
        return INSTANCE;
    }

    @Override
    public TaskResult execute(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // Without a message nothing is broadcast and the task fails; a missing notificationId is
        // passed on as null.
        if (message == null) {
            LOG.i(TAG, "no message to pass on");
            return TaskResult.FAIL;
        }
        Intent push = new Intent(ACTION_PUSH_MESSAGE);
        push.putExtra("message", message);
        push.putExtra("notificationId", intent.getStringExtra("notificationId"));
        context.sendBroadcast(push, Manifest.permission.messages);
        return TaskResult.SUCCESS;
    }
}
