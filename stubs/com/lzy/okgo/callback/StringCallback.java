package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Stand-in for the OkGo HTTP library (not served here): a request's outcome as text, on the main
 * thread.
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        Log.e("OkGo", "request failed: " + response.body());
    }

    public void uploadProgress(Progress progress) {
        // Nothing to show by default.
    }
}
