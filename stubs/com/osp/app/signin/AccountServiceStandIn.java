/*
 * Stand-in for the account app's service (package com.osp.app.signin), a sign-in service that is
 * not rebuilt here. It answers access token requests through ISACallback with a new token, the
 * device's account of type com.osp.app.signin as the user id, and the device's country.
 */
package com.osp.app.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.solvalor.sa.aidl.ISACallback;
import com.solvalor.sa.aidl.ISAService;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountServiceStandIn extends ISAService.Stub {
    /** The error number answered when the device has no account. */
    public static final int NO_ACCOUNT = 101;

    private final Context context;
    private final Map<String, ISACallback> callbacks = new ConcurrentHashMap<String, ISACallback>();
    private final AtomicInteger registrations = new AtomicInteger();
    public final AtomicInteger tokenRequests = new AtomicInteger();
    /** When not 0, the error number that every token request is answered with. */
    public volatile int refusal;

    public AccountServiceStandIn(Context context) {
        this.context = context;
    }

    @Override
    public String registerCallback(String packageName, ISACallback callback) {
        String code = packageName + "#" + registrations.incrementAndGet();
        callbacks.put(code, callback);
        return code;
    }

    @Override
    public boolean requestAccessToken(int requestID, String registrationCode) throws RemoteException {
        ISACallback callback = (registrationCode == null) ? null : callbacks.get(registrationCode);
        if (callback == null) {
            return false;
        }
        tokenRequests.incrementAndGet();
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
        Bundle result = new Bundle();
        if (accounts.length == 0 || refusal != 0) {
            int error = (refusal != 0) ? refusal : NO_ACCOUNT;
            result.putString("error_code", String.format(Locale.ROOT, "SAC_%04d", error));
            result.putString("error_message", "the token is not given");
            callback.onReceiveAccessToken(requestID, false, result);
        } else {
            result.putString("access_token", UUID.randomUUID().toString());
            result.putString("user_id", accounts[0].name);
            result.putString("cc", Locale.getDefault().getCountry());
            callback.onReceiveAccessToken(requestID, true, result);
        }
        return true;
    }

    @Override
    public boolean unregisterCallback(String registrationCode) {
        return callbacks.remove(registrationCode) != null;
    }
}
