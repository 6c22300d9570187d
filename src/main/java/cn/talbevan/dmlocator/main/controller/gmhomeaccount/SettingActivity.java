/*
 * Settings screen with four clickable rows. Two rows open activities through explicit intents, one
 * opens the about screen through ActivityCenter, and one asks before clearing the map cache.
 * Butter Knife routes the row clicks into the @OnClick methods.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.dialog.AskDialog;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.other.ToastHelper;

import com.amap.api.maps.MapView;

public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableNavBar is set before setContentView, and topNavBarView is only used after
        // setContentView.
        enableNavBar = true;
        setContentView(R.layout.activity_setting);

        topNavBarView.navTitleView.setText("设置");
    }

    @OnClick(R.id.rlCleanCache)
    protected void clickCleanCache() {
        showClearCacheDialog();
    }

    @OnClick(R.id.rlUpdateRom)
    protected void clickUpdateRom() {
        Intent intent = new Intent();
        intent.setClass(this, RomUpdateActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlWarning)
    protected void clickWarningSetting() {
        Intent intent = new Intent();
        intent.setClass(this, WarningSettingActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlAbout)
    protected void clickAbout() {
        ActivityCenter.startAboutActivity(this);
    }

    /**
     * On confirm, a throwaway MapView built on the application context supplies the map whose
     * cache is removed. The success toast follows without checking any result, and cancel does
     * nothing. The prompt warns that reloading the map may use mobile data.
     */
    private void showClearCacheDialog() {
        DialogHelper.buildAsk(this,
                "如果地图较旧或出现问题，可尝试清理地图缓存重新加载地图。重新加载地图肯能会消耗数据流量，确定清理地图缓存？",
                "再考虑一下", "确定",
                new AskDialog.AskAction() {
                    @Override
                    public void confirm() {
                        new MapView(BaseApplication.getInstance()).getMap().removecache();
                        ToastHelper.show("清除成功");
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }
}
