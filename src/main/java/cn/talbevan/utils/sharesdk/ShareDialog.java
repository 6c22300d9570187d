/*
 * Builds a share sheet in code and hands the tapped platform name to ShareSDK, with parameters set
 * beforehand through the setters. The constructor lays out the views and routes every
 * cancellation, from the 取消 row or back, through one OnCancelListener. share attaches a
 * PlatformActionListener whose three results all funnel into answer. answer posts to a main-thread
 * Handler before calling the OnCallBack given to setListenr. Setter values and the listener are
 * read only when a share starts or a result arrives, so they may be set any time before a tap.
 */
package cn.talbevan.utils.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Bottom sheet "分享到" with WeChat, QQ and 取消 (view built in code). Tapping a platform shares the
 * content through ShareSDK (share type 4 = link, 2 = image); the outcome goes to the
 * ShareTypeManager.OnCallBack: onSuccess/onFail, or onCancel for 取消, back or a cancelled share.
 * The callback dismisses the dialog.
 */
public class ShareDialog extends Dialog {
    private int shareType;
    private String content_id;
    private int typeWay;
    private boolean isRequest;
    private int bgImg;
    private ShareTypeManager.OnCallBack listener;
    /**
     * Handler on the main looper, so the callback runs on the main thread whichever thread the
     * ShareSDK result comes from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(text("分享到", Color.GRAY));
        LinearLayout platforms = new LinearLayout(context);
        // Zero width with weight 1 gives each platform half of the row.
        platforms.addView(platform("微信", Wechat.NAME), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        platforms.addView(platform("QQ", QQ.NAME), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(platforms);
        TextView cancel = text("取消", Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss() so the OnCancelListener below fires and the
                // callback hears onCancel.
                cancel();
            }
        });
        root.addView(cancel);
        setContentView(root);

        // listener is read when the dialog is cancelled, not captured here, so setListenr may be
        // called after construction.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel(ShareDialog.this);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every show: a full-width sheet at the bottom of the screen, as tall as its
        // content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only Platform.SHARE_IMAGE selects image sharing; any other value, including the default 0,
     * shares a webpage.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setTypeWay(int typeWay) {
        this.typeWay = typeWay;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public void setBgImg(int bgImg) {
        this.bgImg = bgImg;
    }

    /**
     * With no listener set, every outcome, cancellation included, is dropped.
     */
    public void setListenr(ShareTypeManager.OnCallBack listener) {
        this.listener = listener;
    }

    private TextView text(String s, int color) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels: at density 2 the padding is 28 px on each side.
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private TextView platform(String label, final String name) {
        TextView t = text(label, Color.BLACK);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(name);
            }
        });
        return t;
    }

    private void share(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(shareType == Platform.SHARE_IMAGE ? Platform.SHARE_IMAGE : Platform.SHARE_WEBPAGE);
        params.setText(content_id);
        // Set before share() so this call's outcome comes back through answer; action and the
        // result map are ignored.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                answer(0);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                answer(1);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                answer(2);
            }
        });
        platform.share(params);
    }

    /** 0 success, 1 failure, 2 cancelled; delivered on the main thread. */
    private void answer(final int outcome) {
        // The listener is checked when the post runs on the main thread, so a listener cleared
        // before then receives nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (outcome == 0) {
                    listener.onSuccess(ShareDialog.this);
                } else if (outcome == 1) {
                    listener.onFail(ShareDialog.this);
                } else {
                    listener.onCancel(ShareDialog.this);
                }
            }
        });
    }
}
