// Stand-in for Intercom's io.intercom.android.sdk.identity.Registration (help chat SDK, not served here):
// it only holds the user id it is given.
package io.intercom.android.sdk.identity;

public class Registration {

    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
