package com.lzy.okgo.model;

/**
 * Stand-in for the OkGo HTTP library (not served here): a server's answer.
 */
public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
