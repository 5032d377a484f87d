/*
 * Forwards account broadcasts to RelayService by retargeting the received intent, so its action
 * and extras reach the service unchanged.
 */
package com.samsung.android.scloud.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.util.LOG;
import com.samsung.android.scloud.auth.util.RelayUtil;

public class RelayReceiver extends BroadcastReceiver {
    private static final String TAG = "RelayReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.f(TAG, "onReceive... " + intent.getAction());

        // Sign-out is forwarded even without an active account, so cleanup can still run; every
        // other action needs RelayUtil.activeAccountStatus to be true.
        if ("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED".equals(intent.getAction())) {
            intent.setClass(context, RelayService.class);
            context.startService(intent);
        } else if (RelayUtil.activeAccountStatus(context)) {
            intent.setClass(context, RelayService.class);
            context.startService(intent);
        }
    }
}
