/*
 * Wraps the device endpoints: binding, updating device info, status changes and notification
 * settings. Each method builds its parameters, posts them through BaseHttpHelper and hands the
 * parsed response to an optional listener, which may be null. Apart from binding, listeners get
 * only the error message, or the notification settings bean.
 */
package cn.talbevan.dmlocator.model.network;

import android.util.Log;

import cn.talbevan.dmlocator.model.JsonObj.Tracker.NotifySet;
import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;

public class DeviceHttpHelper extends BaseHttpHelper {
    public static final int TYPE_UNBIND = 3;

    /**
     * The listener gets the server's result code, or 1 when no bean was parsed, together with any
     * error message.
     */
    public static void requestBindDevice(String devId, final BindDeviceListener listener ) {
        String url = URLCenter.getBindDevice();
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("devId", devId);
        requestPost(url, httpUnit, new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {

            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, BaseGMJBean bean, String msg) {
                if (bean != null){
                    Log.i("NetDebug",  "response  = " + bean.toString());
                }

                if (msg != null) {
                    Log.i("NetDebug", "error  = " + msg);
                }

                if (bean != null) {
                    if (listener != null) {
                        listener.onResult(bean.resultCode, msg);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(1, msg);
                    }
                }
            }
        });
    }

    /**
     * All four fields are always sent, even when null or empty; type goes out as devType.
     */
    public static void requestUpdateDeviceInfo(String devId, String devName, int type, String icon, final UpdateDeviceListener listener) {
        String url = URLCenter.updateDeviceInfo();
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("devId", devId);
        httpUnit.put("devName", devName);
        httpUnit.put("devType", type);
        httpUnit.put("devImg", icon);
        requestPost(url, httpUnit, new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, BaseGMJBean bean, String msg) {
                if (listener != null) {
                    listener.onResult(msg);
                }
            }
        });
    }

    /**
     * A msgId of 0 is left out of the request.
     */
    public static void requestUpdateDeviceStatus(String devId, int opType, int msgId, final DeviceStatusListener listener) {
        String url = URLCenter.updateDeviceStatus();
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("devId", devId);
        httpUnit.put("opType", opType);
        if (msgId != 0) {
            httpUnit.put("msgId", msgId);
        }
        requestPost(url, httpUnit, new GMJBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, BaseGMJBean bean, String msg) {
                if (listener != null) {
                    listener.onResult(msg);
                }
            }
        });
    }

    /**
     * A negative ring, shake or notify value leaves that field out. For example, ring -1 with
     * shake 1 sends only shake. type and msgType are always sent.
     */
    public static void requestNotifySet(int type,int msgType, int ring, int shake, int notify, final NotifySetListener listener) {
        String url = URLCenter.notifySetUrl();
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("type", type);
        httpUnit.put("msgType", msgType);
        if(ring >= 0){
            httpUnit.put("ring", ring);
        }
        if(shake >= 0) {
            httpUnit.put("shake", shake);
        }
        if(notify >= 0) {
            httpUnit.put("notify", notify);
        }
        requestPost(url, httpUnit, new GMJBeanHttpResponseHandler<NotifySet>(NotifySet.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, NotifySet bean, String msg) {
                // The bean is passed on even when it is null.
                if (listener != null) {
                    listener.onResult(bean, msg);
                }
            }
        });
    }

    public interface NotifySetListener {
        void onResult(NotifySet notifySet, String errormsg);
    }

    public interface UpdateDeviceListener {
        void onResult(String errormsg);
    }

    /**
     * respondResultCode is the server's code, or 1 when the response had no bean.
     */
    public interface BindDeviceListener {
        void onResult(int respondResultCode, String msg);
    }

    public interface DeviceStatusListener {
        void onResult(String errormsg);
    }
}
