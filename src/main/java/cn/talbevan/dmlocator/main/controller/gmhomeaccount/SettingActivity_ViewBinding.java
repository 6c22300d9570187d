/*
 * Connects the settings screen's four clickable rows to its click methods. Each row is looked up
 * as a required view and given a debounced listener that calls the matching method on the target.
 * Each view is kept in a field, and unbind first lets the base class unbind, then detaches each
 * listener and drops the view reference.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public SettingActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // No field on the target is bound here; the view is held only so unbind can remove its
        // listener. If the row is missing, Utils fails with the "method 'clickCleanCache'" text.
        this.rlCleanCacheView = Utils.findRequiredView(source, R.id.rlCleanCache, "method 'clickCleanCache'");
        // The anonymous listener holds the target, so the activity stays reachable through this
        // view until unbind sets the listener to null.
        rlCleanCacheView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCleanCache();
            }
        });

        this.rlUpdateRomView = Utils.findRequiredView(source, R.id.rlUpdateRom, "method 'clickUpdateRom'");
        rlUpdateRomView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickUpdateRom();
            }
        });

        this.rlWarningView = Utils.findRequiredView(source, R.id.rlWarning, "method 'clickWarningSetting'");
        rlWarningView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWarningSetting();
            }
        });

        this.rlAboutView = Utils.findRequiredView(source, R.id.rlAbout, "method 'clickAbout'");
        rlAboutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAbout();
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();
        this.rlCleanCacheView.setOnClickListener(null);
        this.rlCleanCacheView = null;
        this.rlUpdateRomView.setOnClickListener(null);
        this.rlUpdateRomView = null;
        this.rlWarningView.setOnClickListener(null);
        this.rlWarningView = null;
        this.rlAboutView.setOnClickListener(null);
        this.rlAboutView = null;
    }

    private View rlCleanCacheView;
    private View rlUpdateRomView;
    private View rlWarningView;
    private View rlAboutView;
}
