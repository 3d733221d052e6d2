// Stand-in for Lollipin's com.github.omadahealth.lollipin.lib.managers.AppLock (library not served
// here): keeps the PIN (as its SHA-256 hash), the enabled flag and the logo id in a SharedPreferences
// file of its own, "lollipin_applock".
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppLock {

    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;
    public static final int UNLOCK_PIN = 4;

    private static final String PREFS_NAME = "lollipin_applock";
    private static final String KEY_PASSCODE = "passcode_sha256";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LOGO_ID = "logo_id";

    private final SharedPreferences preferences;

    AppLock(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPasscodeSet() {
        return preferences.contains(KEY_PASSCODE);
    }

    public void setPasscode(String passcode) {
        preferences.edit().putString(KEY_PASSCODE, sha256(passcode)).apply();
    }

    public boolean checkPasscode(String passcode) {
        return sha256(passcode).equals(preferences.getString(KEY_PASSCODE, null));
    }

    /**
     * Forgets the PIN, the enabled flag and the logo.
     */
    public void disableAndRemoveConfiguration() {
        preferences.edit().clear().apply();
    }

    public void setLogoId(int logoId) {
        preferences.edit().putInt(KEY_LOGO_ID, logoId).apply();
    }

    public int getLogoId() {
        return preferences.getInt(KEY_LOGO_ID, 0);
    }

    public void enable() {
        preferences.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disable() {
        preferences.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
