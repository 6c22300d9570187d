/*
 * Runs the about screen. It shows the app version and a new-version dot, routes taps on the
 * cache-clear, terms and update controls through onClickView, and opens a user info message when
 * the logo is double-tapped. The update state comes from DataCenter's system object, which is read
 * once in onCreate and again on each update tap.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.base.controller.BaseDialogHelper;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.FilePathManager;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.view.CircleTextImageView;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_my_setting_about_term)
    public LinearLayout tv_my_setting_about_term;
    @BindView(R.id.tv_my_about_version)
    public TextView tv_my_about_version;
    @BindView(R.id.update)
    CircleTextImageView update;
    @BindView(R.id.iv_my_about_new)
    ImageView updateReddot;
    @BindView(R.id.ivLogo)
    View logoView;
    @BindView(R.id.btn_my_setting_clean)
    View cleanBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.activity_about);

        initActionBar();

        // INVISIBLE rather than GONE keeps the dot's space in the layout, so nothing shifts when
        // the dot appears.
        if (DataCenter.getSystemObj().hasNewVersion()) {
            updateReddot.setVisibility(View.VISIBLE);
        } else {
            updateReddot.setVisibility(View.INVISIBLE);
        }

        tv_my_about_version.setText(ClientInfo.getVersionName());

        // Only onDoubleTap does anything; a single tap or a long press on the logo has no effect.
        final GestureDetector doubleClick = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                BaseDialogHelper.showUserInfoMsg(AboutActivity.this);
                return true;
            }
        });
        // setOnClickListener, even with null, makes the view clickable, so the view claims the
        // touch stream and later events of a double tap still reach the touch listener below.
        logoView.setOnClickListener(null);
        logoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return doubleClick.onTouchEvent(event);
            }
        });

    }

    private void initActionBar() {
        topNavBarView.navTitleView.setText("Bwhere");
    }

    @OnClick({R.id.btn_my_setting_clean, R.id.tv_my_setting_about_term, R.id.update})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.btn_my_setting_clean:
                FilePathManager.deleteAllCacheData(null);
                break;
            case R.id.tv_my_setting_about_term:
                // Opens the terms page bundled in the app's assets inside the web browse activity.
                ActivityCenter.startWebBrowse(this, "file:///android_asset/service.html", "用户服务协议");
                break;
            case R.id.update:
                // Checked again at tap time, so the choice between dialog and toast follows the
                // current state, not the state that set the dot.
                if (DataCenter.getSystemObj().hasNewVersion()) {
                    //新版本更新提示
                    DialogHelper.buildVersionUpdate(this);
                } else {
                    ToastHelper.show("当前已经是最新版本");
                }
                break;
        }
    }

}
