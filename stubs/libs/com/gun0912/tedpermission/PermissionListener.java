// Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (library not served here).
package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Told the outcome of TedPermission.check(): all granted, or the list of permissions not granted.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
