/*
 * Decides whether the app may run by combining a locally stored timestamp with a Google Play
 * licensing check. checkLicense builds a per-device key by hashing the Android ID, the telephony
 * device ID and the lower-cased Google account names into a UUID, and uses that key in the "FLOAT"
 * preferences to hold the time of the last allowed check. When no timestamp exists or the interval
 * has passed, a LicenseChecker runs asynchronously and its callback records success, refuses, or
 * treats an error as allowed only if a timestamp exists. Otherwise the caller is answered at once
 * from the stored state. Results reach the caller only through CheckCallback.
 */
package com.selvalix.android.flapps;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

import java.util.UUID;

@SuppressWarnings("deprecation")
public class LVLCheck {

    /**
     * Duration in milliseconds compared against the time elapsed since the last stored successful
     * check; once it is exceeded, the license server is asked again.
     */
    private static final long LVL_INTERVAL = 889032704L;

    /**
     * Receives the outcome of checkLicense; callers may pass null, and every path then skips
     * notification.
     */
    public static interface CheckCallback {
        void doAllow();
        void dontAllow();
    }

    public static void checkLicense(final Context context, boolean withDialog, final CheckCallback callback) {
        // Android ID of this device
        String uId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Users Google Accounts
        StringBuffer allAcc = new StringBuffer();
        // Only names containing "@" are kept, trimmed and lower-cased, and concatenated without a
        // separator in the order AccountManager returns them, so adding, removing or reordering an
        // account changes the device key and forces a fresh check.
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType("com.google");
        for (Account ac : accounts) {
            String accountName = ac.name;
            if (accountName != null && accountName.contains("@")) {
                allAcc.append(accountName.trim().toLowerCase());
            }
        }

        // Get IMEI
        String IMEI = "ad464cy" + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + allAcc.toString();
        String ANDROID_ID = "yxcv54cxv" + uId + allAcc.toString();

        // The two String.hashCode values become the high and low 64-bit halves of the UUID, each
        // int sign-extended, giving a stable string key for this device and account set; it is
        // final so the anonymous callbacks can use it.
        final String deviceId = new UUID(ANDROID_ID.hashCode(), IMEI.hashCode()).toString();

        boolean neverChecked = false;
        boolean lastCheckedTooLong = false;

        SharedPreferences sp = context.getSharedPreferences("FLOAT", Context.MODE_MULTI_PROCESS);
        // -1 marks that no successful check has been stored for this key.
        long lastcheck = sp.getLong(deviceId, -1);
        neverChecked = lastcheck == -1;
        
        long timeToCheck = LVL_INTERVAL;
        // With lastcheck at -1 the difference is the current time plus one, which also exceeds the
        // interval, so both flags are true on a first run.
        if (System.currentTimeMillis() - lastcheck > timeToCheck) {
            lastCheckedTooLong = true;
        }	    
        
        // Captured for applicationError, which must know whether this device has passed a check
        // before.
        final boolean wasPreviousCheck = lastcheck != -1;
        if (neverChecked || lastCheckedTooLong) {
            LicenseChecker checker;
            try {
                // StrictPolicy allows only on a licensed server answer, so the stored timestamp is
                // what lets the app run between checks.
                checker = new LicenseChecker(
                        context, 
                        new StrictPolicy(),
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnRi4ytdi9UVPhOWQEBYME5PVbfbkK/lebrkdSBYb7R4MU9pfBX5nmaavkOENsuiwWUJXerT4zLOUPaOeVGXR3q3B+FdkG9bHwsFps55DiPrDH7IWGwGvpHGsLY8ODsGj+aM0uYNs3/BBu6o/rpUtuF+TJmhk1b9HkXsXX9epTmHRWk0YkdFxyej8ogYAmeClZnK+CuaycLqBlYme2RfOJskIQ3VNlGPw2mKMtIZ61bavgT8a74+NQ3YndWhayk22HQiO0WxZNhVEw5T5ZmKSAxV0CrLzFFwn1WYIKia/SiC52e+wuACroqLiUK/lZrH88anoIeLKLL4IbNSSxCkgnQIDAQAB"
                        );

                // checkAccess returns at once; one of the methods below runs later and is the only
                // place the caller gets notified on this path.
                checker.checkAccess(
                        new LicenseCheckerCallback() {

                            public void dontAllow(int response) {
                                if (withDialog) {
                                    AlertDialog.Builder al = new AlertDialog.Builder(context);
                                    al.setTitle(R.string.check_error_title);
                                    al.setMessage(R.string.check_error_text);
                                    // Not cancelable, so the user must pick one of the two
                                    // buttons, and both of them end the process.
                                    al.setCancelable(false);
                                    al.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sp = context.getSharedPreferences("FLOAT", Context.MODE_MULTI_PROCESS);
                                            SharedPreferences.Editor edit = sp.edit();
                                            // Removing the timestamp makes the next launch count
                                            // as never checked, so a later server error goes to
                                            // dontAllow instead of allow.
                                            edit.remove(deviceId);
                                            edit.commit();

                                            if (callback != null) {
                                                callback.dontAllow();
                                            }
                                            // The callback runs before the process is killed, so
                                            // it gets its chance to react.
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });
                                    al.setNegativeButton(R.string.common_buynow, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent3 = new Intent(Intent.ACTION_VIEW);
                                            intent3.setData(Uri.parse("market://details?id=com.selvalix.android.flappsfull"));
                                            // NEW_TASK is set because the context need not be an
                                            // Activity; the chooser opens the store page for the
                                            // full package.
                                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(Intent.createChooser(intent3, context.getResources().getString(R.string.common_openvia)));
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });               
                                    al.show();
                                }	        	
                                else {
                                    // Without a dialog, refusal leaves any stored timestamp in
                                    // place.
                                    if (callback != null) {
                                        callback.dontAllow();
                                    }
                                }
                            }

                            // Errors allow devices with a stored timestamp, which also refreshes
                            // it through allow, and refuse the rest through dontAllow, showing the
                            // dialog when withDialog is set.
                            public void applicationError(int errorCode) {
                                if (wasPreviousCheck) {
                                    allow(0);
                                }
                                else {
                                    dontAllow(0);
                                }
                            }

                            public void allow(int p1) {
                                SharedPreferences sp = context.getSharedPreferences("FLOAT", Context.MODE_MULTI_PROCESS);
                                SharedPreferences.Editor edit = sp.edit();
                                // Storing the current time restarts the interval, so checks within
                                // the next LVL_INTERVAL milliseconds skip the server.
                                edit.putLong(deviceId, System.currentTimeMillis());
                                edit.commit();
                                if (callback != null) {
                                    callback.doAllow();
                                }
                            }	            	
                        });	
            }
            catch (Exception e) {
            }
        }
        else {
            // Reached only with a stored timestamp younger than the interval, so no server call is
            // made.
            if (wasPreviousCheck) {
                if (callback != null) {
                    callback.doAllow();
                }
            }
            else {
                if (callback != null) {
                    callback.dontAllow();
                }	        	
            }
        }
    }

}
