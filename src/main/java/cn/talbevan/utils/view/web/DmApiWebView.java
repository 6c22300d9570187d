/*
 * Enables DOM storage in both constructors, so a view built in code and one inflated from XML get
 * the same settings; the bridge itself is set up by BridgeWebView.
 */
package cn.talbevan.utils.view.web;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * The app's web view: a JsBridge BridgeWebView (JavaScript on) with DOM storage on, inflatable
 * from XML.
 */
public class DmApiWebView extends BridgeWebView {

    public DmApiWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
    }

    public DmApiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setDomStorageEnabled(true);
    }
}
