package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;

import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.v2.VersionDialogActivity;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

/**
 * Stand-in for the update-dialog library (not served here): one update mission.
 */
public class DownloadBuilder {

    /**
     * The mission that VersionDialogActivity shows next.
     */
    public static DownloadBuilder pending;

    public final UIData uiData;
    public OnCancelListener onCancelListener;
    public CustomVersionDialogListener customVersionDialogListener;
    public boolean showNotification;
    public boolean showDownloadingDialog;
    public boolean showDownloadFailDialog;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    /**
     * Shows the dialog in an activity of its own, so any context (the Application's too) will do.
     */
    public void executeMission(Context context) {
        // Unlike the library, which hands the mission to a service of its own, this stub keeps it
        // in a static field and opens the dialog activity at once.
        pending = this;
        context.startActivity(new Intent(context, VersionDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
