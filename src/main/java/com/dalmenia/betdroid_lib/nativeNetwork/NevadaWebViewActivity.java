/*
 * Opens a cashier page in a WebView by posting the RedirectValue extra, URL-encoded, as a form
 * body to the URL in the cashisr_url extra, so the page receives the value as a POST field and not
 * in the query string.
 */
package com.dalmenia.betdroid_lib.nativeNetwork;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Cashier page (PayPal / PXP redirect): posts the RedirectValue to the cashier URL. */
public class NevadaWebViewActivity extends NevadaBaseActivity {
    private static final String TAG = "NevadaWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("cashisr_url");
        String value = getIntent().getStringExtra("RedirectValue");
        Log.i(TAG, "cashier " + url);
        try {
            // A missing RedirectValue is still posted, as the empty field "RedirectValue=".
            webView.postUrl(url, ("RedirectValue=" + URLEncoder.encode(value == null ? "" : value, "UTF-8")).getBytes());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.toString());
        }
    }
}
