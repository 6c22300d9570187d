/*
 * Holds app-wide state in static fields: the current user, system object, device list and selected
 * device, current device info and fence list. Setters for the user and the system object store
 * them through SPF and notify observers by key. The eagerly created instance also runs a
 * parent-lock countdown on mHandler. startParentLockTime schedules two warning messages and a
 * final message, pauseParentLockTime banks the elapsed time and cancels them, and handleMessage
 * passes each to parentTimeOutHandler. Times are counted in milliseconds, while the configured
 * limit is in seconds.
 */
package cn.talbevan.dmlocator.model.data;

import android.os.Message;

import cn.talbevan.dmlocator.model.JsonObj.System.SystemObj;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class DataCenter implements BaseHandlerCallback {
    /**
     * Created when the class loads, so getInstance never returns null and the constructor has
     * already built mHandler.
     */
    private static DataCenter dataCenter = new DataCenter();

    public static final String Key_UPDATE_USERAGEID = "Key_UPDATE_USERAGEID";
    public static final String Key_UPDATE_USERINFO = "Key_UPDATE_USERINFO";
    public static final String Key_UPDATE_SYSTEMOBJ = "Key_UPDATE_SYSTEMOBJ";

    /**
     * Message codes scheduled by createLockTimeMsg and matched in handleMessage; the three must
     * stay distinct.
     */
    public static final int ShowParentLockWarn5 = 2017052413;
    public static final int ShowParentLockWarn2 = 2017060714;
    public static final int ShowParentLockTime = 2017030112;
    public static final String MODEL_CHANGE = "modeChange";

    private static SystemObj systemObj;
    private static UserInfo currentUserInfo;
    /**
     * Starts non-null and setDeviceInfo ignores null, so getDeviceInfo never returns null;
     * deviceListItem below follows the same rule.
     */
    private static DeviceInfo deviceInfo = new DeviceInfo();
    private static DeviceListItem deviceListItem = new DeviceListItem();
    /**
     * setFenceList stores whatever it is given, so after a null set getFencelist returns null.
     */
    private static List<FenceItem> fencelist = new ArrayList<>();

    public static final String UPDATE_DEVICELIST = "UPDATE_DEVICELIST";
    public static final String UPDATE_MSG ="UPDATE_MSG";

    private static List<DeviceListItem>devList;

    /**
     * runParentLockTime is the lock time in milliseconds used by earlier runs. startParentLockTime
     * is the wall-clock start of the current run. Both are 0 after a reset.
     */
    private long startParentLockTime = 0L;
    private long runParentLockTime = 0L;
    private BaseHandler mHandler;
    private BaseHandler parentTimeOutHandler;
    private DataCenter() {
        init();
       // The handler gets this instance as its callback; handleMessage switches on the same codes
       // that are sent to it.
       mHandler = new BaseHandler(this);
    }

    public static DataCenter getInstance() {

        return dataCenter;
    }

    public static void init() {

    }


    /**
     * Reads the field directly, so before getCurrentUserInfo has loaded a user this reports
     * anonymous; login types 1 and -1 also count as anonymous.
     */
    public static boolean isAnonymousUser() {

        if (currentUserInfo == null)
            return true;

        return currentUserInfo.loginType == 1 || currentUserInfo.loginType == -1;
    }

    public static void setFenceList(List<FenceItem> fencelist) {
        DataCenter.fencelist = fencelist;
    }

    public static List<FenceItem> getFencelist() {
        return fencelist;
    }

    public static void setDeviceInfo(DeviceInfo mDeviceInfo) {
        if (mDeviceInfo == null) {
            return;
        }
        deviceInfo = mDeviceInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static void setDevList(List<DeviceListItem> mdevList) {
        devList = mdevList;
    }

    /**
     * Replaces a null list with a new empty one and keeps it, so callers always get a list they
     * can add to.
     */
    public static List<DeviceListItem> getDevList() {
        if (devList == null) {
            devList = new ArrayList<>();
        }
        return devList;
    }

    public static DeviceListItem getDeviceListItem() {
        return deviceListItem;
    }

    public static void setDeviceListItem(DeviceListItem deviceListItem) {
        if (deviceListItem == null) {
            return;
        }
        DataCenter.deviceListItem = deviceListItem;
    }

    /**
     * 改变设备模式
     * @param type
     */
    public static void changeDevModel(int type) {
        // When no list has been set this returns before even the selected item's mode changes.
        if (devList == null) {
            return;
        }
        if (deviceListItem == null) {
            return;
        }
        deviceListItem.devMode = type;
        for (int i = 0;i<devList.size();i++) {
            // Every list entry whose devId equals the selected item's gets the new mode, and
            // MODEL_CHANGE is sent once for each such entry.
            if (devList.get(i).devId.equals(deviceListItem.devId)) {
               devList.get(i).devMode = type;
               //模式信标显示改变
                NotificationCenter.notifyObserver(MODEL_CHANGE);
            }
        }
    }

    /**
     * 改变蓝牙状态
     * @param type
     */
    public static void changeBTStatus(int type) {
        if (devList == null) {
            return;
        }
        if (deviceListItem == null) {
            return;
        }
        // Same matching as changeDevModel, but no observers are notified.
        deviceListItem.btStatus = type;
        for (int i = 0;i<devList.size();i++) {
            if (devList.get(i).devId.equals(deviceListItem.devId)) {
               devList.get(i).btStatus = type;
            }
        }
    }

    /**
     * Lazily builds the user from SPF's stored data on first use, so the result is never null.
     */
    public static UserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new UserInfo();
            currentUserInfo.fromJSON(SPF.getUserInfo());
        }
        return currentUserInfo;
    }

    public static void setCurrentUserInfo(UserInfo info) {
        if (info == null)
            return;
        boolean needUpdateToken = false;
        // On a user change the bound device token is removed before the new user replaces the old
        // one.
        if (info.userid != getCurrentUserInfo().userid) {//用户id发生变化
           // 需要把绑定状态清除，并且需要发送绑定状态
            needUpdateToken = true;
            SPF.removeBindDeviceToken();
        }
        currentUserInfo = info;
        saveCurrentUserInfo();

        NotificationCenter.notifyObserver(Key_UPDATE_USERINFO);
        // The token is re-sent only after the new user is stored, saved and announced.
        if (needUpdateToken) {
            SPF.updateBindDeviceToken();
        }
    }

    public static SystemObj getSystemObj() {
        // Lazily loaded from SPF on first call, so never null.
        if (systemObj == null) {
            systemObj = new SystemObj();
            systemObj.fromJSON(SPF.getSystemObj());
        }
        return systemObj;
    }

    public static void setSystemObj(SystemObj obj) {
        if (obj == null)
            return;

        systemObj = obj;
        // The new object is persisted before observers are told, so listeners can read it back.
        SPF.saveSystemObj(systemObj);
        NotificationCenter.notifyObserver(Key_UPDATE_SYSTEMOBJ);
    }

    public static void saveCurrentUserInfo() {
        SPF.saveUserInFo(currentUserInfo);
    }

    /**
     * The limit is in seconds and lives in SPF; getParentLockTime re-reads it on each call.
     */
    public void setParentLockTime(int second) {
        SPF.setParentLockTime(second);
    }
    public int getParentLockTime() {
        return SPF.getParentLockTime();
    }

    /**
     * Cancels every pending lock message and zeroes both counters, so the next start begins a full
     * period.
     */
    public void cleanParentLockTime() {
        mHandler.removeMessages(ShowParentLockWarn5);
        mHandler.removeMessages(ShowParentLockWarn2);
        mHandler.removeMessages(ShowParentLockTime);
        runParentLockTime = 0L;
        startParentLockTime = 0L;
    }

    /**
     * Limits of 120 seconds or less always give false. Example: a limit of 600 s, 300000 ms used
     * before, and 200000 ms into the current run leaves 600000 - 300000 - 200000 = 100000 ms,
     * under 120000, so the result is true.
     */
    public boolean withinParentLockTime() {
        if (getParentLockTime() > 120) {//2分钟的判断,
            long remaining = getParentLockTime()*1000 - runParentLockTime;
            //已经运算的时间
            if (mHandler.hasMessages(ShowParentLockTime)) remaining = remaining - (System.currentTimeMillis() - startParentLockTime);
            return remaining < 2*60*1000;
        }

        return false;
    }

    /**
     * Does nothing while a run is already scheduled, so repeated calls don't stack timers unless
     * forceClean resets first.
     */
    public void startParentLockTime(boolean forceClean) {
        if (forceClean) cleanParentLockTime();
        if (getParentLockTime() > 0 && !mHandler.hasMessages(ShowParentLockTime)) {
            //设置定时器
            startParentLockTime = System.currentTimeMillis();
            //定时器时间
            long freeTime = getParentLockTime()*1000 - runParentLockTime;
            // Example: with a 600 s limit and 600000 ms or more already used, used time resets to
            // 0 and a fresh 600000 ms run is scheduled.
            if (freeTime <= 0) {//已经超时的情况
                runParentLockTime = 0L;
                freeTime = getParentLockTime()*1000;
            }

          //提前五分钟，提前2分钟告警
            createLockTimeMsg(freeTime);
        }
    }

    /**
     * Example: with a 600 s limit and freeTime 600000, warnings fire at 300000 and 480000 and the
     * end at 600000. With freeTime 200000 the five-minute warning is skipped and the two-minute
     * one fires at 80000.
     */
    public void createLockTimeMsg(long freeTime) {
        if (getParentLockTime() > 300 && freeTime > 300*1000) {
            //提前五分钟给个提示
            mHandler.sendEmptyMessageDelayed(ShowParentLockWarn5, freeTime - 5*60*1000);
        }
        if (getParentLockTime() > 120 && freeTime > 120*1000) {
            //提前两分钟
            mHandler.sendEmptyMessageDelayed(ShowParentLockWarn2, freeTime - 2*60*1000);
        }
        //到时消息
        mHandler.sendEmptyMessageDelayed(ShowParentLockTime, freeTime);
    }

    /**
     * Only acts while a run is pending, so a second pause does not count the same time twice.
     */
    public void pauseParentLockTime() {
        if (mHandler.hasMessages(ShowParentLockTime)) {
            runParentLockTime += System.currentTimeMillis() - startParentLockTime;
            //移除定时器
            mHandler.removeMessages(ShowParentLockTime);

            mHandler.removeMessages(ShowParentLockWarn5);
            mHandler.removeMessages(ShowParentLockWarn2);
        }
    }

    public BaseHandler getParentTimeOutHandler() {
        return parentTimeOutHandler;
    }

    public void setParentTimeOutHandler(BaseHandler parentTimeOutHandler) {
        this.parentTimeOutHandler = parentTimeOutHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ShowParentLockWarn5:
            case ShowParentLockWarn2:
                if (parentTimeOutHandler != null) parentTimeOutHandler.handleMessage(msg);
                break;
            // The countdown is finished, so both counters reset before the message is passed on;
            // the next start gets a full period.
            case ShowParentLockTime:
                runParentLockTime = 0L;
                startParentLockTime = 0L;
                if (parentTimeOutHandler != null) parentTimeOutHandler.handleMessage(msg);
                break;
            default:
                break;
        }
    }

}
