package com.solvalor.sa.aidl;

import com.solvalor.sa.aidl.ISACallback;

/** The account app's service: a registered callback gets the answers to the requests made with its code. */
interface ISAService {
    String registerCallback(String packageName, ISACallback callback);
    boolean requestAccessToken(int requestID, String registrationCode);
    boolean unregisterCallback(String registrationCode);
}
