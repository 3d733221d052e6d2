// Stand-in for Intercom's io.intercom.android.sdk.Intercom (help chat SDK, not served here):
// one client without any set-up; the calls are only written to android.util.Log.
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    private static final String TAG = "Intercom";
    private static final Intercom client = new Intercom();

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, "registerIdentifiedUser: " + registration.getUserId());
    }

    public void displayConversationsList() {
        Log.i(TAG, "displayConversationsList");
    }
}
