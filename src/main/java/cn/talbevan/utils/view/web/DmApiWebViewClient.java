/*
 * Passes the web view to BridgeWebViewClient so the bridge keeps receiving the page's messages;
 * the activity and sourceId arguments are accepted and dropped.
 */
package cn.talbevan.utils.view.web;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * The app's web client: a JsBridge BridgeWebViewClient, so the page's bridge messages still reach
 * the web view's handler when an activity sets this client. The activity and the page's source id
 * are taken for the callers' signature; nothing here needs them.
 */
public class DmApiWebViewClient extends BridgeWebViewClient {

    public DmApiWebViewClient(DmApiWebView webView, Activity activity, String sourceId) {
        super(webView);
    }
}
