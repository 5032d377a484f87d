/*
 * Receives access-token results from an AIDL callback and forwards them as an intent to
 * TokenTask's ACCESS_TOKEN instance. On success, the token, user id and country code are copied
 * into the intent with result_code RESULT_OK. On failure, only a numeric result_code taken from
 * the error code is sent. The other callbacks are empty, so their results are dropped.
 */
package com.solvalor.sa.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.scloud.auth.task.TokenTask;

public class SACallback extends ISACallback.Stub {
	/**
	 * Hold the last values received; here they are only read back to fill the outgoing intent.
	 */
	String mResultAccessTokenValue;
	String mUserId;
	String mCountryCode;
	
	String mErrorCode;
	String mErrorMessage;
	
	Context context;

	public SACallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onReceiveAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
		Intent intent = new Intent();
		
		if (isSuccess) {
			mResultAccessTokenValue = resultData.getString("access_token");
			mUserId = resultData.getString("user_id");
			mCountryCode = resultData.getString("cc");
			
			intent.putExtra("access_token", mResultAccessTokenValue);
			intent.putExtra("user_id", mUserId);
			intent.putExtra("country_code", mCountryCode);
			intent.putExtra("result_code", Activity.RESULT_OK);
			
			TokenTask.getInstance(TokenTask.ACCESS_TOKEN).onTrigger(context, intent);
		} else {
			mErrorCode = resultData.getString("error_code");
			mErrorMessage = resultData.getString("error_message");
			
			// numeric part follows the 4-character error code prefix
			int rCode = Integer.parseInt(mErrorCode.substring(4));
			// For an error code such as "ABCD1234" the result code is 1234; a suffix that is not
			// an integer makes parseInt throw NumberFormatException before TokenTask is triggered.
			intent.putExtra("result_code", rCode);
			
			TokenTask.getInstance(TokenTask.ACCESS_TOKEN).onTrigger(context, intent);
		}
	}

	@Override
	public void onReceiveAuthCode(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
	}

	@Override
	public void onReceiveChecklistValidation(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
	}

	@Override
	public void onReceiveDisclaimerAgreement(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
	}

	@Override
	public void onReceiveSCloudAccessToken(int requestID, boolean isSuccess, Bundle resultData) throws RemoteException {
	}

}
