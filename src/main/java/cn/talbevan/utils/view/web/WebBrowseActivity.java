/*
 * Hosts one web page or in-app game in a DmApiWebView, taking its URL, title and flags from the
 * launching Intent. onCreate reads the extras, pulls share, toolbar and source parameters from the
 * URL's query string, builds the views and action bar, then installs the page and chrome clients
 * and loads the URL only when the network is available. Page start and finish swap the progress
 * bar and the web view. Back presses, the nav return button and the game close button walk back
 * through history or finish, uploading user behaviour once while a cid/sid session is set. When
 * click_action is 16, accelerometer readings switch between landscape fullscreen and portrait with
 * the operate bar shown.
 */
package cn.talbevan.utils.view.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.OrientationUtils;
import cn.talbevan.utils.sharesdk.ShareDialog;
import cn.talbevan.utils.sharesdk.ShareTypeManager;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class WebBrowseActivity extends BaseActivity implements
        View.OnClickListener, BaseHandlerCallback, SensorEventListener {
    /**
     * Intent extra key: when true the activity runs as a game, with enableNavBar off and the
     * top-left close button shown.
     */
    public static final String HANDLER_GAME = "handler_game";
    /**
     * Public static, so every instance shares it and outside code can write it; an Intent without
     * extras leaves the value an earlier instance set.
     */
    public static String url;
    /**
     * Page loaded after a login request comes back with RESULT_LOGIN_SUCCESS; it is reset to empty
     * once used.
     */
    public static String success_event_url = "";
    private String title;
    private String subtitle;
    private String serialState;
    private int click_action;
    private String mShareId;
    private String dmtoolbar;
    private String source_id;
    private ImageView gameback;
    private TextView mtvBackward;
    private TextView mtvForward;
    private TextView mtvRefresh;
    private RelativeLayout operate;
    private ProgressBar pb;
    public DmApiWebView mWebView;
    public BaseHandler mHandler = null;
    /**
     * Time of the last back press that stepped back through history; starts at 0, so the first
     * press never counts as a double press.
     */
    private long lastKeyBackTime;
    private static final int KEYBACK_TIME_LIMIT = 3000;
    /**
     * REQUEST_LOGIN and RESULT_LOGIN_SUCCESS must both match in onActivityResult before
     * success_event_url is loaded.
     */
    public static final int REQUEST_LOGIN = 1816;
    public static final int RESULT_LOGIN_SUCCESS = 1817;
    /**
     * When cid and sid are both non-empty a session is active; every exit path uploads once and
     * then resets both, so a second exit does not upload again.
     */
    public static String cid = "";
    public static String sid = "";
    public static long gameStartTime;
    /**
     * orientation is the last value passed to setRequestedOrientation and deviceOrientation the
     * last one observed; onChangeOrientation acts only when they differ, and both start at 0.
     */
    public int orientation = 0;
    public int deviceOrientation = 0;

    public Map<String, String> extraHeaders = null;
    private SensorManager mSensorManager;
    private Sensor sensor;
    private DmApiWebViewClient mWebViewClient = null;
    private ChromClient cclient;
    private boolean isGame = false;
    /**
     * Maps each started URL to the milliseconds since the previous page start; a URL started twice
     * keeps only the newer gap.
     */
    private HashMap<String, Long> loadHistoryUrls = new HashMap<String, Long>();
    private long lastStartTime = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the stored wap token before any page of this activity loads.
        SPF.setWapToken("");
        mHandler = new BaseHandler(this);

        // Without extras, title, flags and click_action keep their defaults and the static url is
        // not replaced.
        if (getIntent().getExtras() != null) {
            url = (String) getIntent().getExtras().get("url");
            title = getIntent().getExtras().getString("title");
            subtitle = getIntent().getExtras().getString("sub_title");
            serialState = getIntent().getExtras().getString("serialState");
            click_action = getIntent().getExtras().getInt("click_action");

            isGame = getIntent().getBooleanExtra(HANDLER_GAME, false);
        }
        if (isGame == true) {
            enableNavBar = false;
        } else {
            enableNavBar = true;
        }

        setContentView(R.layout.activity_webview_ads);

        // Uri.parse throws on a null url; the empty catch then leaves mShareId, dmtoolbar and
        // source_id null, so no share icon is added.
        try {
            Uri mUri = Uri.parse(url);
            mShareId = mUri.getQueryParameter("share_id");
            dmtoolbar = mUri.getQueryParameter("dmtoolbar");
            source_id = mUri.getQueryParameter("source_id");
        } catch (Exception e) {
        }

        // 初始化界面
        initUi();
        // 初始化actionbar
        initActionBar();
        // The accelerometer is only looked up for click_action 16; onResume and onPause also check
        // that mSensorManager is non-null before touching it.
        if (click_action == 16) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Without network, no client or default handler is installed and nothing loads, but
        // mWebView was already found in initUi, so the lifecycle methods still reach it.
        if (NetworkUtils.isNetworkAvailable()) {
            setWebView();
            mWebView.loadUrl(url);
        } else {
            Toast.makeText(this, "网络不好", Toast.LENGTH_SHORT).show();
        }

    }

    private void initActionBar() {
        topNavBarView.navReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same session upload as the other exit paths, done before leaving the page.
                if (!"".equals(cid) && !"".equals(sid)) {
                    long startTime = System.currentTimeMillis() - gameStartTime;
                    startTime = startTime / 1000;
                    UserBehavior.upload();
                    cid = "";
                    sid = "";
                }
                // Steps back through page history first and closes the activity only when no
                // history remains.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        topNavBarView.navTitleView.setText(title);

        Log.i("shareId", "shareId==" + mShareId);

        // Skips the share icon when share_id is missing, empty or the literal text null.
        if (mShareId != null && !"".equals(mShareId) && !"null".equals(mShareId)) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.ic_audio_share);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Success, failure and cancel all just dismiss the dialog.
                    DialogHelper.buildShareDialog(WebBrowseActivity.this, mShareId, 4, true, new ShareTypeManager.OnCallBack() {

                        @Override
                        public void onSuccess(ShareDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onFail(ShareDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(ShareDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            topNavBarView.navRightView.addView(imageView);
        }
    }

    @SuppressWarnings("deprecation")
    private void setWebView() {
        // The client is built with source_id taken from the URL's query string.
        mWebViewClient = new DmApiWebViewClient(mWebView, WebBrowseActivity.this,
                source_id) {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pb.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                // On the first start lastStartTime is 0, so the stored value is the whole current
                // time in milliseconds; a start 1500 ms later stores 1500.
                loadHistoryUrls.put(url,
                        (System.currentTimeMillis() - lastStartTime));
                lastStartTime = System.currentTimeMillis();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Network images are unblocked here, and the web view is shown again only once the
                // page has finished.
                mWebView.getSettings().setBlockNetworkImage(false);
                pb.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

        };
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Every dialog outcome answers the callback exactly once; cancelling counts as a
                // refusal, and the third argument false means the choice is not remembered.
                new AlertDialog.Builder(WebBrowseActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();

                // The callback is answered by the dialog buttons, so this super call comes after
                // the dialog is shown.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });
        mWebView.setDefaultHandler(new myHadlerCallBack());
    }

    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Assumes mWebView was found by initUi; the listener registered below is removed in
            // onPause, so sensor events only arrive while resumed.
            mWebView.onResume();
        }
        super.onResume();

        if (click_action == 16 && mSensorManager != null) {
            mSensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        super.onPause();

        if (click_action == 16 && mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Finds the views and sets the initial state: the close button appears only for games, and the
     * operate bar starts hidden until portrait is detected.
     */
    private void initUi() {
        // 左上角关闭游戏按钮
        gameback = findViewById(R.id.gamaback);
        if (isGame == true) {
            gameback.setVisibility(View.VISIBLE);
            gameback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!"".equals(cid) && !"".equals(sid)) {
                        long startTime = System.currentTimeMillis() - gameStartTime;
                        startTime = startTime / 1000;
                        UserBehavior.upload();
                        cid = "";
                        sid = "";
                    }
                    finish();

                }
            });
        } else {
            gameback.setVisibility(View.GONE);
        }
        pb = findViewById(R.id.progressBars);
        pb.setMax(100);
        mWebView = findViewById(R.id.mWebView);

        mtvBackward = findViewById(R.id.backward);
        mtvForward = findViewById(R.id.forward);
        mtvRefresh = findViewById(R.id.refresh);

        mtvBackward.setOnClickListener(this);
        mtvForward.setOnClickListener(this);
        mtvRefresh.setOnClickListener(this);

        operate = findViewById(R.id.operate);
        operate.setVisibility(View.GONE);
        // Below Lollipop the web view renders in software; from Lollipop on it uses a hardware
        // layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Clicks from the operate bar's refresh, forward and backward buttons are routed here by view
     * id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh) {
            mWebView.reload();
        } else if (id == R.id.forward) {
            mWebView.goForward();
        } else if (id == R.id.backward) {
            mWebView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is hidden, emptied and destroyed before the base class tears down the
        // activity.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);

            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    // 添加重写返回事件，返回WebView的上一页，如果已经回户到网页首页，再次返回则关闭窗口。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with history steps back; a second back press within KEYBACK_TIME_LIMIT also
                // finishes. Example: a press at 10000 ms records the time, and a press at 12000 ms
                // (gap 2000 < 3000) goes back and then finishes.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                    if (System.currentTimeMillis() - lastKeyBackTime < KEYBACK_TIME_LIMIT) {
                        finish();
                    } else {
                        lastKeyBackTime = System.currentTimeMillis();
                    }
                } else {
                    finish();
                }
                // Runs whether or not the activity is finishing, so merely stepping back also ends
                // the session.
                if (!"".equals(cid) && !"".equals(sid)) {
                    long startTime = System.currentTimeMillis() - gameStartTime;
                    startTime = startTime / 1000;
                    UserBehavior.upload();
                    cid = "";
                    sid = "";
                }
                // Back is always consumed here; every other key returns false.
                return true;
        }
        return false;
    }

    /**
     * Default bridge handler: shows the page's data as a toast when a callback is supplied, but
     * never calls that callback.
     */
    class myHadlerCallBack extends DefaultHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            if (function != null) {
                Toast.makeText(WebBrowseActivity.this, data, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message code 200 carries an Integer progress in obj (any other type throws on the cast);
        // the bar's maximum is 100.
        if (msg.what == 200) {
            int progress = (Integer) msg.obj;
            pb.setProgress(progress);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The local orientation shadows the field; the current deviceOrientation is passed in so
        // the check can compare against the last reading.
        int orientation = OrientationUtils.checkOrientation(event.values[0],
                event.values[1], event.values[2], deviceOrientation);

        if (orientation != deviceOrientation) {
            deviceOrientation = orientation;
            onChangeOrientation();
        }

    }

    private void onChangeOrientation() {
        // Landscape hides the operate bar and goes fullscreen; portrait shows the bar and leaves
        // fullscreen. Any other value is recorded in orientation without changing the screen.
        if (orientation != deviceOrientation) {
            orientation = deviceOrientation;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                operate.setVisibility(View.GONE);
                setRequestedOrientation(orientation);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                operate.setVisibility(View.VISIBLE);
                setRequestedOrientation(orientation);
                getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Takes the requested orientation as the observed one, so onChangeOrientation only acts
        // when it differs from the last value this class requested.
        deviceOrientation = this.getRequestedOrientation();// 当前横竖屏状态
        onChangeOrientation();

        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The pending page is loaded once and then cleared, so a later login result does not
        // reload it.
        if ((requestCode == REQUEST_LOGIN) && (resultCode == RESULT_LOGIN_SUCCESS)) {
            mWebView.loadUrl(success_event_url);
            success_event_url = "";
        }

        // Upload results are forwarded only when the chrome client and its upload handler both
        // exist.
        if (requestCode == ChromClient.REQUEST_UPLOAD) {
            if (cclient != null && cclient.getUphandler() != null) {
                cclient.getUphandler().onResult(resultCode, data);
            }
        }
    }

    /**
     * Accuracy changes are ignored; only values from onSensorChanged are used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
