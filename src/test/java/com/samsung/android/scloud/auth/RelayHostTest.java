/*
 * Drives the app end to end under Robolectric. Each test calls the content provider, sends
 * broadcasts or runs tasks directly, then checks what accountApp, pushService and server recorded
 * and what AuthDataManager holds. setUp registers an account and a device id, routes the account
 * service bind to accountApp, and starts serviceHost, which keeps playing RelayService starts on
 * the main looper until tearDown removes it. In this looper mode the main looper runs on its own
 * thread, so the tests can block and poll with waitFor and doTask while the app's work proceeds.
 */
package com.samsung.android.scloud.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.osp.app.signin.AccountServiceStandIn;
import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskHelper;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.task.APITask;
import com.samsung.android.scloud.auth.task.PushTask;
import com.samsung.android.scloud.auth.task.SppTask;
import com.samsung.android.scloud.auth.task.TokenTask;
import com.sec.spp.push.PushServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.ServerStandIn;

/**
 * The jobs, run from their entry points as the host runs the app: broadcasts reach RelayReceiver
 * from the manifest, and each RelayService start that it asks for is played on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class RelayHostTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.samsung.android.scloud.auth");
    /**
     * Expected to come back as the did that the server receives.
     */
    private static final String DEVICE_ID = "355000000000001";

    private final Account account = new Account("user@example.com", "com.osp.app.signin");
    private Application app;
    private AuthDataManager dataMgr;
    private AccountServiceStandIn accountApp;
    private PushServiceStandIn pushService;
    private ServerStandIn server;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The host's part: starts RelayService for each intent that the app starts it with. */
    private final Runnable serviceHost = new Runnable() {

        @Override
        public void run() {
            Intent intent;
            // Drains every started-service intent queued so far; only those for RelayService are
            // run, each through create and startCommand on a freshly built service.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (new ComponentName(app, RelayService.class).equals(intent.getComponent())) {
                    Robolectric.buildService(RelayService.class, intent).create().startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(5); // the main looper's clock stands still, so postDelayed would not come
            } catch (InterruptedException e) {
                return;
            }
            // Reposting keeps the loop alive for the whole test while letting other main-looper
            // work run between passes.
            main.post(this);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dataMgr = AuthDataManager.getInstance(app);
        // Tests that remove this account expect STATUS_NO_ACCOUNT or a NO_ACCOUNT error code.
        shadowOf(AccountManager.get(app)).addAccount(account);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        accountApp = new AccountServiceStandIn(app);
        // TokenTask's bind intent resolves to accountApp, so token requests are counted and
        // answered there.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(TokenTask.ACTION_ACCOUNT_SERVICE).setPackage(TokenTask.ACCOUNT_PACKAGE),
                new ComponentName(TokenTask.ACCOUNT_PACKAGE, "AccountService"), accountApp);
        pushService = new PushServiceStandIn(app);
        server = new ServerStandIn(app.getString(R.string.server_url));
        // Starts the host loop before any test sends a broadcast that asks for RelayService.
        main.post(serviceHost);
    }

    @After
    public void tearDown() {
        // Stops the reposting loop so it does not carry into the next test.
        main.removeCallbacks(serviceHost);
        server.stop();
    }

    private Bundle getAuthInformation(String ctid) {
        // Calls the provider method by name with the ctid as its argument; a name the provider
        // does not handle returns null, as the first test checks.
        return app.getContentResolver().call(AUTHORITY, "getAuthInformation", ctid, null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for at most 20 seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private TaskResult doTask(Task task, int command) throws Exception {
        // Capacity 1 holds the single result that the listener delivers on its own thread.
        final BlockingQueue<TaskResult> result = new ArrayBlockingQueue<TaskResult>(1);
        TaskHelper.doTask(app, new Intent().putExtra("command", command), task, RelayService.DEFAULT_TASK_OPTION,
                new TaskHelper.TaskResultListener() {

                    @Override
                    public void onCompleted(TaskResult taskResult, Context context, Intent intent) {
                        result.add(taskResult);
                    }
                });
        // Returns null if no result comes within 60 seconds.
        return result.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void getAuthInformationPreparesAndReports() {
        // With nothing stored yet, this one call has to run every preparation step and report to
        // the server once.
        Bundle info = getAuthInformation("1234567890");

        assertEquals(0, info.getInt("status"));
        assertEquals(account.name, info.getString("userId"));
        assertEquals(pushService.registrations.get(SppTask.APP_ID), info.getString("regId"));
        assertEquals(dataMgr.getAccessToken(app), info.getString("accessToken"));
        assertFalse(info.getString("accessToken").isEmpty());
        assertTrue(info.getString("baseUrl").startsWith(app.getString(R.string.server_url)));
        // Exactly one prepare report, carrying the ctid given above and the device and user from
        // setUp.
        assertEquals(1, server.prepares.size());
        Map<String, String> report = server.prepares.get(0);
        assertEquals("1234567890", report.get("ctid"));
        assertEquals("r", report.get("result"));
        assertEquals("event", report.get("trigger"));
        assertEquals(DEVICE_ID, report.get("did"));
        assertEquals(account.name, report.get("userId"));

        assertNull(app.getContentResolver().call(AUTHORITY, "getSomethingElse", "1", null));
    }

    @Test
    public void withoutAccountNothingIsAskedOrReported() {
        // Removing the account before the call makes RelayTask stop at its account check, so no
        // token request or prepare report may happen.
        AccountManager.get(app).removeAccountExplicitly(account);

        Bundle info = getAuthInformation("1111111111");

        assertEquals(RelayTask.STATUS_NO_ACCOUNT, info.getInt("status"));
        assertNull(info.getString("baseUrl"));
        assertEquals(0, accountApp.tokenRequests.get());
        assertTrue(server.prepares.isEmpty());
    }

    @Test
    public void accountAppErrorBecomesTheStatus() {
        // accountApp answers token requests with error 204, which prepareAuthInformation passes
        // through as the status.
        accountApp.refusal = 204;

        Bundle info = getAuthInformation("2222222222");

        assertEquals(204, info.getInt("status"));
        assertFalse(dataMgr.isValidAccessToken(app));
    }

    @Test
    public void signInPreparesBeforeAnyoneAsks() throws Exception {
        // Sign-in alone must fill the stored information. The later call then finds it valid and
        // asks for no second token, so the count stays at 1.
        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED"));
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return dataMgr.isValidAuthInformation(app);
            }
        });

        assertEquals(0, getAuthInformation("3333333333").getInt("status"));
        assertEquals(1, accountApp.tokenRequests.get());
    }

    @Test
    public void signOutDeregistersDeactivatesAndClears() throws Exception {
        // A full preparation runs first, so there are a registration, a base URL and stored values
        // to undo.
        assertEquals(0, getAuthInformation("4444444444").getInt("status"));
        AccountManager.get(app).removeAccountExplicitly(account);

        app.sendBroadcast(new Intent("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                // The test treats a recorded service stop as the end of the sign-out work.
                return shadowOf(app).getNextStoppedService() != null;
            }
        });

        assertEquals(1, pushService.deregistrations.size());
        assertTrue(pushService.registrations.isEmpty());
        assertEquals(1, server.deactivations.size());
        // The deactivation carries the user and device ids, so it was sent before the stored
        // values were cleared.
        assertEquals(account.name, server.deactivations.get(0).get("userId"));
        assertEquals(DEVICE_ID, server.deactivations.get(0).get("did"));
        assertFalse(dataMgr.isValidAccessToken(app));
        assertFalse(dataMgr.isValidUserId(app));
        assertFalse(dataMgr.isValidRegId(app));
        assertFalse(dataMgr.isValidBaseUrl(app));
        assertFalse(dataMgr.isValidDid(app));
        assertFalse(dataMgr.isValidCountryCode(app));
    }

    @Test
    public void pushMessageGoesOnToPermittedApps() throws Exception {
        final BlockingQueue<Intent> received = new ArrayBlockingQueue<Intent>(2);
        app.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PushTask.ACTION_PUSH_MESSAGE));

        // With the permission granted, the app's own receiver gets the relayed message with both
        // extras.
        shadowOf(app).grantPermissions(Manifest.permission.messages);
        pushService.sendMessage("hello", "n-1");

        Intent message = received.poll(20, TimeUnit.SECONDS);
        assertEquals("hello", message.getStringExtra("message"));
        assertEquals("n-1", message.getStringExtra("notificationId"));

        shadowOf(app).denyPermissions(Manifest.permission.messages);
        pushService.sendMessage("without permission", "n-2");
        // Waits until the second relay has been broadcast, so the empty poll below shows that the
        // receiver without the permission was skipped rather than not yet reached.
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                Intent sent = last(shadowOf(app).getBroadcastIntents());
                return PushTask.ACTION_PUSH_MESSAGE.equals(sent.getAction())
                        && "n-2".equals(sent.getStringExtra("notificationId"));
            }
        });
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    private static Intent last(List<Intent> intents) {
        // Throws on an empty list, which fails the wait with that exception.
        return intents.get(intents.size() - 1);
    }

    @Test
    public void ackReachesThePushService() throws Exception {
        // An ack broadcast with a notification id must end as an acknowledgement recorded by
        // pushService.
        app.sendBroadcast(new Intent("NOTIFY_ACK_SPP").putExtra("notificationId", "n-7"));
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return pushService.acks.contains("n-7");
            }
        });
    }

    @Test
    public void registrationForAnotherAppIdStoresNothing() throws Exception {
        // A registration result for another app id. Waiting for the RelayService log line ensures
        // it was handled before the test checks that no registration id was stored.
        app.sendBroadcast(new Intent("com.sec.spp.RegistrationChangedAction").putExtra("appId", "OTHER_APP_ID")
                .putExtra("status", SppTask.STATUS_REGISTERED).putExtra("regId", "other"));
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("RelayService").toString().contains("APP ID : OTHER_APP_ID");
            }
        });

        assertFalse(dataMgr.isValidRegId(app));
    }

    @Test
    public void tokenRequestStoresTokenUserAndCountry() throws Exception {
        // Run straight through TaskHelper, outside the provider: success stores a token, the
        // account name as the user id, and a country code.
        assertEquals(TaskResult.SUCCESS, doTask(TokenTask.getInstance(TokenTask.ACCESS_TOKEN), TokenTask.ACCESS_TOKEN));

        assertTrue(dataMgr.isValidAccessToken(app));
        assertEquals(account.name, dataMgr.getUserId(app));
        assertTrue(dataMgr.isValidCountryCode(app));

        AccountManager.get(app).removeAccountExplicitly(account);
        // After the account is removed the token request fails, and the shared instance keeps the
        // account app's NO_ACCOUNT code.
        assertNotEquals(TaskResult.SUCCESS, doTask(TokenTask.getInstance(TokenTask.ACCESS_TOKEN), TokenTask.ACCESS_TOKEN));
        assertEquals(AccountServiceStandIn.NO_ACCOUNT, TokenTask.getInstance(TokenTask.ACCESS_TOKEN).getResultCode());
    }

    @Test
    public void refusedLookupStoresNoBaseUrl() throws Exception {
        // Run with no token or registration stored, the lookup must end in FAIL after its retries
        // and leave the base URL invalid.
        assertEquals(TaskResult.FAIL, doTask(new APITask(), APITask.GET_BASE_URL));

        assertFalse(dataMgr.isValidBaseUrl(app));
    }

    @Test
    public void pushReceiverLogsEachIntent() throws Exception {
        // A broadcast whose action is the push app id; the check only waits for PushReceiver to
        // log it.
        app.sendBroadcast(new Intent(SppTask.APP_ID));
        waitFor(new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("PushReceiver").toString().contains(SppTask.APP_ID);
            }
        });
    }
}
