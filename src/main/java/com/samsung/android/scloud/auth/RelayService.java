/*
 * Runs account-lifecycle and push work off the main thread: each start intent's action selects a
 * handler from a static table, and that handler runs on a new thread. Sign-in prepares auth
 * information under a fresh CTID. Sign-out deregisters from SPP, deactivates on the server when a
 * valid base URL is stored, then clears AuthDataManager and stops the service. SPP
 * acknowledgement, registration-change and push intents run their SppTask or PushTask only while
 * RelayUtil.activeAccountStatus is true. Tasks go through TaskHelper with DEFAULT_TASK_OPTION, and
 * their results arrive in listeners that mostly just log them.
 */
package com.samsung.android.scloud.auth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.scloud.auth.core.ITaskOption;
import com.samsung.android.scloud.auth.core.TaskHelper;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.task.APITask;
import com.samsung.android.scloud.auth.task.PushTask;
import com.samsung.android.scloud.auth.task.SppTask;
import com.samsung.android.scloud.auth.util.LOG;
import com.samsung.android.scloud.auth.util.RelayUtil;

import java.util.HashMap;
import java.util.Map;

public class RelayService extends Service {

    private static final String TAG = "RelayService";

    /**
     * Shared task limits, also used by RelayProvider: a timeout of 15 * 1000 = 15000 and a retry
     * limit of 2.
     */
    public static ITaskOption DEFAULT_TASK_OPTION = new ITaskOption() {
        @Override
        public long getTimeout() {
            return 15 * 1000;
        }

        @Override
        public int getMaxRetryCount() {
            return 2;
        }
    };

    /**
     * Maps a start intent's action to its handler. It is filled once in the static block below and
     * only read afterwards, so an action not listed here makes onStartCommand start a thread that
     * does nothing.
     */
    private static final Map<String, RelayServiceHandler> HANDLER_MAP = new HashMap<String, RelayServiceHandler>();
    static {
        // Unlike RelayProvider, sign-in only runs the prepare step and logs its status; no
        // CLOUD_PREPARE request is sent and nothing waits on the CTID.
        HANDLER_MAP.put("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED",
                new RelayServiceHandler() {

                    @Override
                    public void handleServiceAction(Context context, Intent intent) {
                        if (RelayUtil.activeAccountStatus(context)) {
                            String ctid = RelayUtil.generateCTID(10);
                            LOG.i(TAG, "handleServiceAction - SIGN_IN_COMPLETED , CTID : " + ctid);

                            AuthDataManager dataMgr = AuthDataManager.getInstance(context);
                            int result = RelayTask.prepareAuthInformation(TAG, context, ctid);

                            LOG.f(
                                    TAG,
                                    "SIGN_IN_COMPLETED Finished : " + ctid
                                            + "\nstatus : " + result);

                            LOG.d(TAG, "\nuserId : " + dataMgr.getUserId(context)
                                    + "\nregId : " + dataMgr.getRegId(context)
                                    + "\naccessToken : " + (dataMgr.getAccessToken(context) != null ? "****" : null)
                                    + "\nbaseUrl : " + dataMgr.getBaseUrl(context)
                                    + "\nbaseUrl2 : ");
                        }
                    }
                });

        // Sign-out runs even when activeAccountStatus is false, because RelayReceiver forwards it
        // unconditionally. Its steps are chained through listeners, so each step starts only after
        // the previous one completes.
        HANDLER_MAP.put("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED",
                new RelayServiceHandler() {

                    @Override
                    public void handleServiceAction(final Context context, final Intent intent) {
                        SppTask task = SppTask.getInstance(SppTask.DEREGISTER);
                        intent.putExtra("command", SppTask.DEREGISTER);
                        // The deregister result is only logged; the chain moves on to deactivation
                        // and clearing whatever that result was.
                        TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION,
                                new TaskHelper.TaskResultListener() {

                                    @Override
                                    public void onCompleted(TaskResult result,
                                            Context context, Intent intent) {
                                        LOG.i(TAG, "onCompleted - DEREGIST_SPP : " + result);

                                        AuthDataManager dataMgr = AuthDataManager
                                                .getInstance(context);

                                        // Without a valid base URL there is nothing to deactivate
                                        // on the server, so the else branch clears the stored data
                                        // at once.
                                        if (dataMgr.isValidBaseUrl(context)) {
                                            APITask task = new APITask();
                                            intent.putExtra("command", APITask.DEACTIVATE);
                                            TaskHelper.doTask(context, intent, task,
                                                    DEFAULT_TASK_OPTION,
                                                    new TaskHelper.TaskResultListener() {

                                                        @Override
                                                        public void onCompleted(
                                                                TaskResult result,
                                                                Context context, Intent intent) {
                                                            LOG.i(TAG,
                                                                    "onCompleted - DEACTIVATE : "
                                                                            + result);
                                                            AuthDataManager dataMgr = AuthDataManager
                                                                    .getInstance(context);
                                                            // Local auth data is cleared after DEACTIVATE
                                                            // completes regardless of its result, and the
                                                            // service is then stopped, which ends the sign-out
                                                            // sequence.
                                                            dataMgr.clear(context);
                                                            intent.setClass(context,
                                                                    RelayService.class);
                                                            context.stopService(intent);

                                                        }
                                                    });
                                        } else {
                                            dataMgr.clear(context);
                                            intent.setClass(context, RelayService.class);
                                            context.stopService(intent);
                                        }
                                    }
                                });

                    }
                });

        // Sends an SPP acknowledgement for the start intent while an account is active; the result
        // is only logged.
        HANDLER_MAP.put("NOTIFY_ACK_SPP",
                new RelayServiceHandler() {

                    @Override
                    public void handleServiceAction(Context context, Intent intent) {
                        if (RelayUtil.activeAccountStatus(context)) {
                            SppTask task = SppTask.getInstance(SppTask.ACK);
                            intent.putExtra("command", SppTask.ACK);

                            TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION,
                                    new TaskHelper.TaskResultListener() {

                                        @Override
                                        public void onCompleted(TaskResult result, Context context,
                                                Intent intent) {
                                            LOG.i(TAG, "onCompleted - NOTIFY_ACK_SPP : "
                                                    + result);

                                        }
                                    });
                        }
                    }
                });

        HANDLER_MAP.put("com.sec.spp.RegistrationChangedAction", new RelayServiceHandler() {

            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
                    String appId = intent.getStringExtra("appId");
                    LOG.i(TAG, "REGISTRATION_RESULT APP ID : " + appId);

                    // Registration changes for other app ids are ignored. For this one, SppTask is
                    // triggered directly rather than through TaskHelper, so no timeout, retry or
                    // listener applies.
                    if (appId.equals(SppTask.APP_ID)) {
                        intent.putExtra("command", SppTask.REGISTER);
                        SppTask.getInstance(SppTask.REGISTER).onTrigger(context, intent);
                    }
                }
            }
        });

        // Start intents whose action is the string "YOUR_SPP_APP_ID" are handed to PushTask
        // unchanged, with no command extra added.
        HANDLER_MAP.put("YOUR_SPP_APP_ID", new RelayServiceHandler() {

            @Override
            public void handleServiceAction(Context context, Intent intent) {
                if (RelayUtil.activeAccountStatus(context)) {
	                PushTask task = PushTask.getInstance(context);
	                TaskHelper.doTask(context, intent, task, DEFAULT_TASK_OPTION,
	                        new TaskHelper.TaskResultListener() {
	
	                            @Override
	                            public void onCompleted(TaskResult result, Context context,
	                                    Intent intent) {
	
	                                LOG.i(TAG, "onCompleted - PUSH_INTENT : " + result);
	
	                            }
	                        });
                }

            }
        });
    }

    /**
     * The work for one action; it is only ever called from the per-start SERVICE_THREAD, never on
     * the main thread.
     */
    private interface RelayServiceHandler {
        public void handleServiceAction(Context context, Intent intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.i(TAG, "onBind(Intent intent)");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.i(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        LOG.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        LOG.i(TAG, "RelayService Started!! : " + intent.getAction());

        // The handler is looked up on the main thread but run on a new thread for each start, so
        // tasks and any waiting inside them don't block the main thread; concurrent starts
        // therefore run their handlers in parallel.
        final RelayServiceHandler handler = HANDLER_MAP.get(intent.getAction());

        Runnable serviceTask = new Runnable() {

            @Override
            public void run() {
                if (handler != null) {
                    handler.handleServiceAction(RelayService.this, intent);
                }
            }
        };

        Thread serviceThread = new Thread(serviceTask, "SERVICE_THREAD");
        serviceThread.start();

        // With START_NOT_STICKY, the system does not restart the service to redeliver the intent
        // if the process is killed.
        return Service.START_NOT_STICKY;
    }

}
