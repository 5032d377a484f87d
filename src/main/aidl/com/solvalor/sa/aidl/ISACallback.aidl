package com.solvalor.sa.aidl;

import android.os.Bundle;

/** The account app answers each request through this callback. */
interface ISACallback {
    void onReceiveAccessToken(int requestID, boolean isSuccess, in Bundle resultData);
    void onReceiveAuthCode(int requestID, boolean isSuccess, in Bundle resultData);
    void onReceiveChecklistValidation(int requestID, boolean isSuccess, in Bundle resultData);
    void onReceiveDisclaimerAgreement(int requestID, boolean isSuccess, in Bundle resultData);
    void onReceiveSCloudAccessToken(int requestID, boolean isSuccess, in Bundle resultData);
}
