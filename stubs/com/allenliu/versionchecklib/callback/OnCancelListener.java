package com.allenliu.versionchecklib.callback;

/**
 * Stand-in for the update-dialog library (not served here): told when the user cancels.
 */
public interface OnCancelListener {
    void onCancel();
}
