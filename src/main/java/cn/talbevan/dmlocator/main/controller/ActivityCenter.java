/*
 * Static launchers that build explicit Intents for the app's screens and pass their parameters as
 * extras, so each key here must match the key the target activity reads. The class holds no state,
 * and every call is independent. startBindPhone starts its screen for a result that returns to the
 * calling Activity. handlePushMsg parses a push payload and routes device-share messages to the
 * push variant of startDeviceRequest.
 */
package cn.talbevan.dmlocator.main.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.gmfence.FenceDeviceList;
import cn.talbevan.dmlocator.main.controller.gmfence.GmFenceActivity;
import cn.talbevan.dmlocator.main.controller.gmfence.GmFenceListActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.AboutActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceManageActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.DeviceShareRequestActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.LoginRegisterActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.MessageDetailActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.MessageListActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SetAccountInfoActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SetDeviceInfoActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.SettingActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.VerifictionActivity;
import cn.talbevan.dmlocator.main.controller.gmhomeaccount.WarningSwitchActivity;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.StringUtils;
import cn.talbevan.utils.view.web.WebBrowseActivity;
import cn.talbevan.zxinglibrary.android.CaptureActivity;

import com.amap.api.maps.model.LatLng;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口
 */
public class ActivityCenter {

    /**
     * 跳转到WebBrowseActivity
     * @param context
     * @param url
     * @param title
     */
    public static void startWebBrowse(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, WebBrowseActivity.class);
        Bundle bundle = new Bundle();
        // An empty or null url leaves the url key out of the bundle, while title is always put,
        // even when it is null.
        if (!StringUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        bundle.putString("title", title);
        intent.putExtras(bundle);
        // NEW_TASK lets this start from a non-Activity context. The other launchers here, except
        // the push one of startDeviceRequest, do not set it, so they expect an Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到关于我们
     * @param context
     */
    public static void startAboutActivity(Context context){
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到设备管理界面
     * @param context
     */
    public static void gotoDeviceManageActivity(Context context) {
        // The behavior entry is written before the launch, so one is logged on every call.
        UserBehavior.writeBehavorior("0900");
        Intent intent = new Intent();
        intent.setClass(context, DeviceManageActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转到扫二维码
     */
    public static void gotoBindDeviceActivity(Context context) {
        Intent intent = new Intent();
        // Opens the QR code scanner with no extras and no request code, so no scan result comes
        // back to the caller.
        intent.setClass(context, CaptureActivity.class);
        context.startActivity(intent);
    }

    /**
     * 修改设备信息
     * @param context
     * @param deviceId
     * @param gotoFence 修改后是否进入设电子围栏
     */
    public static void gotoSetDeviceInfoActivity(Context context, String deviceId, boolean gotoFence) {
        Intent intent = new Intent();
        intent.setClass(context, SetDeviceInfoActivity.class);
        // Only the id and the fence flag are passed; the other overload adds name, image URL and
        // type under their own keys.
        intent.putExtra("ExtraDeviceId", deviceId);
        intent.putExtra("ExtraGotoFence", gotoFence);
        context.startActivity(intent);
    }

    /**
     * Uses the same target and keys as the short overload, so both must stay in step with what
     * SetDeviceInfoActivity reads.
     */
    public static void gotoSetDeviceInfoActivity(Context context, String deviceId, String deviceName, String imageUrl, int deviceType, boolean gotoFence) {
        Intent intent = new Intent();
        intent.setClass(context, SetDeviceInfoActivity.class);
        intent.putExtra("ExtraDeviceId", deviceId);
        intent.putExtra("ExtraDeviceName", deviceName);
        intent.putExtra("ExtraImageUrl", imageUrl);
        intent.putExtra("ExtraDeviceType", deviceType);
        intent.putExtra("ExtraGotoFence", gotoFence);
        context.startActivity(intent);
    }

    /**
     * 跳转到消息列表
     * @param context
     */
    public static void gotoMessageListActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MessageListActivity.class);
        context.startActivity(intent);
    }
    /*************************
     * gm中通用的接口                 *
     *************************/

    /**
     * 跳转到设置界面
     * @param context
     */
    public static void gotoSettingActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到 账号 或 手机绑定界面
     * @param context
     */
    public static void startLoginRegister(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 强制进入登录或者绑定界面 不可以返回
     *
     * @param context
     */
    public static void gotoForceLoginRegister(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginRegisterActivity.class);
        // Differs from startLoginRegister only by ExtraForceLogin set to true; what that flag
        // changes is up to the screen.
        intent.putExtra("ExtraForceLogin", true);
        context.startActivity(intent);
    }

    /**
     * 强制进入验证码界面,不可以返回
     *
     * @param context
     */
    public static void gotoForceVerification(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VerifictionActivity.class);
        // Uses the same ExtraForceLogin key as the forced login launcher.
        intent.putExtra("ExtraForceLogin", true);
        context.startActivity(intent);
    }

    /**
     * 根据message选择跳转不同的页面
     * @param context
     * @param msg
     */
    public static void handlePushMsg(Context context, UMessage msg){
        if (msg == null)
            return;

        // custom holds the JSON payload; text that is not JSON throws JSONException, which is
        // caught below.
        String custom = msg.custom;
        try {
            JSONObject jsonObject = new JSONObject(custom);
            // optString turns a numeric JSON value into text and a missing key into an empty
            // string. Example: {"msgType":0,"msgId":15} yields "0" and "15", so
            // startDeviceRequest(context, 15) runs. A missing msgId gives "" and parseInt throws.
            String msg_type_str = jsonObject.optString("msgType");
            String msg_id_str = jsonObject.optString("msgId");

            // Only type 0, device share, opens a screen. Every other type, and a payload without a
            // numeric msgType or msgId, is ignored without feedback.
            int msg_type = Integer.parseInt(msg_type_str);        //消息类型  0：设备分享
            int msg_id = Integer.parseInt(msg_id_str);
            // Type 0 goes to the push variant of startDeviceRequest, which sets NEW_TASK, so a
            // non-Activity context works on this path.
            if (msg_type == 0)
                ActivityCenter.startDeviceRequest(context,msg_id);
        } catch (JSONException | NumberFormatException e) {
            // Parse failures are only printed, and the caller learns nothing of them.
            e.printStackTrace();
        }

    }

    /**
     * 强制进入绑定手机号界面 不可以返回
     * @param activity
     */
    public static void startBindPhone(Activity activity, VerifictionActivity.bindAction action) {

        // Only a BaseActivity receives the bind callback; any other Activity still opens the
        // screen but registers no listener.
        if (activity instanceof BaseActivity){
            ((BaseActivity) activity).setBindActionListener(action);
        }
        Intent intent = new Intent();
        intent.setClass(activity, VerifictionActivity.class);
        // ExtraForceLogin is true here as in gotoForceVerification, but this launch waits for a
        // result.
        intent.putExtra("ExtraForceLogin", true);
        // The result comes back to this activity's onActivityResult under request code BIND_CODE.
        // Both places must use the same code.
        activity.startActivityForResult(intent, VerifictionActivity.BIND_CODE);
    }

    /**
     * 进入账户管理界面
     */
    public static void gotoAccountInfoActivity(Activity context){
        // Declared with an Activity, though the parameter is used only as a Context.
        Intent intent = new Intent();
        intent.setClass(context, SetAccountInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入电子围栏主界面
     * @param context
     */
    public static void startFenceDevice(Context context){
        Intent intent = new Intent();
        intent.setClass(context, FenceDeviceList.class);
        context.startActivity(intent);
    }

    public static void startFenceList(Context context, String devid){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The device id goes under the key constant that GmFenceListActivity defines, which keeps
        // both sides on one name.
        bundle.putString(GmFenceListActivity.EXTENAL_BIND_DEVICE, devid);
        intent.setClass(context, GmFenceListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startFence(Context context, LatLng latLng, int id, int r, String devid){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The LatLng goes in as a Parcelable; id, the r argument and the device id use
        // GmFenceActivity's own key constants.
        bundle.putParcelable(GmFenceActivity.FENCE_INFO, latLng);
        bundle.putInt(GmFenceActivity.FENCE_ID, id);
        bundle.putInt(GmFenceActivity.FENCE_R, r);
        bundle.putString(GmFenceActivity.DEV_ID, devid);
        intent.setClass(context, GmFenceActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到消息详情界面
     * @param context
     * @param msgtype
     */
    public static void startMessageContent(Context context, int msgtype){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // msgtype is the only extra, stored under MessageDetailActivity.MSG_TYPE.
        bundle.putInt(MessageDetailActivity.MSG_TYPE, msgtype);

        intent.putExtras(bundle);
        intent.setClass(context, MessageDetailActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转到开关界面
     * @param context
     * @param type 通过此标识做不同的列表展示
     */
    public static void gotoWarningSwitchActivity(Context context, int type, String title) {
        Intent intent = new Intent();
        intent.setClass(context, WarningSwitchActivity.class);
        // ExtraType and ExtraTitle are the keys WarningSwitchActivity has to read.
        intent.putExtra("ExtraType", type);
        intent.putExtra("ExtraTitle", title);
        context.startActivity(intent);
    }


    /**
     * 跳转到设备申请请求
     * @param context
     * @param id
     * @param optype
     * @param msgId
     */
    public static void startDeviceRequest(Context context, String id, int optype, int msgId, String msg_content, String msg_title, int msgType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // is_umeng false marks the in-app launch, which carries the full request: device id,
        // operation type, message id, content, title and message type.
        bundle.putBoolean("is_umeng", false);
        bundle.putString("dev_id",id);
        bundle.putInt("optype",optype);
        bundle.putInt("msg_id", msgId);
        bundle.putString("msg_content", msg_content);
        bundle.putString("msg_title", msg_title);
        bundle.putInt("msgType", msgType);

        intent.putExtras(bundle);
        intent.setClass(context, DeviceShareRequestActivity.class);
        context.startActivity(intent);
    }

    /**
     * 用于Umeng使用
     * @param context
     * @param msgId
     */
    public static void startDeviceRequest(Context context, int msgId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // is_umeng true comes with msg_id only; dev_id, optype and the message texts are absent,
        // so the screen gets just the message id.
        bundle.putBoolean("is_umeng", true);
        bundle.putInt("msg_id", msgId);
        intent.putExtras(bundle);
        intent.setClass(context, DeviceShareRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
