/*
 * Static file helpers: write a string to a path as UTF-8, read a whole file back as UTF-8 text,
 * and copy what a Uri points to into the app cache so later code can work on a plain path. The
 * copy takes its name from the provider's display name for content Uris, else from the Uri's last
 * path segment.
 */
package com.drarizo.natives.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.drarizo.natives.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    public static void writeToText(String content, String path) throws IOException {
        // FileOutputStream creates or truncates the file, so the text replaces anything written
        // before.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The file's whole text, or null when it can't be read.
     */
    public static String readFileContent(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies what uri holds into the cache folder under the picked file's own name; returns the
     * copy's path. A failed copy leaves no file there.
     */
    public static String copyFileByUri(Uri uri) {
        ContentResolver resolver = MyApplication.context.getContentResolver();
        String name = uri.getLastPathSegment();
        // For a content Uri the provider's display name is asked for; a null cursor or an empty
        // result keeps the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    name = c.getString(0);
                }
            }
        }
        File dir = new File(MyApplication.context.getCacheDir(), "picked");
        dir.mkdirs();
        File copy = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the partial copy is deleted but its path is still returned, so a
            // caller sees the failure only as a missing file.
            copy.delete();
        }
        return copy.getPath();
    }
}
