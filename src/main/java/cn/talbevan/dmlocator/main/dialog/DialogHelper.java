/*
 * Static entry points that build and show the app's dialogs, so callers don't construct them
 * directly. The share builders configure a ShareDialog for web page or image sharing, and the
 * fence builder also raises the soft keyboard after a delay. Every builder shows its dialog except
 * buildError, which returns the ErrorDialog unshown.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.Platform;
import cn.talbevan.utils.sharesdk.ShareDialog;
import cn.talbevan.utils.sharesdk.ShareTypeManager;

/**
 * 管理所有弹框的跳转
 *
 */

public class DialogHelper {

    public static void buildVersionUpdate(Context context) {
        // The dialog reads its content from DataCenter's system object, so that data must be
        // loaded before this is called.
        new VersionUpdateDialog(context).show();
    }

    /**
     * 构建分享界面
     *
     * @param context 页面对象
     * @param contentId 内容id
     */
    public static void buildShareDialog(Context context, String contentId, int typeWay, boolean isRequest, ShareTypeManager.OnCallBack callBack) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setShareType(Platform.SHARE_WEBPAGE);
        dialog.setContent_id(contentId);
        dialog.setTypeWay(typeWay);
        dialog.setIsRequest(isRequest);
        dialog.setListenr(callBack);
        dialog.show();
    }

    /**
     * These are distinct int codes, 1 to 5. The share builders forward their typeWay argument to
     * ShareDialog unchanged.
     */
    public static final int TYPE_WAY_ZIXUN = 0x1;
    public static final int TYPE_WAY_ANIMATION = 0x2;
    public static final int TYPE_WAY_AUDIO= 0x3;
    public static final int TYPE_WAY_APP= 0x4;
    public static final int TYPE_WAY_WAP= 0x5;

    /**
     * 构建图片分享界面
     *
     * @param context 页面对象
     * @param contentId 内容id
     * @param bgImg 背景id
     */
    public static void buildShareImg(Context context, String contentId, int typeWay, int bgImg, boolean isRequest, ShareTypeManager.OnCallBack callBack) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.setShareType(Platform.SHARE_IMAGE);
        dialog.setContent_id(contentId);
        dialog.setTypeWay(typeWay);
        dialog.setIsRequest(isRequest);
        dialog.setBgImg(bgImg);
        dialog.setListenr(callBack);
        dialog.show();
    }

    /**
     * 构建围栏输入
     *
     */
    public static void buildFenceDialog(final Activity context, FenceNextDialog.FenAction action) {
        new FenceNextDialog(context, action).show();
        // The 300 ms pause runs on a background thread so the dialog can appear before the
        // keyboard is toggled. The toggle itself is posted back through runOnUiThread, which is
        // why the context must be an Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(300);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden. Because
                        // this is a toggle, an already visible keyboard would be hidden instead.
                        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                    }
                });
            }
        }).start();

    }

    /**
     * 构建询问框
     */
    public static void buildAsk(Context context, String title, String cancel, String confirm, AskDialog.AskAction action) {
        new AskDialog(context, title, cancel, confirm, action).show();
    }

    /**
     * 构建错误的提示框
     */
    public static ErrorDialog buildError(Context context, String title, ErrorDialog.ErrorAction action) {

        // Not shown here; the caller decides when to call show().
        return new ErrorDialog(context, title, action);

    }

    public static void buildConfirmDialog(Context context, String title, ConfirmDialog.OnConfirmListener listener){
        new ConfirmDialog(context, title, listener).show();
    }
}
