package com.drarizo.natives.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and requests runtime permissions for one activity.
 */
public class PermissionRequest {

    private final Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when every permission is granted.
     */
    public boolean getPermissionsState(String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with this requestCode.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
