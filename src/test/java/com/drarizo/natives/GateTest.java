/*
 * Robolectric tests of the start-up gate: SplashActivity sends the user to PolicyActivity until
 * the accepted policy version equals R.string.yszc_version, then to PermissionActivity until both
 * storage permissions are granted, then to MainActivity. Other tests drive the policy page's
 * JavaScript bridge, the permission screen's button, the device id made by MyApplication.initPath,
 * and a plain launch of MainActivity.
 */
package com.drarizo.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.drarizo.natives.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GateTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh splash through its whole setup, returns the class it started and checks that
     * it finishes itself, so no step of the gate leaves a splash behind.
     */
    private String splashGoesTo() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String next = Wait.nextStarted().getComponent().getClassName();
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashSendsToPolicyThenPermissionsThenMain() throws Exception {
        assertEquals(PolicyActivity.class.getName(), splashGoesTo());
        // A stored version other than the current one counts as not accepted, so the policy page
        // shows again.
        SPUtil.put(app, "yszc_version", "0");
        assertEquals(PolicyActivity.class.getName(), splashGoesTo());
        SPUtil.put(app, "yszc_version", app.getString(R.string.yszc_version));
        assertEquals(PermissionActivity.class.getName(), splashGoesTo());
        shadowOf(app).grantPermissions(STORAGE);
        // No update server is running, so the check fails and MainActivity opens.
        assertEquals(MainActivity.class.getName(), splashGoesTo());
        // Reaching MainActivity also leaves the save folder created.
        assertTrue(new File(MyApplication.savePath).isDirectory());
    }

    @Test
    public void policyBridgeAcceptsOrCloses() throws Exception {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        WebView webView = policy.findViewById(R.id.webview);
        // The policy text loads from the app's assets, and its buttons reach Java through the
        // interface named main.
        assertEquals("file:///android_asset/yszc.html", shadowOf(webView).getLastLoadedUrl());
        ((PolicyActivity.Contact) shadowOf(webView).getJavascriptInterface("main")).go_ok();
        // The bridge's effects are checked only after idling the main looper, which runs any work
        // queued on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.yszc_version), SPUtil.get(app, "yszc_version", ""));
        assertEquals(SplashActivity.class.getName(), Wait.nextStarted().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        webView = policy.findViewById(R.id.webview);
        ((PolicyActivity.Contact) shadowOf(webView).getJavascriptInterface("main")).go_finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void permissionScreenAsksOnEachTapUntilGranted() throws Exception {
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // A result with one permission denied must neither ask again nor close the screen; asking
        // waits for the button.
        permission.onRequestPermissionsResult(105, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(permission).getLastRequestedPermission());
        assertFalse(permission.isFinishing());
        permission.findViewById(R.id.btn_ok).performClick();
        // Each tap while not granted requests again with request code 105; once granted, a tap
        // returns to the splash instead.
        assertEquals(105, shadowOf(permission).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        permission.findViewById(R.id.btn_ok).performClick();
        assertEquals(SplashActivity.class.getName(), Wait.nextStarted().getComponent().getClassName());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void deviceIdIsMadeOnceAndReadBack() throws Exception {
        MyApplication.initPath();
        assertTrue(new File(MyApplication.savePath).isDirectory());
        String id = MyApplication.DeviceID;
        // The id is 32 lowercase hex digits; after clearing the field, initPath must read back the
        // same value, so it is kept between calls rather than made anew.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        MyApplication.DeviceID = null;
        MyApplication.initPath();
        assertEquals(id, MyApplication.DeviceID);
    }

    @Test
    public void mainActivityOpensOnTheRuntime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
    }
}
