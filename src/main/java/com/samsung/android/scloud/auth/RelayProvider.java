/*
 * Answers a cross-process call() request named getAuthInformation with a Bundle of the stored auth
 * data, while every other ContentProvider operation returns null or 0. Each request first runs
 * RelayTask.prepareAuthInformation. Then, if AuthDataManager holds a valid base URL, it runs an
 * APITask CLOUD_PREPARE command through TaskHelper and blocks the calling thread until that task's
 * listener signals the same ctid through RelayUtil. Only after that are the user id, reg id,
 * access token and base URL read from AuthDataManager, so the returned values reflect whatever the
 * prepare steps stored.
 */
package com.samsung.android.scloud.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.scloud.auth.core.TaskHelper;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.task.APITask;
import com.samsung.android.scloud.auth.util.LOG;
import com.samsung.android.scloud.auth.util.RelayUtil;

public class RelayProvider extends ContentProvider {
    private static String TAG = RelayProvider.class.getSimpleName();

    public static final Object lock = new Object();

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        LOG.i(TAG, "===onCreate====");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Dispatches on the method name only and ignores extras; any name other than
     * getAuthInformation is logged and answered with null.
     */
    @Override
    public Bundle call(String method, final String ctid, Bundle extras) {
        Bundle result = null;
        if ("getAuthInformation".equals(method)) {
            result = getAuthInformation(ctid);
        } else {
            LOG.i(TAG, "invalid call(): " + method);
        }
        return result;
    }

    public Bundle getAuthInformation(final String ctid) {
        LOG.f(TAG, "getAuthInformation CTID : " + ctid);
        Context context = getContext();
        AuthDataManager dataMgr = AuthDataManager.getInstance(getContext());
        Bundle bundle = new Bundle();

        // The prepare status goes into the result as it is, even when it is not
        // RelayTask.STATUS_READY, and the stored values below are still read and returned.
        int authResult = RelayTask.prepareAuthInformation(TAG, getContext(), ctid);
        bundle.putInt("status", authResult);

        if (dataMgr.isValidBaseUrl(context)) {
            APITask task = new APITask();
            Intent intent = new Intent();
            intent.putExtra("command", APITask.CLOUD_PREPARE);
            intent.putExtra("trigger", "event");
            intent.putExtra("ctid", ctid);
            // Encodes the prepare outcome: "r" when the status equals RelayTask.STATUS_READY,
            // otherwise "e" followed by the status number, so a status of 3 becomes "e3".
            intent.putExtra("result", (authResult == RelayTask.STATUS_READY) ? "r" : "e" + authResult);

            TaskHelper.TaskResultListener listener = new TaskHelper.TaskResultListener() {

                @Override
                public void onCompleted(TaskResult result, Context context, Intent intent) {
                    LOG.i(TAG, "onCompleted - CLOUD_PREPARE : " + ctid + ", result : " + result);
                    RelayUtil.notify(ctid);

                }
            };
            // Holding ctid until pause waits keeps the listener's notify from coming before it.
            synchronized (ctid) {
                TaskHelper.doTask(getContext(), intent, task, RelayService.DEFAULT_TASK_OPTION,
                        listener);

                // wait until the listener above reports completion for this ctid
                RelayUtil.pause(ctid);
            }
        }

        String userId = dataMgr.getUserId(context);
        String regId = dataMgr.getRegId(context);
        String accessToken = dataMgr.getAccessToken(context);
        String baseUrl = dataMgr.getBaseUrl(context);
        // An empty base URL is returned as null, so callers see one value meaning "none".
        baseUrl = AuthDataManager.isNullOrEmpty(baseUrl) ? null : baseUrl;

        bundle.putString("userId", userId);
        bundle.putString("regId", regId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("baseUrl", baseUrl);

        LOG.f(
                TAG,
                "getAuthInformation Finished : " + ctid
                        + "\nstatus : " + bundle.getInt("status"));

        // The token itself is never logged, only whether it is present.
        LOG.d(TAG, "\nuserId : " + userId
                + "\nregId : " + regId
                + "\naccessToken : " + (accessToken != null ? "****" : null)
                + "\nbaseUrl : " + baseUrl);
        return bundle;
    }

}
