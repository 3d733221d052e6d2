package bulksms365.com.util;

import android.app.AlertDialog;
import android.util.Log;

import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;

/**
 * The PIN screen. AppLockActivity does the work by the extra AppLock.EXTRA_TYPE: ENABLE_PINLOCK
 * sets a new PIN, UNLOCK_PIN asks for the stored one.
 */
public class CustomPinActivity extends AppLockActivity {

    private static final String TAG = "CustomPinActivity";

    /**
     * A forgotten PIN cannot be shown; logging in again removes it.
     */
    @Override
    public void showForgotDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Forgot PIN?")
                .setMessage("Log in again with your user name and password to reset your PIN.")
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onPinFailure(int attempts) {
        Log.d(TAG, "onPinFailure: " + attempts);
    }

    @Override
    public void onPinSuccess(int attempts) {
        Log.d(TAG, "onPinSuccess: " + attempts);
    }

}
