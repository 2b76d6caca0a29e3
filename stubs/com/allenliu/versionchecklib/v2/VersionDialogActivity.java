package com.allenliu.versionchecklib.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the update-dialog library (not served here): shows the pending mission's dialog;
 * cancel tells its OnCancelListener, confirm downloads the file and opens the system installer.
 */
public class VersionDialogActivity extends Activity {

    private static final int NOTIFICATION_ID = 1;

    private DownloadBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = DownloadBuilder.pending;
        final Dialog dialog = builder.customVersionDialogListener.getCustomVersionDialog(this, builder.uiData);
        dialog.findViewById(viewId("versionchecklib_version_dialog_commit")).setOnClickListener(v -> {
            dialog.dismiss();
            download();
        });
        View cancel = dialog.findViewById(viewId("versionchecklib_version_dialog_cancel"));
        if (cancel != null) {
            cancel.setOnClickListener(v -> dialog.cancel());
        }
        dialog.setOnCancelListener(d -> {
            if (builder.onCancelListener != null) {
                builder.onCancelListener.onCancel();
            }
            finish();
        });
        dialog.show();
    }

    private int viewId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private void download() {
        String url = builder.uiData.getDownloadUrl();
        final File apk = new File(getExternalFilesDir(null), "update.apk");
        // In this stub the progress dialog and the notification only say that a download is
        // running and are never updated, unlike the library, which shows how much has been
        // downloaded.
        final ProgressDialog progress = builder.showDownloadingDialog
                ? ProgressDialog.show(this, builder.uiData.getTitle(), "正在下载…") : null;
        final NotificationManager notifications = getSystemService(NotificationManager.class);
        if (builder.showNotification) {
            notifications.createNotificationChannel(new NotificationChannel("version", "版本更新", NotificationManager.IMPORTANCE_LOW));
            notifications.notify(NOTIFICATION_ID, new Notification.Builder(this, "version")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(builder.uiData.getTitle())
                    .setContentText("正在下载…")
                    .build());
        }
        new Thread(() -> {
            boolean done;
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
                done = false;
            }
            final boolean ok = done;
            runOnUiThread(() -> {
                if (progress != null) {
                    progress.dismiss();
                }
                notifications.cancel(NOTIFICATION_ID);
                if (ok) {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                } else if (builder.showDownloadFailDialog) {
                    new AlertDialog.Builder(this)
                            .setMessage("下载失败")
                            .setPositiveButton("确定", null)
                            .setOnDismissListener(d -> finish())
                            .show();
                } else {
                    finish();
                }
            });
        }).start();
    }
}
