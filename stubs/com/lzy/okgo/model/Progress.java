package com.lzy.okgo.model;

/**
 * Stand-in for the OkGo HTTP library (not served here): how much of a request is sent.
 */
public class Progress {

    /**
     * From 0 to 1.
     */
    public float fraction;
}
