/*
 * Fetches the access token from the account app through a bound service. execute binds and, once
 * connected, registers a fresh SACallback, asks for the token and waits. The answer arrives later
 * through onTrigger, which either stores the token, user id and country code or records the error
 * code. Instances are shared per command, so the caller that ran a task can read getResultCode
 * from the same object.
 */
package com.samsung.android.scloud.auth.task;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.util.LOG;
import com.solvalor.sa.aidl.ISAService;
import com.solvalor.sa.aidl.SACallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the account app for the access token: binds to its service, hands it a new SACallback and
 * waits until the callback reaches onTrigger.
 */
public class TokenTask extends Task {
    private static final String TAG = "TokenTask";

    public static final int ACCESS_TOKEN = 0;
    public static final String ACCOUNT_PACKAGE = "com.osp.app.signin";
    public static final String ACTION_ACCOUNT_SERVICE = "com.osp.app.signin.ACCOUNT_SERVICE";

    private static final Map<Integer, TokenTask> INSTANCES = new HashMap<Integer, TokenTask>();

    private final int mCommand;
    /** The account app's error number from the last answer that was not RESULT_OK. */
    private int mResultCode;

    private TokenTask(int command) {
        mCommand = command;
    }

    public static synchronized TokenTask getInstance(int command) {
        TokenTask task = INSTANCES.get(command);
        if (task == null) {
            task = new TokenTask(command);
            INSTANCES.put(command, task);
        }
        return task;
    }

    public int getResultCode() {
        return mResultCode;
    }

    @Override
    public TaskResult execute(final Context context, Intent intent) throws InterruptedException {
        // Both are reset first so that a stale answer or error code from an earlier try is not
        // reused; RelayTask treats a result code of 0 as no error number.
        clearAnswer();
        mResultCode = 0;
        // One-element arrays let the connection callback hand the service and the registration
        // code back to the finally block.
        final ISAService[] service = new ISAService[1];
        final String[] registrationCode = new String[1];
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Connection callbacks come on the main thread, while execute waits on the try
                // thread.
                try {
                    service[0] = ISAService.Stub.asInterface(binder);
                    registrationCode[0] = service[0].registerCallback(context.getPackageName(),
                            new SACallback(context));
                    // A refused request answers false at once, so execute does not wait for
                    // onTrigger.
                    if (!service[0].requestAccessToken(mCommand, registrationCode[0])) {
                        answer(false);
                    }
                } catch (RemoteException e) {
                    LOG.e(TAG, "requestAccessToken", e);
                    answer(false);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LOG.i(TAG, "onServiceDisconnected");
            }
        };

        Intent bind = new Intent(ACTION_ACCOUNT_SERVICE).setPackage(ACCOUNT_PACKAGE);
        // When binding fails nothing is bound, so the task fails without unbinding.
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            LOG.i(TAG, "the account service is not there");
            return TaskResult.FAIL;
        }
        try {
            return waitAnswer();
        } finally {
            // This also runs when a TaskHelper timeout interrupts waitAnswer, so after a
            // successful bind the callback is unregistered and the service unbound on every path.
            try {
                if (service[0] != null) {
                    service[0].unregisterCallback(registrationCode[0]);
                }
            } catch (RemoteException e) {
                LOG.e(TAG, "unregisterCallback", e);
            }
            context.unbindService(connection);
        }
    }

    /** Takes the intent that SACallback builds from the account app's answer. */
    public void onTrigger(Context context, Intent intent) {
        // A missing result_code reads as 0, which differs from Activity.RESULT_OK (-1). It is
        // therefore a failure with error number 0, and RelayTask reports STATUS_TOKEN_FAILED.
        int resultCode = intent.getIntExtra("result_code", 0);
        LOG.i(TAG, "onTrigger result_code : " + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            // Example: the account app answers 204, mResultCode becomes 204, and RelayTask returns
            // 204 as the status.
            mResultCode = resultCode;
            answer(false);
            return;
        }
        AuthDataManager dataMgr = AuthDataManager.getInstance(context);
        int key = dataMgr.catchAccessToken();
        dataMgr.setAccessToken(context, key, intent.getStringExtra("access_token"));
        dataMgr.releaseAccessToken(context, key);
        key = dataMgr.catchUserId();
        dataMgr.setUserId(context, key, intent.getStringExtra("user_id"));
        dataMgr.releaseUserId(context, key);
        key = dataMgr.catchCountryCode();
        dataMgr.setCountryCode(context, key, intent.getStringExtra("country_code"));
        dataMgr.releaseCountryCode(context, key);
        answer(true);
    }
}
