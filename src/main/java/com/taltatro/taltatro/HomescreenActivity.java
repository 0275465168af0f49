package com.taltatro.taltatro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Home screen: shows the page at the "url" that the login screen hands it.
 */
public class HomescreenActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // The page address comes whole from the "url" extra, e.g.
        // ".../admin/vendor-homepage/distributor/42" after a distributor logs in.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
