/*
 * Robolectric tests of GoTakePhotoActivity with native graphics and a local HTTP server; each
 * answers the screen's picker with a generated JPEG and reads the JSON handed back. They check
 * that a large picture is compressed, watermarked and uploaded, that without uploadUrl a local
 * copy is returned, that small and .gif pictures come back untouched, and that a refused upload or
 * cancelled picker gives no result.
 */
package com.drarizo.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import local.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        MyApplication.initPath();
        // Port 0 lets the system choose a free port, so url is built from the port actually bound.
        server = StandInServer.start(0, folder.newFolder("server"));
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Answers HTTP 200 but with a JSON code of 500, so the upload is turned down in the body
        // rather than by status.
        server.createContext("/refuse", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"code\":\"500\"}".getBytes());
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A JPEG of random pixels, side by side, as the gallery would hand it over. */
    private File picture(String name, int side) throws Exception {
        int[] pixels = new int[side * side];
        // Seeding with side gives the same pixels for each size on every run; random colours keep
        // JPEG from shrinking the picture much.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Opens the photo screen, answers its picker and returns the screen once it has finished. */
    private ShadowActivity pick(Intent extras, File picture, int resultCode) throws Exception {
        GoTakePhotoActivity activity = Robolectric.buildActivity(GoTakePhotoActivity.class, extras).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The screen must ask for the camera when selectType is camera and for the gallery picker
        // otherwise.
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("camera".equals(extras.getStringExtra("selectType")) ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK,
                request.getAction());
        shadow.receiveResult(request, resultCode, new Intent().setData(Uri.fromFile(picture)));
        Wait.until(activity::isFinishing);
        return shadow;
    }

    /**
     * The result code is 200, not RESULT_OK, and the payload is the JSON string extra named
     * result.
     */
    private Map<?, ?> result(ShadowActivity shadow) {
        assertEquals(200, shadow.getResultCode());
        return new Gson().fromJson(shadow.getResultIntent().getStringExtra("result"), Map.class);
    }

    /**
     * Mean of the low 8 bits, the blue channel of each ARGB pixel, across one row.
     */
    private static int brightness(Bitmap bitmap, int row) {
        int sum = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            sum += bitmap.getPixel(x, row) & 0xFF;
        }
        return sum / bitmap.getWidth();
    }

    @Test
    public void uploadsTheCompressedWatermarkedPicture() throws Exception {
        File source = picture("IMG_1.jpg", 1000);
        Intent extras = new Intent().putExtra("uploadUrl", url).putExtra("picText", "Test");
        ShadowActivity shadow = pick(extras, source, Activity.RESULT_OK);
        // The screen's only content is a TextView whose text must end at 100% before the result
        // comes back.
        assertEquals("请稍后 100%", ((TextView) shadow.getContentView()).getText().toString());
        Map<?, ?> result = result(shadow);
        assertEquals(true, result.get("upload"));
        assertEquals("Test", result.get("picText"));
        String serverPath = (String) result.get("serverPath");
        // The returned path is url plus a name ending in _IMG_1.jpg; stripping url finds the file
        // under the server folder.
        assertTrue(serverPath, serverPath.startsWith(url) && serverPath.endsWith("_IMG_1.jpg"));
        File uploaded = new File(folder.getRoot(), "server/" + serverPath.substring(url.length()));
        // Smaller than a source saved at quality 95, so the picture was recompressed before
        // upload.
        assertTrue(uploaded.length() < source.length());
        Bitmap bitmap = BitmapFactory.decodeFile(uploaded.getPath());
        // Random pixels average about 127; the text's band at the foot is dark.
        assertTrue(brightness(bitmap, 2) > 100 && brightness(bitmap, 997) < 80);
        // A second pick must get a different id.
        assertNotEquals(result.get("id"), result(pick(extras, picture("IMG_2.jpg", 1000), Activity.RESULT_OK)).get("id"));
    }

    @Test
    public void withoutUploadUrlReturnsTheLocalCopy() throws Exception {
        Map<?, ?> result = result(pick(new Intent(), picture("IMG_3.jpg", 1000), Activity.RESULT_OK));
        assertEquals(false, result.get("upload"));
        // Without uploadUrl the picture is copied into the save folder under its own name and
        // upload is false.
        assertEquals(new File(MyApplication.savePath, "IMG_3.jpg").getPath(), result.get("localPath"));
    }

    @Test
    public void smallAndGifPicturesAreLeftAsTheyAre() throws Exception {
        File small = picture("small.jpg", 100);
        File gif = picture("big.gif", 1000);
        for (File source : new File[]{small, gif}) {
            File local = new File((String) result(pick(new Intent(), source, Activity.RESULT_OK)).get("localPath"));
            // Neither the 100-pixel picture nor the .gif, which holds JPEG data, lands in the save
            // folder; mismatch below zero means the returned bytes equal the source's.
            assertNotEquals(MyApplication.savePath, local.getParent());
            assertTrue(Files.mismatch(source.toPath(), local.toPath()) < 0);
        }
    }

    @Test
    public void refusedUploadOrCancelledPickerGivesNoResult() throws Exception {
        ShadowActivity shadow = pick(new Intent().putExtra("uploadUrl", url + "refuse"), picture("IMG_4.jpg", 1000), Activity.RESULT_OK);
        // A refused upload shows a toast with the error code and sets no result intent.
        assertEquals("照片拍摄失败！错误代码：OkGo_Server_Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getResultIntent());
        // A cancelled camera returns no result either; the 10-pixel picture is never read.
        shadow = pick(new Intent().putExtra("selectType", "camera"), picture("IMG_5.jpg", 10), Activity.RESULT_CANCELED);
        assertNull(shadow.getResultIntent());
    }
}
