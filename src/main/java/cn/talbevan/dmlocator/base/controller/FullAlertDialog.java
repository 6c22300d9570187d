/*
 * An AlertDialog with the R.style.dialog theme whose content view always gets the full screen
 * width and the screen height. The status bar height is taken off that height unless the window is
 * fullscreen or has a translucent status bar. The layout-id overload inflates and hands off to the
 * View overload, which builds the size.
 */
package cn.talbevan.dmlocator.base.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.ScreenUtils;

public class FullAlertDialog extends AlertDialog {
    public FullAlertDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent gives the view no layout params of its own, so the ones
        // built in the View overload apply.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Example: on a 1920 px tall screen with a 60 px status bar, a normal window gets height
        // 1860 and a fullscreen or translucent-status window gets 1920.
        ViewGroup.LayoutParams params = new ViewGroup
                .LayoutParams(ScreenUtils.getScreenWidth(getContext()), isFullScreen() ?
                ScreenUtils.getScreenHeight(getContext()) : ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusbarHeight(getContext()));

        super.setContentView(view, params);
    }

    /**
     * A translucent status bar counts as fullscreen because content then draws under the status
     * bar, so its height need not be removed.
     */
    public boolean isFullScreen() {
        boolean isFullscreen = false;
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            isFullscreen = true;
        } else if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
            isFullscreen = true;
        }
        return isFullscreen;
    }

    /**
     * True only for portrait; landscape and undefined orientation both give false.
     */
    public boolean isScreenOriatationPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
