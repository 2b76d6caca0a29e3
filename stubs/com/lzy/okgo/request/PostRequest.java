package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OkGo HTTP library (not served here): a multipart/form-data POST of files.
 */
public class PostRequest<T> {

    private final String url;
    private final Map<String, File> files = new LinkedHashMap<>();
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    /**
     * In this stub the tag only names the sending thread; OkGo also lets a tagged request be
     * cancelled, which nothing here can do.
     */
    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        files.put(key, file);
        return this;
    }

    /**
     * Sends the request off the main thread; progress and the outcome come on the main thread.
     */
    public void execute(final StringCallback callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        new Thread(() -> {
            try {
                send(callback, delivery);
            } catch (IOException e) {
                e.printStackTrace();
                delivery.post(() -> callback.onError(new Response<>(e.toString())));
            }
        }, "OkGo " + tag).start();
    }

    private void send(StringCallback callback, Handler delivery) throws IOException {
        String boundary = "OkGoBoundary" + System.nanoTime();
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        List<byte[]> heads = new ArrayList<>();
        long total = tail.length;
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Every file is sent as application/octet-stream in this stub, whereas OkGo guesses
            // each file's type from its name.
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            heads.add(head);
            total += head.length + entry.getValue().length() + 2;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = conn.getOutputStream()) {
            int index = 0;
            for (File file : files.values()) {
                byte[] head = heads.get(index++);
                out.write(head);
                sent += head.length;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        sent += length;
                        progress(callback, delivery, (float) sent / total);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                sent += 2;
            }
            out.write(tail);
        }
        progress(callback, delivery, 1f);
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = stream.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
            }
        }
        final Response<String> response = new Response<>(body.toString(StandardCharsets.UTF_8.name()));
        delivery.post(() -> {
            if (code < 300) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    private static void progress(StringCallback callback, Handler delivery, float fraction) {
        final Progress progress = new Progress();
        progress.fraction = fraction;
        delivery.post(() -> callback.uploadProgress(progress));
    }
}
