/*
 * Logs the action of every broadcast it receives and does nothing else: no work is started and no
 * state is kept.
 */
package com.samsung.android.scloud.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.scloud.auth.util.LOG;

public class PushReceiver extends BroadcastReceiver {
	private static String TAG = PushReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.f(TAG, "on Received intent using version 1.xx : " + intent.getAction());
	}

}
