/*
 * Stand-in for the push service (package com.sec.spp.push). It takes the app's registration,
 * deregistration and ack requests, answers registrations and deregistrations with
 * com.sec.spp.RegistrationChangedAction, and sends the app push messages.
 */
package com.sec.spp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.scloud.auth.task.SppTask;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServiceStandIn extends BroadcastReceiver {
    /** The registration id of each registered app id. */
    public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    public final List<String> deregistrations = new CopyOnWriteArrayList<String>();
    public final List<String> acks = new CopyOnWriteArrayList<String>();

    private final Context context;

    public PushServiceStandIn(Context context) {
        this.context = context;
        context.registerReceiver(this, new IntentFilter(SppTask.ACTION_REQUEST));
    }

    @Override
    public void onReceive(Context c, Intent request) {
        String appId = request.getStringExtra("appId");
        switch (request.getIntExtra("command", 0)) {
            case SppTask.REGISTER:
                String regId = UUID.randomUUID().toString();
                registrations.put(appId, regId);
                answer(appId, SppTask.STATUS_REGISTERED, regId);
                break;
            case SppTask.DEREGISTER:
                registrations.remove(appId);
                deregistrations.add(appId);
                answer(appId, SppTask.STATUS_DEREGISTERED, null);
                break;
            case SppTask.ACK:
                acks.add(request.getStringExtra("notificationId"));
                break;
        }
    }

    private void answer(String appId, int status, String regId) {
        Intent answer = new Intent("com.sec.spp.RegistrationChangedAction");
        answer.putExtra("appId", appId);
        answer.putExtra("status", status);
        answer.putExtra("regId", regId);
        context.sendBroadcast(answer);
    }

    /** Sends the app a push message, as the push service does for its app id. */
    public void sendMessage(String message, String notificationId) {
        Intent push = new Intent(SppTask.APP_ID);
        push.putExtra("message", message);
        push.putExtra("notificationId", notificationId);
        context.sendBroadcast(push);
    }
}
