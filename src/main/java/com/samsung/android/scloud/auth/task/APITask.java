/*
 * Performs the server call that the intent's command extra selects, posting the user id and device
 * id with every call plus values specific to that call. GET_BASE_URL asks the configured server
 * for a base URL and stores it. CLOUD_PREPARE and DEACTIVATE post to paths under that stored base
 * URL, so they rely on it being set first. The result is SUCCESS only when request returned a
 * body.
 */
package com.samsung.android.scloud.auth.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.R;
import com.samsung.android.scloud.auth.core.Task;
import com.samsung.android.scloud.auth.core.TaskResult;
import com.samsung.android.scloud.auth.data.AuthDataManager;
import com.samsung.android.scloud.auth.util.LOG;
import com.samsung.android.scloud.auth.util.NetworkUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Server calls. Each posts its values as URL parameters; HTTP 200 is success and its body the
 * answer.
 */
public class APITask extends Task {
    private static final String TAG = "APITask";

    public static final int GET_BASE_URL = 1;
    public static final int CLOUD_PREPARE = 8;
    public static final int DEACTIVATE = 10;

    @Override
    public TaskResult execute(Context context, Intent intent) throws InterruptedException {
        AuthDataManager dataMgr = AuthDataManager.getInstance(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", dataMgr.getUserId(context));
        params.put("did", dataMgr.getDid(context));
        String answer;
        // A missing command reads as -1; like any other unlisted number, it yields FAIL without
        // sending a request.
        switch (intent.getIntExtra("command", -1)) {
            case GET_BASE_URL:
                // These values come from the token and registration steps, which is why RelayTask
                // runs this lookup last.
                params.put("accessToken", dataMgr.getAccessToken(context));
                params.put("countryCode", dataMgr.getCountryCode(context));
                params.put("regId", dataMgr.getRegId(context));
                answer = request(context.getString(R.string.server_url) + "/baseurl", params);
                // Only an answered lookup is stored, so a failed one leaves the previous base URL
                // as it was.
                if (answer != null) {
                    int key = dataMgr.catchBaseUrl();
                    dataMgr.setBaseUrl(context, key, answer);
                    dataMgr.releaseBaseUrl(context, key);
                }
                break;
            case CLOUD_PREPARE:
                // Values come from the intent's extras; a missing extra goes into the parameter
                // map as null.
                params.put("trigger", intent.getStringExtra("trigger"));
                params.put("ctid", intent.getStringExtra("ctid"));
                params.put("result", intent.getStringExtra("result"));
                answer = request(dataMgr.getBaseUrl(context) + "/prepare", params);
                break;
            case DEACTIVATE:
                answer = request(dataMgr.getBaseUrl(context) + "/deactivate", params);
                break;
            default:
                LOG.i(TAG, "unknown command : " + intent.getIntExtra("command", -1));
                answer = null;
        }
        return (answer != null) ? TaskResult.SUCCESS : TaskResult.FAIL;
    }

    /** The answer's body, or null when there is no response or its status is not 200. */
    private static String request(String url, Map<String, String> params) {
        HttpResponse response = NetworkUtil.post(url, null, params, null);
        if (response == null) {
            return null;
        }
        try {
            // The body is read before the status is checked; a response without an entity reads as
            // an empty body.
            String body = (response.getEntity() != null) ? EntityUtils.toString(response.getEntity()) : "";
            return (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) ? body : null;
        } catch (IOException e) {
            LOG.e(TAG, "request", e);
            return null;
        }
    }
}
