/*
 * Static helpers that show two dialogs: a plain alert with a single confirm button, and a
 * diagnostics dialog that lists version, channel, build time, app id, OS, user id, identity,
 * access token and device token.
 */
package cn.talbevan.dmlocator.base.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.info.BuildInfo;
import cn.talbevan.dmlocator.model.info.ClientInfo;
import cn.talbevan.dmlocator.model.info.IMSI;

public class BaseDialogHelper {

    /**
     * Passing a null cancel listener makes the dialog non-cancelable, so back and outside taps do
     * nothing and only the confirm button closes it. Otherwise the listener receives the cancel.
     */
    public static void buildBaseDialog(Context context, String title, String desc, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title); //设置标题
        builder.setMessage(desc); //设置内容
        builder.setPositiveButton("确认", onClickListener);

        if (onCancelListener == null) {
            builder.setCancelable(false);
        } else {
            builder.setOnCancelListener(onCancelListener);
        }

        builder.show();
    }

    public static void showUserInfoMsg(Context context) {
        // Uses the custom base layout with its title hidden, so all the text goes into the
        // description view.
        final Dialog alertDialog = new Dialog(context, R.style.dialog);
        alertDialog.setContentView(R.layout.gm_dialog_base);
        TextView title = alertDialog.findViewById(R.id.dialog_base_title);
        title.setVisibility(View.GONE);

        String version = "版本号:" + ClientInfo.getVersionName() + " release";
        String channel = "Channel:" + BuildInfo.getUMENGCHANNEL();
        String buildTime = "Buildtime:" + BuildInfo.getBuildTime();
        String appId = "App id:" + ClientInfo.appId;
        String systemVersion = "系统版本:" + ClientInfo.getSysgemVersion();
        String systemModel = "Model:" + ClientInfo.getSysgemModel();

        // DataCenter.getCurrentUserInfo() must return non-null here, or building the text throws
        // before the dialog is shown.
        String userId = "uid:" + DataCenter.getCurrentUserInfo().userid;
        // The identity type is printed as its int value in parentheses, followed by the code.
        String imsi = "identity: (" + (int) IMSI.getSingle(context).type + ") " + IMSI.getSingle(context).code;
        String accessToken = "ac:" + DataCenter.getCurrentUserInfo().accessToken;
        String deviceToken = "DeviceToken:" + SPF.getDeviceToken();

        TextView content = alertDialog.findViewById(R.id.dialog_base_desc);
        String desc = version + "\n" + channel + "\n" + buildTime + "\n" + appId + "\n"
                + systemVersion + "\n" + systemModel + "\n"
                + userId + "\n" + imsi + "\n" + accessToken + "\n" + deviceToken + "\n";
        content.setText(desc);

        View confirm = alertDialog.findViewById(R.id.dialog_base_confirm);
        // The confirm button only dismisses; back and outside taps also dismiss because of the
        // settings below.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);//点击外部dismiss
        alertDialog.setCancelable(true);//back按键dissmiss
        alertDialog.show();
    }
}
