/*
 * Picks one device identifier and records which kind it is. getSingle creates the instance once,
 * with the application context. init reads the subscriber id, Wi-Fi MAC and device id, each in its
 * own try so one failure does not skip the others. The first value that qualifies, in that order,
 * becomes code; if none qualifies, code comes from ClientInfo.getUniqueCode and type stays
 * TYPE_DEFAULT.
 */
package cn.talbevan.dmlocator.model.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.talbevan.utils.LogOut;

public class IMSI {

    public static final byte TYPE_DEFAULT = -1;
    public static final byte TYPE_IMSI = 1;
    public static final byte TYPE_MAC = 2;
    public static final byte TYPE_IMEI = 3;

    private static IMSI single;
    /**
     * TYPE_DEFAULT means code, once set, came from ClientInfo rather than a hardware identifier.
     */
    public byte type = TYPE_DEFAULT; //null, IMSI, MAC, IMEI
    public String code = null;
    public String imei = null;
    public String mac = null;
    public String imsi = null;

    private IMSI() {
    }

    public static IMSI getSingle(Context ctx) {
        if(single == null) {
            single = new IMSI();
            // The application context is used so the singleton does not hold on to an Activity.
            single.init(ctx.getApplicationContext());
        }
        return single;
    }

    private void init(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi = tm.getSubscriberId();
        }catch (Exception e) {
            LogOut.err(e);
        }
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac =  info.getMacAddress();
            if(mac != null) {
                mac = mac.replace(":", "");
            }
        }catch (Throwable e) {
            LogOut.err(e);
        }
        try {
            imei = tm.getDeviceId();
        }catch (Exception e) {
            LogOut.err(e);
        }
        // Accepted only with 4 to 15 characters whose first three parse to a number from 202 to
        // 476: "310..." qualifies, "500..." and "ab1..." do not.
        if(imsi != null && imsi.length() > 3 && imsi.length() <= 15) {
            try {
                String mccText = imsi.substring(0, 3);
                LogOut.out("MCC=" + mccText);
                int mcc = Integer.parseInt(mccText);
                if(mcc >= 202 && mcc <= 476) {
                    code = imsi;
                    type = TYPE_IMSI;
                }
            } catch(Exception e) {
                LogOut.err(e);
            }
        }
        // The MAC needs at least 12 characters after colons are removed, and the IMEI at least 14.
        // Each is tried only if nothing earlier was chosen.
        if(type == TYPE_DEFAULT && mac != null && mac.length() >= 12) {
            code = mac;
            type = TYPE_MAC;
        }
        if(type == TYPE_DEFAULT && imei != null && imei.length() >= 14) {
            code = imei;
            type = TYPE_IMEI;
        }

        if(code == null) {
            type = TYPE_DEFAULT;
            code = ClientInfo.getUniqueCode();
        }
    }

    public void updateCode(){
        // Refreshes code only in the fallback case, picking up any change to ClientInfo's unique
        // code since init.
        if(type == TYPE_DEFAULT){
            code =  ClientInfo.getUniqueCode();
        }
    }

}
