/*
 * Builds every server endpoint URL by appending a relative path to the shared serviceUrl base. The
 * base is chosen once, when the class is first initialized, and each getter concatenates on every
 * call, so all endpoints follow whatever serviceUrl holds at that moment.
 */
package cn.talbevan.dmlocator.model.network.config;

import cn.talbevan.dmlocator.model.info.BuildInfo;

public class URLCenter {

    /**
     * Public and non-final, so code elsewhere can replace the base; it ends with a slash because
     * every path below is appended without one.
     */
    public static String serviceUrl = "https://api.locator.example/api/v1/";

    static {
        // Runs once on class initialization; when BuildInfo reports a test API build, every getter
        // below points at the test server instead.
        if (BuildInfo.isTestApi()) {
            serviceUrl = "http://192.168.20.12:39999/api/v1/";
        }
    }

    public static String getUserLogin() {
        // Each getter returns a fresh string, for example the base followed by user/login; nothing
        // is cached or encoded here.
        return serviceUrl+"user/login";
    }

    public static String getDeviceInfo() {
        return serviceUrl+"contents/devinfo";
    }


    /**
     * 获取设备列表
     */
    public static String getDeviceList() {
        return serviceUrl+"contents/devs";
    }

    /**
     * 获取设备经过的轨迹
     */
    public static String getTraceList() {
        return serviceUrl+"contents/dev_orbit";
    }

    public static String addFence() {
        return serviceUrl+"contents/dev_fence_info";
    }

    public static String getFenceList() {
        return serviceUrl+"contents/dev_fences";
    }

    public static String updateFence() {
        return serviceUrl+"contents/edit_dev_fence";
    }
    public static String getMsgType() {
        return serviceUrl+"message/msg_type";
    }

    public static String getMsgList() {
        return serviceUrl+"message/msg_content";
    }

    /**
     * 获取验证码
     */
    public static String getVerificode() {
        return serviceUrl+"user/sendcode";
    }

    /**
     * 图片上传
     */
    public static String getUploadUrl() {
        return serviceUrl+"user/uploadimage";
    }

    public static String getShare() {
        return serviceUrl+"user/share";
    }
    /**
     * 资料更新
     */
    public static String getUpdateUserInfo() {
        return serviceUrl+"user/updateinfo";
    }

    /**
     * 轨迹数据上传
     */
    public static String getDataUpload() {
        return serviceUrl+"user/locusupload";
    }

    public static String getVersion() {
        return serviceUrl+"user/version";
    }

    public static String getExceptionUrl() {
        // The only path here with a file extension; it is appended as is, like the others.
        return serviceUrl+"user/exception.json";
    }

    public static String getBindDevice() {
        return serviceUrl+"contents/dev_bind";
    }

    public static String updateDeviceInfo() {
        return serviceUrl+"contents/dev_update";
    }

    public static String updateDeviceStatus() {
        return serviceUrl+"contents/dev_status";
    }

    public static String updateMsgStatus() {
        return serviceUrl+"message/msg_status";
    }

    /**
     * 设置消息提醒
     * @return　地址
     */
    public static String notifySetUrl() {
        return serviceUrl+"message/notify_set";
    }

    public static String changeMode() {
        return serviceUrl+"contents/dev_model_change";
    }

    public static String fenceStatus() {
        return serviceUrl+"contents/dev_fence_status";
    }

    public static String msgDetail() {
        return serviceUrl+"message/msg_detail";
    }

    public static String farAwayAlertUrl() {
        return serviceUrl+"message/away_alert";
    }
}
