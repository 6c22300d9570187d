/*
 * Answers a page's file input. onShowFileChooser keeps the page's callback in pending and starts
 * the chooser intent. The activity's result then reaches UpHandler.onResult, which hands the
 * parsed Uris to that callback and clears it. Each callback is answered once, and null means
 * nothing was chosen.
 */
package cn.talbevan.utils.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that serves a page's file input: it opens a picker for result with
 * REQUEST_UPLOAD (4), and the activity hands the result back with getUphandler().onResult.
 */
public class ChromClient extends WebChromeClient {
    public static final int REQUEST_UPLOAD = 4;

    private final Activity activity;
    private final UpHandler uphandler = new UpHandler();
    private ValueCallback<Uri[]> pending;

    public ChromClient(Activity activity) {
        this.activity = activity;
    }

    public UpHandler getUphandler() {
        return uphandler;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser that is still open is answered with null before the new callback replaces it.
        if (pending != null) {
            pending.onReceiveValue(null);
        }
        pending = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_UPLOAD);
        } catch (ActivityNotFoundException e) {
            pending.onReceiveValue(null);
            pending = null;
        }
        // True tells the WebView that this client owns the callback, and it is returned even after
        // the failure above.
        return true;
    }

    public class UpHandler {
        public void onResult(int resultCode, Intent data) {
            if (pending != null) {
                // parseResult gives null for a cancelled pick; a result that arrives when nothing
                // is pending is dropped.
                pending.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
                pending = null;
            }
        }
    }
}
