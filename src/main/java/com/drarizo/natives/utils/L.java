/*
 * Sends error messages to the Android log under one fixed tag.
 */
package com.drarizo.natives.utils;

import android.util.Log;

/**
 * Log helper.
 */
public class L {

    private static final String TAG = "natives";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
