// Stand-in for com.pras.auth.Authenticator of the Google spreadsheet client library "com.pras" (not
// served here; the service it spoke to is shut down).
package com.pras.auth;

/**
 * Hands out an auth token for a named service.
 */
public interface Authenticator {

    String getAuthToken(String service);
}
