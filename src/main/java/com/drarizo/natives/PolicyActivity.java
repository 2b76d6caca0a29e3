/*
 * Shows the policy page bundled in the app assets in MyWebView, together with a Contact bridge.
 * The page's two callbacks either record acceptance and continue to SplashActivity, or close the
 * screen.
 */
package com.drarizo.natives;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.drarizo.natives.utils.MyWebView;
import com.drarizo.natives.utils.SPUtil;

public class PolicyActivity extends AppCompatActivity {

    private MyWebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        myWebView = findViewById(R.id.webview);
        myWebView.setUrl("file:///android_asset/yszc.html", new Contact(), "main");
    }

    /**
     * Its methods are called from JavaScript on a WebView background thread, so each posts its
     * work to the UI thread through the view.
     */
    public final class Contact {

        @JavascriptInterface
        public void go_ok() {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Stores the current yszc_version string resource in preferences, recording
                    // which version of the policy was accepted.
                    SPUtil.put(getApplicationContext(), "yszc_version", getResources().getString(R.string.yszc_version));
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                    PolicyActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void go_finish() {
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    PolicyActivity.this.finish();
                }
            });
        }
    }
}
