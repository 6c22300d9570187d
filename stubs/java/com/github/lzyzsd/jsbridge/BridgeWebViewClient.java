// Stand-in for the JsBridge library's BridgeWebViewClient (com.github.lzyzsd.jsbridge): a
// WebViewClient that hands the bridge's "jsbridge:" URLs (see BridgeWebView) to its BridgeWebView
// and lets the WebView load every other URL.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Injects no script when a page finishes, unlike the library's client, which loads
 * WebViewJavascriptBridge.js.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME + ":")) {
            webView.handleBridgeUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
