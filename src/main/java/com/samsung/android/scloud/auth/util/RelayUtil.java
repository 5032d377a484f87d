/*
 * Collects device and environment helpers: building the HTTP user agent, making random numeric
 * IDs, blocking and waking threads on an ID string, reading a device identifier, checking for
 * installed packages and accounts, choosing a browser content-provider authority, and fixing a
 * string to a given length. Each method is static and stands alone. pause and notify pair up only
 * when both receive the same String object, because they lock and wait on that object's monitor,
 * and equal strings are not necessarily the same object.
 */
package com.samsung.android.scloud.auth.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class RelayUtil { 
	private static String TAG = "RelayUtil";
	
	/**
	 * Joins model, build display string and relay version with semicolons; NetworkUtil reads the
	 * result once at class load.
	 */
	public static String getUserAgent()
	{
		LOG.i(TAG, "getUserAgent()");
		String model = Build.MODEL;
		String display = Build.DISPLAY;	

		StringBuffer sbUA = new StringBuffer();
		sbUA.append(model);
		sbUA.append("; ");
		sbUA.append(display);
		sbUA.append("; DataRelay=3.04.009");  //relay version in the user agent

		return sbUA.toString();
	}

	/**
	 * Each digit is 0–9 because Math.random returns less than 1.0; a numberLength of 4 gives
	 * exactly four digits with leading zeros kept, and zero or a negative length gives an empty
	 * string.
	 */
	public static String generateCTID(int numberLength) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numberLength; i++) {
			int rand = (int) (Math.random() * 10);
			sb.append(rand);
		}
		return sb.toString();
	}

	public static void pause(String ctid) {
		synchronized(ctid){
			try {
				LOG.i(TAG, "Thread - wait : " + ctid);
				// Waits with no timeout until notify is called on the same object; an interrupt
				// ends the wait early and is only printed, so callers cannot tell a wakeup from an
				// interruption.
				ctid.wait();
				LOG.i(TAG, "Thread - notified : " + ctid);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void notify(String ctid) {
		synchronized(ctid) {
			// notifyAll wakes every thread paused on this object, not just one.
			ctid.notifyAll();
			LOG.i(TAG, "Thread - notify : " + ctid);
		}
	}

	public static String getClientDeviceId(Context context) {
		String id = null;
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telManager.getPhoneType();

		// Devices without a phone radio fall back to the build serial.
		if(phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			id = Build.SERIAL;
		} else {
			id = telManager.getDeviceId();
		}

		// A missing, empty or "0" id is turned into an empty string, so callers never receive
		// null.
		if (id == null || id.isEmpty() || id.equals("0")) {
			LOG.i(TAG, "can't get clientDeviceId :" + id);
			id = "";
		}

		return id;
	}

	public static boolean checkPackageByName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		boolean isInstalled = true; 
		try{
			// Only a thrown NameNotFoundException marks the package as absent; the returned info
			// is not used.
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			LOG.i(TAG, "checkPackageByName : " + packageName + ", OK");
		} catch(PackageManager.NameNotFoundException e) {
			LOG.i(TAG, "checkPackageByName : " + packageName + ", It is not installed.");
			isInstalled = false;
		}
		return isInstalled;
	}

	//Check account status of device from Samsung account.
	public static boolean activeAccountStatus(Context context)
	{

		boolean result = true;
		final String ACCOUNT_TYPE_SAMSUNG_OSP = "com.osp.app.signin";
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE_SAMSUNG_OSP);

		// Any single account of this type makes the result true; none makes it false.
		if(accounts.length < 1){
			LOG.i(TAG,"activeAccountStatus(Context context)--false");
			result = false;
		}else{
			LOG.i(TAG,"activeAccountStatus(Context context)--true");
		}
		return result;
	}

	public static String getSBrowserAuthority(Context context, String category) {
		PackageInfo sbPackage;
		String sbPackageName = "com.sec.android.app.sbrowser";
		String authority = sbPackageName;
		try {
			sbPackage = context.getPackageManager().getPackageInfo(
					sbPackageName, PackageManager.GET_META_DATA);
			// Version code 15 or higher uses the package name itself; below that, TAB and BOOKMARK
			// map to their own authorities and any other category keeps the package name. If the
			// package is missing, the package name is still returned.
			if(sbPackage.versionCode>=15){ 
				authority = "com.sec.android.app.sbrowser";
			}else{
				if("TAB".equals(category)){
					authority = "com.sec.android.app.sbrowser.tabs";
				} 

				if("BOOKMARK".equals(category)){
					authority = "com.sec.android.app.sbrowser.browser";
				}
			}			
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, "getSBrowserAuthority : NameNotFoundException", e);
		}
		LOG.i(TAG, "getSBrowserAuthority : " + authority);
		return authority;
	}


	public static String getStringWithLength(String org, int length) 
	{ 
		String key = org;
		// Cuts longer strings and right-pads shorter ones with '0': ("ab", 4) gives "ab00" and
		// ("abcdef", 4) gives "abcd"; a null org throws NullPointerException.
		if (key.length() > length) 
		{ 
			key = key.substring(0, length); 
		} else { 
			for (int z = key.length(); z < length; z++) { 
				key = key + "0"; 
			} 
		}
		return key;
	}
}
