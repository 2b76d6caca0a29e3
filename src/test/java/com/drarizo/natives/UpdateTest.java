/*
 * Robolectric tests of the update check that SplashActivity runs once the policy is accepted and
 * storage is granted. A local server serves update.xml and a three-byte app.apk; versionCode 2
 * brings up the version dialog, whose confirm downloads the package and opens the installer and
 * whose cancel closes the splash, while versionCode 1 goes straight to MainActivity. checkUpdateH5
 * reports a failed check, an up-to-date app, or the dialog.
 */
package com.drarizo.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.VersionDialogActivity;
import com.drarizo.natives.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import local.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The port is fixed at 8089 to match the downloadUrl written into the XML, so a running server
     * must be stopped before serve runs again.
     */
    private void serve(int versionCode) throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("update.xml"), "<?xml version=\"1.0\"?><update><versionCode>"
                + versionCode + "</versionCode><updateTitle>新版本</updateTitle><updateContent>修复问题</updateContent>"
                + "<downloadUrl>http://127.0.0.1:8089/app.apk</downloadUrl></update>");
        Files.write(folder.getRoot().toPath().resolve("app.apk"), new byte[]{1, 2, 3});
        server = StandInServer.start(8089, folder.getRoot());
    }

    /**
     * Sets both gates the splash checks, so it goes straight to the update check.
     */
    private SplashActivity splash() {
        SPUtil.put(app, "yszc_version", app.getString(R.string.yszc_version));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The splash starts VersionDialogActivity; building it from the started intent shows the
     * dialog, whose message view must hold updateContent.
     */
    private Dialog updateDialog() throws Exception {
        Robolectric.buildActivity(VersionDialogActivity.class, Wait.nextStarted()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void newerVersionOffersTheDownloadAndInstalls() throws Exception {
        serve(2);
        SplashActivity splash = splash();
        updateDialog().findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        Intent install = Wait.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, which must hold exactly the served
        // bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // A confirmed update does not finish the splash.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void cancelClosesTheSplash() throws Exception {
        serve(2);
        SplashActivity splash = splash();
        updateDialog().findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        Wait.until(splash::isFinishing);
    }

    @Test
    public void sameVersionOpensMain() throws Exception {
        serve(1);
        splash();
        // An equal versionCode is no update, so the gate goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), Wait.nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkFromTheHybridPages() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.checkUpdateH5();
        // With no server yet the check fails and only a toast shows; the reset below keeps later
        // waits from matching an earlier toast.
        Wait.until(() -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast()));
        serve(1);
        ShadowToast.reset();
        splash.checkUpdateH5();
        Wait.until(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // The first server still holds port 8089, so it is stopped before version 2 is served.
        server.stop(0);
        serve(2);
        splash.checkUpdateH5();
        updateDialog();
    }
}
