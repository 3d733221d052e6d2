// Stand-in for Splunk MINT's com.splunk.mint.Mint (crash and event reporting SDK, not served here):
// nothing is sent anywhere; every call is written to android.util.Log. Null arguments are accepted.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "initAndStartSession: " + apiKey);
    }

    public static void logEvent(String name) {
        Log.i(TAG, "logEvent: " + name);
    }

    public static void logEvent(String name, MintLogLevel level, String key, String value) {
        Log.i(TAG, "logEvent: " + name + " [" + level + "] " + key + " = " + value);
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "setUserIdentifier: " + id);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "logException", e);
    }
}
