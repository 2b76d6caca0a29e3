/*
 * Gate screen for storage access. Pressing the button checks the external storage read and write
 * permissions and requests them if needed. Once all are granted, it opens SplashActivity and
 * finishes.
 */
package com.drarizo.natives;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.drarizo.natives.utils.PermissionRequest;

public class PermissionActivity extends AppCompatActivity {

    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private static final int REQUEST_PERMISSION = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionOperate();
            }
        });
    }

    private void permissionOperate() {
        PermissionRequest permissionRequest = new PermissionRequest(PermissionActivity.this);
        // When getPermissionsState reports the permissions as held, the system dialog is skipped
        // and the app proceeds at once.
        if (permissionRequest.getPermissionsState(requiredPermissions)) {
            permissionOk();
        } else {
            //申请所需权限
            permissionRequest.requestPermission(requiredPermissions, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION == requestCode) {
            //判断是否拥有权限
            boolean hasPermission = grantResults.length > 0;
            // One denied permission fails the whole set, and so does an empty grantResults (a
            // cancelled request).
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
            // A denial leaves the user on this screen, where the button asks again; asking at once
            // would loop when the system denies without a prompt.
            if (hasPermission) {
                permissionOk();
            }
        }
    }

    private void permissionOk() {
        Intent intent = new Intent(PermissionActivity.this, SplashActivity.class);
        // Finishing removes this screen from the back stack, so Back from the splash does not
        // return here.
        startActivity(intent);
        PermissionActivity.this.finish();
    }

}
