/*
 * Fetches an update description over HTTP, flattens it into a map from element names to their
 * text, and compares its versionCode with the installed app's. Callers pass
 * getInputStreamFromUrl's stream to parseXml, which closes it, then hand the map to isUpdate.
 */
package com.drarizo.natives.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads the update XML: versionCode, updateTitle, updateContent, downloadUrl.
 */
public class UpdateHelper {

    public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        // Both timeouts are 5000 ms, so an unreachable server fails the check instead of hanging.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn.getInputStream();
    }

    /**
     * Each element's name mapped to its text.
     */
    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");
            String name = null;
            // Only non-blank text inside an open element is kept; an end tag clears name, and a
            // repeated element keeps its last value. For
            // <update><versionCode>2</versionCode></update> the map is {versionCode=2}.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (type == XmlPullParser.END_TAG) {
                    name = null;
                } else if (type == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    map.put(name, parser.getText().trim());
                }
            }
        } finally {
            inStream.close();
        }
        return map;
    }

    /**
     * True only when the XML's versionCode is greater than the installed one.
     */
    public boolean isUpdate(Context context, HashMap<String, String> map) throws Exception {
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        // A missing or non-numeric versionCode makes parseLong throw.
        return Long.parseLong(map.get("versionCode")) > installed;
    }
}
