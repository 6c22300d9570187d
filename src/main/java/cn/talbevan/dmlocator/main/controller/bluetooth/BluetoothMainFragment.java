/*
 * Drives a screen that locates the tracker device currently held by DataCenter, using a map and a
 * Bluetooth proximity display. A screen mode (off, track or find) is derived from the device
 * record's btStatus and devMode, and enterNewMode applies it. It drops any GATT connection and
 * pending work, sets the checkboxes and views, posts server requests that bring the device record
 * into line, and starts or stops adapter discovery. Discovery hits for the bound address move the
 * locator view by RSSI and open a GATT connection; once connected, RSSI is polled over GATT every
 * 500 ms instead of rescanning. Timed work passes through mHandler as message codes handled in
 * handleMessage, and the devinfo_change and modeChange notifications refresh the battery, the map
 * marker and the mode; mMode, hasConnected and mBtGatt are shared with the GATT callback thread.
 */
package cn.talbevan.dmlocator.main.controller.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.notif.CMNotification;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;
import cn.talbevan.dmlocator.model.notif.NotificationObserver;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.HandlerUtils;
import cn.talbevan.utils.view.CircleTextImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothMainFragment extends BaseFragment implements BaseHandlerCallback, NotificationObserver {

    /**
     * Values of the device record's btStatus and devMode fields, as read in initDeviceMode and
     * written back after a successful server request; they are separate from the screen's MODE_*
     * values.
     */
    private static final int DEVICE_BT_ON = 1;
    private static final int DEVICE_BT_OFF = 2;
    private static final int DEVICE_MODE_NORMAL = 1;
    private static final int DEVICE_MODE_TRACK = 2;

    @BindView(R.id.mapView)
    protected MapView mapView;
    @BindView(R.id.rlLocator)
    protected RelativeLayout rlLocator;
    @BindView(R.id.rlPhone)
    protected RelativeLayout rlPhone;
    @BindView(R.id.ivBattery)
    protected ImageView ivBattery;
    @BindView(R.id.tvRssi)
    protected TextView tvRssi;
    @BindView(R.id.tvBattery)
    protected TextView tvBattery;
    @BindView(R.id.lavPhone)
    protected LottieAnimationView lavPhone;
    @BindView(R.id.ivDeviceAvatar)
    protected CircleTextImageView ivDeviceImage;
    @BindView(R.id.rlTextNearFar)
    protected RelativeLayout rlTextNearFar;
    @BindView(R.id.rlMap)
    protected RelativeLayout rlMap;
    @BindView(R.id.cbFindMode)
    protected CheckBox cbFindMode;
    @BindView(R.id.cbTrackMode)
    protected CheckBox cbTrackMode;
    @BindView(R.id.llTip)
    protected LinearLayout llTip;

    /**
     * Message codes for mHandler, dispatched in handleMessage; each must differ from the others
     * because pending messages are removed by code.
     */
    private static final int MSG_START_DISCOVER = 0x00012345;
    private static final int LOCATE_FINISH = 0x00012346;
    private static final int MSG_FAR_AWAY_ALERT = 0x00012347;
    private static final int MSG_GATT_READ_RSSI = 0x00012348;

    /**
     * Bounds of the RSSI-to-position mapping in updateDeviceIconPosition: readings at or above
     * RSSI_MAX pin the locator next to the phone, readings at or below RSSI_MIN pin it at the far
     * end, and the 65 dB span between them is scaled linearly.
     */
    private static final int RSSI_MAX = -35;
    private static final int RSSI_MIN = -100;

    /**
     * opType values posted by requestChangeDeviceState; on success each is mirrored into
     * DataCenter as the matching DEVICE_BT_* or DEVICE_MODE_* value.
     */
    private static final int OP_DEVICE_NORMAL = 1;
    private static final int OP_DEVICE_TRACK = 2;
    private static final int OP_BLUETOOTH_OFF = 3;
    private static final int OP_BLUETOOTH_ON = 4;

    /**
     * Parameters of the log-distance path-loss model used by rssiToDistance: A_Value is the signal
     * magnitude at the reference distance and n_Value is the path-loss exponent.
     */
    private static final double A_Value = 50;
    private static final double n_Value = 2.5;

    /**
     * Screen modes. OFF stops scanning, TRACK shows the near/far strip with the far-away alert,
     * and FIND shows the map while scanning continues.
     */
    private static final int MODE_OFF = 0;
    private static final int MODE_TRACK = 1;
    private static final int MODE_FIND = 2;

    /**
     * Starts at MODE_OFF, so if initDeviceMode also derives MODE_OFF, enterNewMode returns at
     * once: the views keep their layout defaults and no server request is sent.
     */
    private int mMode = MODE_OFF;

    /**
     * Created in onCreated before initDeviceMode, because enterNewMode and the discovery loop post
     * to it straight away.
     */
    private BaseHandler mHandler;
    /**
     * 地图定位相关
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set by the map through the LocationSource in initMapView once my-location is enabled; the
     * first successful fix is forwarded to it so the map draws the phone's position.
     */
    private LocationSource.OnLocationChangedListener mListener;
    protected AMap aMap;
    /**
     * One options object reused for every device marker; drawCenterMarker only swaps its icon and
     * anchor before each addMarker.
     */
    private MarkerOptions markerOption = null;
    /**
     * The single device marker on the map; each draw removes the previous one before adding the
     * new one.
     */
    private Marker deviceMarker;
    /**
     * Collects each circle centre added by drawCircle.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Last saved state from onSaveInstanceState; it is what onCreated passes to mapView.onCreate,
     * and it is null when no state has been saved.
     */
    private Bundle bundle;
    /**
     * Ensures the camera jumps to the phone's location only on the first successful fix; later
     * fixes leave the camera where the user put it.
     */
    private boolean isFirstLoc = true;
    UiSettings settings;

    /**
     * Wall-clock start of the current track session in milliseconds; 0 means no session is being
     * timed.
     */
    private long trackModeStartTime = 0;
    /**
     * Whether the bound device has been seen by discovery during the current track session; it
     * picks the "01" or "02" code in the behaviour record.
     */
    private boolean hasFindBluetooth = false;
    /**
     * True from the first STATE_CONNECTED callback until a later non-connected state or a mode
     * change. While it is set, discovery hits do not open another connection and rescans are
     * stopped.
     */
    private boolean hasConnected = false;

    /**
     * 蓝牙相关
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * GATT client from the last connectGatt call; it is closed before a new one replaces it and
     * again in onDestroy.
     */
    private BluetoothGatt mBtGatt;

    //初始化布局
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        return inflater.inflate(R.layout.fragment_bluetooth_main, container, false);
    }

    @Override
    protected void onCreated() {

        // Registered here and unregistered in onDestroy; both names are handled in
        // onReceivedNotification.
        NotificationCenter.register(this, "devinfo_change");
        NotificationCenter.register(this, "modeChange");

        mHandler = new BaseHandler(this);

        // Runs before mBtAdapter is assigned below, so a scan mode entered here skips the adapter
        // calls in startBtDiscover, and its first real discovery starts from the 5 s
        // MSG_START_DISCOVER retry.
        initDeviceMode();
        // Creates the map client and starts the one-shot location request; mapView.onCreate is
        // then forwarded as MapView requires.
        initMapView();
        mapView.onCreate(bundle);

        //初始化标题栏
        enableFragmentTitleBar = true;
        topFragmentNavBar.fragment_title.setText("实时定位");

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Listens only for ACTION_FOUND; there is no discovery-finished receiver, so rescans are
        // driven entirely by the MSG_START_DISCOVER timer.
        registerBtReceiver();

        aMap.clear();
        // Must exist before the first devinfo_change notification, since drawCenterMarker reuses
        // this object.
        markerOption = new MarkerOptions().draggable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the state so that mapView.onCreate receives it in onCreated; the MapView also
        // saves its own state into the same bundle.
        this.bundle = savedInstanceState;
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its host's lifecycle calls forwarded; this line and the ones in onPause
        // and onDestroy keep the map running only while the screen is visible.
        mapView.onResume();
        //小红点
        setRedDotStatus();
        //设置ActionBar的下拉图标样式
        if (viewlist.size() == 0) {
            topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
        } else {
            topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerBtReceiver in onCreated; unregistering first stops discovery results
        // from arriving at a torn-down screen.
        getContext().unregisterReceiver(mBtReceiver);

        // Scans, alerts and RSSI reads stop with the screen, and the location and GATT clients
        // are released.
        pauseBtDiscover();
        // A null token removes every pending message and posted Runnable, including the queued
        // far-away alerts, RSSI polls and RSSI view updates posted from the GATT callback.
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        if (mBtGatt != null) {
            mBtGatt.close();
        }

        mapView.onDestroy();

        NotificationCenter.unregister(this, "devinfo_change");
        NotificationCenter.unregister(this, "modeChange");

        // popwindow is inherited and may never have been shown, hence the null check.
        if (popwindow != null) {
            popwindow.dismiss();
        }
    }

    /**
     * Maps the device record onto a screen mode: btStatus ON with devMode TRACK gives FIND,
     * btStatus ON with any other devMode gives TRACK, and btStatus OFF gives OFF whatever the
     * devMode is. For example, btStatus 1 and devMode 1 give MODE_TRACK.
     */
    private void initDeviceMode() {
        DeviceListItem deviceListItem = DataCenter.getDeviceListItem();

        GlideHelper.displayDefault(ivDeviceImage, deviceListItem.devImg, R.drawable.ic_default_user_icon);
        int deviceMode = MODE_OFF;
        if (deviceListItem != null) {
            boolean bCanFindByBluetooth = false;
            if (deviceListItem.btStatus == DEVICE_BT_ON) {
                bCanFindByBluetooth = true;
            }
            boolean bisTrack = false;
            if (deviceListItem.devMode == DEVICE_MODE_TRACK) {
                bisTrack = true;
            }

            if (!bCanFindByBluetooth || !bisTrack) {
                deviceMode = bCanFindByBluetooth ? MODE_TRACK : MODE_OFF;
            } else {
                deviceMode = MODE_FIND;
            }
        }

        enterNewMode(deviceMode);
    }

    /**
     * Returns early when the mode is unchanged, so repeated calls do not restart scans or resend
     * requests. Otherwise it closes any connected GATT client, removes the three mode-driven
     * message codes so nothing from the old mode fires late, and finishes the track timing. It
     * then sets the views, asks the server to match the new mode, and starts or stops discovery.
     */
    private void enterNewMode(int newMode) {
        if (newMode == mMode) {
            return;
        }

        // Only a connected client is closed here; once the mode changes, the next connection comes
        // from a fresh discovery hit.
        if (hasConnected) {
            hasConnected = false;
            mBtGatt.disconnect();
            mBtGatt.close();
        }

        //清除所有消息
        mHandler.removeMessages(MSG_START_DISCOVER);
        mHandler.removeMessages(MSG_FAR_AWAY_ALERT);
        mHandler.removeMessages(MSG_GATT_READ_RSSI);

        // Leaving track mode writes one behaviour record of "0507", then "01" if the device was
        // found or "02" if not, then the whole seconds spent. For example, 125 s with the device
        // found gives "050701125". A session shorter than one second writes nothing, but the timer
        // is still reset.
        if (newMode != MODE_TRACK) {
            if (trackModeStartTime != 0) {
                long trackModeEndTime = System.currentTimeMillis();
                long timeLen = (trackModeEndTime - trackModeStartTime)/1000;

                String findDevice = hasFindBluetooth ? "01" : "02";
                if (timeLen > 0) {
                    UserBehavior.writeBehavorior("0507" + findDevice + timeLen);
                }
                trackModeStartTime = 0;
            }
        }

        // Each new track session starts its own timer and found flag; switching between FIND and
        // OFF does not touch them.
        if (newMode == MODE_TRACK) {
            trackModeStartTime = System.currentTimeMillis();
            hasFindBluetooth = false;
        }

        mMode = newMode;
        // View state per mode: OFF shows the near/far strip with no phone animation and no tip;
        // TRACK shows the strip, the animation and the tip until the device is first seen; FIND
        // hides the strip and shows the map and the animation. The two checkboxes always mirror
        // the mode.
        if (mMode == MODE_OFF) {
            cbTrackMode.setChecked(false);
            cbFindMode.setChecked(false);
            llTip.setVisibility(View.GONE);

            rlMap.setVisibility(View.GONE);
            rlTextNearFar.setVisibility(View.VISIBLE);
            lavPhone.setVisibility(View.INVISIBLE);
        } else if (mMode == MODE_TRACK) {
            cbTrackMode.setChecked(true);
            cbFindMode.setChecked(false);
            llTip.setVisibility(View.VISIBLE);

            rlMap.setVisibility(View.GONE);
            rlTextNearFar.setVisibility(View.VISIBLE);
            lavPhone.setVisibility(View.VISIBLE);
        } else if (mMode == MODE_FIND) {
            cbTrackMode.setChecked(false);
            cbFindMode.setChecked(true);
            llTip.setVisibility(View.GONE);

            rlMap.setVisibility(View.VISIBLE);
            rlTextNearFar.setVisibility(View.INVISIBLE);
            lavPhone.setVisibility(View.VISIBLE);
        }

        // The server request is sent before discovery changes; both are asynchronous and do not
        // wait for each other.
        requestChangeDeviceStatus(mMode);
        if(mMode == MODE_OFF) {
            pauseBtDiscover();
        } else {
            if(mMode == MODE_FIND || mMode == MODE_TRACK) {
                startBtDiscover();
            }
        }

    }

    /**
     * Target device state per mode: OFF wants Bluetooth off and devMode normal, TRACK wants
     * Bluetooth on and devMode normal, and FIND wants Bluetooth on and devMode track. Only the
     * fields that differ from the current record are requested, so a call sends zero, one or two
     * independent requests, which may complete in either order.
     */
    private void requestChangeDeviceStatus(int newMode) {
        DeviceListItem deviceListItem = DataCenter.getDeviceListItem();
        if (newMode == MODE_OFF) {
            if (deviceListItem.btStatus != DEVICE_BT_OFF) {
                requestChangeDeviceState(OP_BLUETOOTH_OFF);
            }
            if (deviceListItem.devMode != DEVICE_MODE_NORMAL) {
                requestChangeDeviceState(OP_DEVICE_NORMAL);
            }
        } else if (newMode == MODE_TRACK) {
            if (deviceListItem.btStatus != DEVICE_BT_ON) {
                requestChangeDeviceState(OP_BLUETOOTH_ON);
            }
            if (deviceListItem.devMode != DEVICE_MODE_NORMAL) {
                requestChangeDeviceState(OP_DEVICE_NORMAL);
            }
        } else if (newMode == MODE_FIND) {
            if (deviceListItem.btStatus != DEVICE_BT_ON) {
                requestChangeDeviceState(OP_BLUETOOTH_ON);
            }
            if (deviceListItem.devMode != DEVICE_MODE_TRACK) {
                requestChangeDeviceState(OP_DEVICE_TRACK);
            }
        }
    }

    /**
     * 设置地图相关数据
     */
    private void initMapView() {
        // Reuses the map if it was already fetched, so a second call does not replace the AMap
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        settings = aMap.getUiSettings();
        //设置定位监听
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                mListener = null;
            }
        });
        //隐藏回到当前位置按钮
        settings.setMyLocationButtonEnabled(false);
        //隐藏放大缩小按钮
        settings.setZoomControlsEnabled(false);
        settings.setZoomPosition(1);
        //禁用倾斜和旋转手势
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);

        // Enabling my-location is what makes the map call activate on the LocationSource above.
        aMap.setMyLocationEnabled(true);

        //定位圆样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.posmarker));
        myLocationStyle.radiusFillColor(android.R.color.transparent);
        myLocationStyle.strokeColor(android.R.color.transparent);
        aMap.setMyLocationStyle(myLocationStyle);

        // Results are handed to mHandler as LOCATE_FINISH so that map and view updates run in
        // handleMessage; a null result is dropped.
        mLocationClient = new AMapLocationClient(getContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    //回调原则上是一个主线程
                    //只有在Handler所在线程为主线程才能更新UI
                    HandlerUtils.sendMessage(mHandler, LOCATE_FINISH, amapLocation);
                }
            }
        });

        // Configured for a single high-accuracy fix with address lookup; with once-location set,
        // the client delivers one result and handleMessage only acts on the first success.
        mLocationOption = new AMapLocationClientOption();
        //使用高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位结果是否为最新
        mLocationOption.setOnceLocationLatest(true);
        //是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否开启Wifi扫描
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟定位
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);

        mLocationClient.setLocationOption(mLocationOption);
        //开始定位
        mLocationClient.startLocation();
    }

    /**
     * Registered with the fragment's Context, and the same Context unregisters it in onDestroy.
     */
    private void registerBtReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothDevice.ACTION_FOUND);
        getContext().registerReceiver(mBtReceiver, iFilter);
    }

    //搜索蓝牙信标以确定方位
    private void startDiscoverMode() {
        //状态改变
        mMode = MODE_TRACK;
        // Only mMode is set here; unlike enterNewMode, the views, the server state, the track
        // timer and the pending messages stay as they were.
        startBtDiscover();
    }

    /**
     * Builds a self-repeating scan: any pending rescan is removed, discovery is restarted, and
     * another rescan is queued 5 s later, so scans repeat until pauseBtDiscover, enterNewMode or a
     * GATT connection removes MSG_START_DISCOVER.
     */
    private void startBtDiscover() {
        mHandler.removeMessages(MSG_START_DISCOVER);
        if (mBtAdapter != null) {
            if (!mBtAdapter.isEnabled()) {
                // enable() only starts switching the adapter on; startDiscovery can fail until it
                // is on, and the 5 s retry below covers that gap.
                mBtAdapter.enable();
            }

            if (mBtAdapter.isDiscovering()) {
                // Cancelling first ensures each call starts a new discovery round rather than
                // relying on a round already in progress.
                mBtAdapter.cancelDiscovery();
            }

            mBtAdapter.startDiscovery();
            Log.i("LocatorLog", "startDiscoveryBluetooth");
        }

        //五秒后重新搜索一次
        mHandler.sendEmptyMessageDelayed(MSG_START_DISCOVER, 5000);
    }

    /**
     * Stops only the discovery loop; GATT polling and queued far-away alerts are handled by
     * enterNewMode and onDestroy.
     */
    private void pauseBtDiscover() {
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }

        mHandler.removeMessages(MSG_START_DISCOVER);
    }

    //广播接收器
    private BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        // When discovery finds a device
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the BluetoothDevice object from the Intent
            String action = intent.getAction();
            // 这里关注两个地方: 一个是发现设备后获取的蓝牙设备对象，一个是发现设备后获取的信号强度
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Late results are ignored once the screen is OFF, because cancelling discovery
                // does not drop broadcasts already queued.
                if(mMode == MODE_OFF) {
                    return;
                }

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device == null)
                    return;

                // The bound device's Bluetooth address comes from the DataCenter record; every
                // other discovered device is logged and then dropped by the address check below.
                DeviceListItem deviceListItem = DataCenter.getDeviceListItem();
                String deviceAddr = device.getAddress();
                String deviceName = device.getName();
                String bindDevId = SPF.getDevId();
                Log.i("LocatorLog", "bindDevId = " + bindDevId + " bindAddr = " + deviceListItem.bluetooth);
                Log.i("LocatorLog", "deviceName = " + deviceName + " deviceAddr = " + deviceAddr);

                // The address comparison ignores case, so upper- and lower-case forms of the same
                // address both match.
                if(deviceAddr == null || !deviceAddr.equalsIgnoreCase(deviceListItem.bluetooth)) {
                    return;
                }

                // The tip shown in track mode is hidden once the bound device has been seen.
                llTip.setVisibility(View.GONE);
                hasFindBluetooth = true;
                //主要是打印信号强度
                Bundle bundle = intent.getExtras();
                // The signal strength arrives as a short extra on the found broadcast; it feeds
                // both the locator position and the far-away timer.
                short rssi = bundle.getShort(BluetoothDevice.EXTRA_RSSI);
                Log.i("LocatorLog", "rssi = " + rssi);
                tvRssi.setText("rssi = " + rssi);
                updateDeviceIconPosition(rssi);

                if(mMode != MODE_OFF) {
                    // Queues a rescan 20 ms later; startBtDiscover removes the 5 s retry first, so
                    // a visible device is rescanned almost continuously instead of every 5 s.
                    mHandler.sendEmptyMessageDelayed(MSG_START_DISCOVER, 20);
                }

                //尝试与device进行连接
                if (!hasConnected) {
                    // Only one connection is attempted at a time; while hasConnected is false,
                    // each new hit tries again, which retries failed connections.
                    connectBlueToothGatt(device);
                }
            }
        }
    };

    /**
     * Places the locator view on a vertical track ending just above the phone view, with stronger
     * signals nearer the phone. For example, with the phone at y 600 and a locator 100 high, topY
     * is 500 and deltaY is 490. An RSSI of -60 gives 10 + 480 * 40 / 65 = 305, and -35 or stronger
     * gives 490. In track mode each reading also re-arms the far-away alert.
     */
    private void updateDeviceIconPosition(int rssi) {
        int topY = (int)rlPhone.getY() - rlLocator.getHeight();
        int bottomY = 10;
        int deltaY = topY - bottomY;
        int y = topY;
        if (rssi >= RSSI_MAX) {
            y = deltaY;
        } else if (rssi <= RSSI_MIN) {
            y = bottomY;
        } else {
            deltaY -= 10;
            // The span is reduced by 10 before scaling, and integer division truncates. At -36 the
            // position is 10 + 480 * 64 / 65 = 482, just under the 490 used from -35 up.
            y = bottomY + (deltaY * (rssi + 100)) / 65;
        }

        rlLocator.setY(y);

        // Every reading queues an alert for 10 s later, and only readings above -90 first remove
        // the alerts already queued. A device stuck at -95 therefore alerts 10 s after its first
        // weak reading, and a device last seen at -80 alerts 10 s after that reading if nothing
        // follows. Find mode never queues alerts.
        if (mMode == MODE_TRACK) {
            if (rssi > -90) {
                mHandler.removeMessages(MSG_FAR_AWAY_ALERT);
            }
            mHandler.sendEmptyMessageDelayed(MSG_FAR_AWAY_ALERT, 10000);
        }
    }

    //模式复选框点击
    @OnClick({R.id.cbTrackMode})
    protected void clickTrackModeCheckBox() {
        // The CheckBox toggles itself before this handler runs, so isChecked is the new state.
        // Unchecking track falls back to find only if find is still checked; otherwise the mode
        // becomes OFF.
        boolean bCheck = cbTrackMode.isChecked();
        int newMode = MODE_OFF;
        if (bCheck) {
            newMode = MODE_TRACK;
            cbFindMode.setChecked(false);
        } else {
            if (cbFindMode.isChecked()) {
                newMode = MODE_FIND;
            }
        }

        enterNewMode(newMode);
    }

    @OnClick({R.id.cbFindMode})
    protected void clickFindModeCheckBox() {
        // Mirrors clickTrackModeCheckBox with the roles swapped; enterNewMode then resets both
        // checkboxes to match the chosen mode.
        boolean bCheck = cbFindMode.isChecked();
        int newMode = MODE_OFF;
        if (bCheck) {
            newMode = MODE_FIND;
            cbTrackMode.setChecked(false);
        } else {
            if (cbTrackMode.isChecked()) {
                newMode = MODE_TRACK;
            }
        }

        enterNewMode(newMode);
    }

    // GPS/蓝牙打开关闭
    private void requestChangeDeviceState(final int opType) {
        // The device is identified by the stored devId, not by the record in DataCenter.
        HttpUnit map = new HttpUnit();
        map.put("devId", SPF.getDevId());
        map.put("opType", opType);

        ContentHttpHelper.requestPost(URLCenter.changeMode(), map, new JsonObjectResponseHandler(true) {
            @Override
            public void onSuccess(JSONObject response) {
                // A resultCode of 0 counts as success; a missing resultCode also reads as 0
                // through optInt. Any other value shows a toast and leaves DataCenter unchanged.
                if (response != null && response.optInt("resultCode") == 0) {
                    Log.i("LocatorLog", "requestChangeDeviceState opType = " + opType);
                    // Each opType maps to the single DataCenter field it changed, so the two
                    // requests of one mode switch update different fields.
                    switch (opType) {
                        case OP_DEVICE_NORMAL:
                            DataCenter.changeDevModel(DEVICE_MODE_NORMAL);
                            break;
                        case OP_DEVICE_TRACK:
                            DataCenter.changeDevModel(DEVICE_MODE_TRACK);
                            break;
                        case OP_BLUETOOTH_ON:
                            DataCenter.changeBTStatus(DEVICE_BT_ON);
                            break;
                        case OP_BLUETOOTH_OFF:
                            DataCenter.changeBTStatus(DEVICE_BT_OFF);
                            break;
                    }
                } else {
                    ToastHelper.show("请求更新设备状态失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                ToastHelper.show("数据更新设备状态失败");
            }

            @Override
            public void onSuccess(String content) {

            }
        });
    }

    // Far Away Alert
    private void requestFarAwayAlert() {
        // Reports the far-away event for the stored devId; the outcome is only logged and nothing
        // is retried.
        HttpUnit map = new HttpUnit();
        map.put("devId", SPF.getDevId());

        ContentHttpHelper.requestPost(URLCenter.farAwayAlertUrl(), map, new JsonObjectResponseHandler(true) {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null && response.optInt("resultCode") == 0) {
                    Log.i("LocatorLog", "远离告警上报成功");
                } else {
                    Log.i("LocatorLog", "远离告警上报错误");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.i("LocatorLog", "远离告警上报失败");
            }

            @Override
            public void onSuccess(String content) {

            }
        });
    }

    // 远离告警通知
    private void showFarAwayAlertNotification() {
        Log.i("LocatorLog", "showFarAwayAlertNotification");
        Intent intent = new Intent();
        //点击通知时发送的广播意图（需要自己定义Action）
        intent.setAction("notification_cancelled");
        // Request code 0 with FLAG_ONE_SHOT means the pending broadcast can be sent once.
        PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String title = "远离告警";
        String content = "您的定位器设备(" + DataCenter.getDeviceListItem().devName + ")已经远离！";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.user_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pi)
                .setAutoCancel(true);

        Notification notification = builder.build();
        // The vibration pattern alternates wait and vibrate durations in milliseconds: no wait,
        // 1000 ms of vibration, then zero-length steps.
        notification.vibrate = new long[]{0, 1000, 0, 0};
        // A fixed notification id means each new far-away alert replaces the previous one instead
        // of stacking.
        manager.notify(0x00001234, notification);
    }

    private int rssiToDistance(short rssi) {
        // distance = 10 ^ ((|rssi| - A_Value) / (10 * n_Value)), in the unit of the model's
        // reference distance. For example, -75 gives 10 ^ (25 / 25) = 10 and -100 gives 10 ^ 2 =
        // 100.
        double distance = Math.pow(10, ((Math.abs(rssi) - A_Value) / (10 * n_Value)));
        // The cast truncates toward zero, so readings weaker than -50 but close to it, and any
        // reading stronger than -50, give 0 or 1; -45 gives 0.63, which becomes 0.
        return (int) distance;
    }

    private void drawDeviceLocationInMap(double latitude, double longitude) {
        Log.i("LocatorLog", "drawDeviceLocationInMap lat = " + latitude + " lng = " + longitude);

        // Only the device marker is drawn; no circle is added around it.
        drawCenterMarker(latitude, longitude);
    }

    private void drawCircle(float r, double latitude, double longitude) {
        // Clearing removes every overlay, including the device marker, before the single circle is
        // added; the stroke and fill use the same colour with different alpha.
        aMap.clear();
        LatLng center = new LatLng(latitude, longitude);
        aMap.addCircle(new CircleOptions()
        .center(center)
        .radius(r)
        .strokeColor(0x99f8d870)
        .fillColor(0x33f8d870)
        .strokeWidth(5));

        boundsBuilder.include(center);
    }

    private void drawCenterMarker(double latitude, double longitude) {
        // The marker view is built off-screen and never attached; getViewBitmap measures and
        // renders it into the bitmap used as the marker icon.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.marker_icon, null);
        final CircleTextImageView markerIcon = convertView.findViewById(R.id.markericon);

        DeviceListItem deviceListItem = DataCenter.getDeviceListItem();
        // A missing image, the literal text "null" or an empty string all use the default icon and
        // place the marker at once.
        if (deviceListItem.devImg == null || "null".equals(deviceListItem.devImg) || "".equals(deviceListItem.devImg)) {
            markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_user_icon));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(convertView));
            markerOption.icon(descriptor);
            markerOption.anchor(0.5f, 0.5f);

            if (deviceMarker != null && !deviceMarker.isRemoved()) {
                deviceMarker.remove();
            }

            deviceMarker = aMap.addMarker(markerOption);
            LatLng latLng = new LatLng(latitude, longitude );
            deviceMarker.setPosition(latLng);
        } else {
            // With a real image URL the marker is only placed when Glide delivers the drawable, so
            // the map shows the previous marker until then.
            Glide.with(getContext()).load(deviceListItem.devImg).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (resource != null) {
                        markerIcon.setImageDrawable(resource);
                    } else {
                        markerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_user_icon));
                    }

                    // The drawable is copied into a bitmap again here because the icon is a
                    // snapshot of the view, not a live view.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getViewBitmap(convertView));
                    markerOption.icon(descriptor);
                    markerOption.anchor(0.5f, 0.5f);
                    if (deviceMarker != null && !deviceMarker.isRemoved()) {
                        deviceMarker.remove();
                    }

                    deviceMarker = aMap.addMarker(markerOption);
                    LatLng latLng = new LatLng(latitude, longitude);
                    deviceMarker.setPosition(latLng);
                }
            });
        }
    }

    /**
     * view转BitMap
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);

        // UNSPECIFIED measure specs let the detached view take its natural size, and laying it out
        // at the origin gives it bounds the drawing cache can render.
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        return Bitmap.createBitmap(cacheBitmap);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message dispatch: MSG_START_DISCOVER runs the next scan round, LOCATE_FINISH handles the
        // phone's location fix, MSG_FAR_AWAY_ALERT fires the alert once, and MSG_GATT_READ_RSSI is
        // the next RSSI poll tick.
        if (msg.what == MSG_START_DISCOVER) {
            startBtDiscover();
        } else if (msg.what == LOCATE_FINISH) {
            AMapLocation amapLocation = (AMapLocation) msg.obj;
            // An error code of 0 marks a successful fix; any other code is logged and the camera
            // is not moved.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码

                // Only the first success zooms to level 17.1, centres the map on the phone and
                // passes the fix to the map's location listener.
                if (isFirstLoc) {
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                    //点击定位按钮 能够将地图的中心移动到定位点
                    mListener.onLocationChanged(amapLocation);
                    //获取定位信息
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(amapLocation.getCountry() + "" + amapLocation.getProvince() + "" + amapLocation.getCity() + "" + amapLocation.getProvince() + "" + amapLocation.getDistrict() + "" + amapLocation.getStreet() + "" + amapLocation.getStreetNum());
                    isFirstLoc = false;
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        } else if (msg.what == MSG_FAR_AWAY_ALERT) {
            // Removing the remaining queued alerts makes one run of weak readings produce a single
            // notification and a single report; the next reading arms a new alert.
            mHandler.removeMessages(MSG_FAR_AWAY_ALERT);
            showFarAwayAlertNotification();
            requestFarAwayAlert();
        } else if (msg.what == MSG_GATT_READ_RSSI) {
            readBluetoothGattRssi();
        }
    }

    /**
     * Re-derives the mode from the newly selected device record; if the mode is unchanged,
     * enterNewMode returns early and the running scan and GATT connection stay in place.
     */
    public void onSelectDeviceChange() {
        initDeviceMode();
    }

    private void updateDeviceBatteryState(String strLevel) {
        Log.i("LocatorLog", "updateDeviceBatteryState " + strLevel);
        // The string is parsed as a decimal integer: below 20 gives d5, 20 to 39 d4, 40 to 59 d3,
        // 60 to 79 d2, and 80 or more d1; for example, "45" selects d3. A non-numeric string
        // throws NumberFormatException, which onReceivedNotification does not catch.
        if (Integer.valueOf(strLevel) < 20) {
            ivBattery.setImageResource(R.drawable.d5);
        } else if (Integer.valueOf(strLevel) < 40 && Integer.valueOf(strLevel) >= 20) {
            ivBattery.setImageResource(R.drawable.d4);
        } else if (Integer.valueOf(strLevel) >= 40 && Integer.valueOf(strLevel) < 60) {
            ivBattery.setImageResource(R.drawable.d3);
        } else if (Integer.valueOf(strLevel) >= 60 && Integer.valueOf(strLevel) < 80){
            ivBattery.setImageResource(R.drawable.d2);
        } else {
            ivBattery.setImageResource(R.drawable.d1);
        }

        tvBattery.setText(strLevel + "%");
    }

    private void connectBlueToothGatt(BluetoothDevice device) {
        // Most callbacks only log. onConnectionStateChange switches between scanning and RSSI
        // polling, and onReadRemoteRssi feeds the locator position.
        BluetoothGattCallback btGattCallback = new BluetoothGattCallback() {
            @Override
            public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyUpdate(gatt, txPhy, rxPhy, status);
                Log.i("BtGatt", "onPhyUpdate");
            }

            @Override
            public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
                super.onPhyRead(gatt, txPhy, rxPhy, status);
                Log.i("BtGatt", "onPhyRead");
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.i("BtGatt", "onConnectionStateChange , status = " + status + " newState = " + newState);

                // The first STATE_CONNECTED stops the rescan loop and starts polling;
                // non-connected states before that are ignored, so a failed attempt is retried by
                // the next discovery hit.
                if (!hasConnected) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        hasConnected = true;
                        mHandler.removeMessages(MSG_START_DISCOVER);
                        readBluetoothGattRssi();
                    }
                } else {
                    // Losing an established link stops polling and queues an immediate scan,
                    // putting the screen back into discovery.
                    if (newState != BluetoothProfile.STATE_CONNECTED) {
                        hasConnected = false;
                        mHandler.removeMessages(MSG_GATT_READ_RSSI);
                        mHandler.sendEmptyMessage(MSG_START_DISCOVER);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.i("BtGatt", "onServicesDiscovered");
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.i("BtGatt", "onCharacteristicRead");

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.i("BtGatt", "onCharacteristicWrite");
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                Log.i("BtGatt", "onCharacteristicChanged");
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.i("BtGatt", "onDescriptorRead");
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.i("BtGatt", "onDescriptorWrite");
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.i("BtGatt", "onReliableWriteCompleted");
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                Log.i("BtGatt", "onReadRemoteRssi rssi = " + rssi);

                //for rssi test; the views move on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each polled reading moves the locator and, in track mode, re-arms the
                        // far-away alert just as a discovery hit does.
                        updateDeviceIconPosition(rssi);
                    }
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Log.i("BtGatt", "onMtuChanged");
            }
        };

        // With autoConnect false, this makes a direct connection attempt. Results arrive through
        // btGattCallback, not on the main thread. An earlier attempt's client is closed first.
        if (mBtGatt != null) {
            mBtGatt.close();
        }
        mBtGatt = device.connectGatt(getContext(), false, btGattCallback);
        Log.i("BtGatt", "connect");
    }

    private void readBluetoothGattRssi() {
        Log.i("BtGatt", "readBluetoothGattRssi");
        // Removing the pending tick first keeps a single poll chain running even when this is
        // called from both the connection callback and the handler.
        mHandler.removeMessages(MSG_GATT_READ_RSSI);
        if (mBtGatt != null) {
            mBtGatt.readRemoteRssi();
        }

        // The next tick is queued whether or not a client exists, so polling runs every 500 ms
        // until MSG_GATT_READ_RSSI is removed on disconnect, on a mode change or in onDestroy.
        mHandler.sendEmptyMessageDelayed(MSG_GATT_READ_RSSI, 500);
    }

    @Override
    public void onReceivedNotification(CMNotification notification) {
        // devinfo_change refreshes the battery icon and the device marker from the DeviceInfo held
        // in DataCenter.
        if(notification.name.equals("devinfo_change")) {
            Log.i("LocatorLog", "DEVICE_INFO_CHANGE");
            DeviceInfo deviceInfo = DataCenter.getDeviceInfo();
            //update battery
            updateDeviceBatteryState(deviceInfo.batteryVoltage);

            //update device location
            String bestGpsMsg = deviceInfo.bestGps;
            try {
                // bestGps must be a JSON object with numeric lat and lng fields; a missing field
                // or malformed text throws JSONException, which is logged, and the marker is not
                // redrawn.
                JSONObject json = new JSONObject(bestGpsMsg);
                double latitude = json.getDouble("lat");
                double longitude = json.getDouble("lng");
                drawDeviceLocationInMap(latitude, longitude);
            } catch (JSONException e) {
                Log.i("LocatorLog", "DEVICE_INFO_CHANGE JSONException");
                e.printStackTrace();
            }
        } else if (notification.name.equals("modeChange")) {
            // A devMode this screen's mode already wants is the answer to its own request. The
            // Bluetooth answer of the same switch may still be out, so it is not re-derived then.
            if (DataCenter.getDeviceListItem().devMode != (mMode == MODE_FIND ? DEVICE_MODE_TRACK : DEVICE_MODE_NORMAL)) {
                initDeviceMode();
            }
        }
    }
}
