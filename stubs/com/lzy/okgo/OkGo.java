package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;

import com.lzy.okgo.request.PostRequest;

/**
 * Stand-in for the OkGo HTTP library (not served here): the entry point.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Handler delivery;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /**
     * Callbacks are delivered on app's main thread.
     */
    public OkGo init(Application app) {
        delivery = new Handler(app.getMainLooper());
        return this;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
