package com.qingmei2.rximagepicker.entity;

import android.net.Uri;

/**
 * Stand-in for the RxImagePicker library (not served here): the picked picture.
 */
public class Result {

    private final Uri uri;

    public Result(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
