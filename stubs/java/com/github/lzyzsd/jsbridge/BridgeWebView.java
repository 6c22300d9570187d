// Stand-in for the JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge): a platform
// WebView with JavaScript on and a BridgeWebViewClient. A page sends a message by loading
// "jsbridge://send?data=<text>[&callbackId=<id>]"; the default handler gets the text, and its answer
// goes back to the page as window.onJsBridgeCallback(id, answer) when an id was given.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

public class BridgeWebView extends WebView {
    public static final String SCHEME = "jsbridge";

    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    void handleBridgeUrl(String url) {
        Uri uri = Uri.parse(url);
        final String callbackId = uri.getQueryParameter("callbackId");
        defaultHandler.handler(uri.getQueryParameter("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId != null) {
                    loadUrl("javascript:window.onJsBridgeCallback && window.onJsBridgeCallback("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(data) + ")");
                }
            }
        });
    }
}
