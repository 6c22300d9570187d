package cn.talbevan.utils.view.web;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The app's web client: a JsBridge BridgeWebViewClient, so the page's bridge messages still reach
 * the web view's handler when an activity sets this client. Keeps the activity and the page's
 * source id for subclasses.
 */
public class DmApiWebViewClient extends BridgeWebViewClient {
    protected final Activity activity;
    protected final String sourceId;

    public DmApiWebViewClient(DmApiWebView webView, Activity activity, String sourceId) {
        super(webView);
        this.activity = activity;
        this.sourceId = sourceId;
    }
}
