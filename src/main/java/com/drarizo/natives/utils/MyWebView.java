package com.drarizo.natives.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url with JavaScript on, and jsObject reachable from the page as window[name].
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setUrl(String url, Object jsObject, String name) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsObject, name);
        loadUrl(url);
    }
}
