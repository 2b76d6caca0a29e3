package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for the Luban library (not served here): told of a compression, on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
