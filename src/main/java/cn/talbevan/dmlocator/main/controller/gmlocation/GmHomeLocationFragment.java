/*
 * Shows a tracked device and the phone on an AMap map, refreshed by a 30-second loop that runs
 * through mHandler. A TIMER_START message starts a one-shot phone location client and schedules
 * the next tick. The fix arrives in onLocationChanged, is reposted as LOCATE_FINISH, and then
 * requestData fetches the device info over HTTP. The device's best GPS point moves the camera in
 * device view and starts a reverse geocode, whose result fills the address line and places a
 * device marker drawn from an inflated layout. Fence circles, a normal/tracking mode toggle and
 * zoom buttons act on the same map, and most refreshes begin with aMap.clear(), so overlays are
 * redrawn every cycle.
 */
package cn.talbevan.dmlocator.main.controller.gmlocation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.main.dialog.ErrorDialog;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceList;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MapInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.notif.CMNotification;
import cn.talbevan.dmlocator.model.notif.NotificationCenter;
import cn.talbevan.dmlocator.model.notif.NotificationObserver;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.HandlerUtils;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.view.CircleTextImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location source, location listener, click listener, POI and geocode search
 * listener, handler callback and notification observer, so every asynchronous result ends up in
 * methods of this one instance and shares its fields.
 */
public class GmHomeLocationFragment extends BaseFragment implements LocationSource, AMapLocationListener, View.OnClickListener, AMap.OnMarkerClickListener,
        PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, BaseHandlerCallback, NotificationObserver {
    protected MapView mapView;
    public AMap aMap;
    /**
     * Replaced on every TIMER_START tick by initLoc; initLocByJW, the next initLoc and onDestroy
     * each release it.
     */
    private AMapLocationClient mLocationClient;
    public Marker centerMarker;
    public TIPListner tipListner;
    /**
     * Device-reported time copied from the last device info; onRegeocodeSearched shows it beside
     * the address in device view.
     */
    public String currentTime;
    public ImageView mapfail;
    public ErrorDialog powerDialog;
    @BindView(R.id.activity_home)
    protected RelativeLayout rlRoot;
    public NotifyDeviceList listener;
    public ErrorDialog netErrorDialog;
    public MarkerOptions markerOption = null;
    /**
     * Set true only by requestFence when at least one returned fence has status 1, and cleared by
     * the fence button; while it is true, each requestData draws the fences again after clearing
     * the map.
     */
    public boolean isFence = false;
    /**
     * Chooses whose position drives the camera and the address line: true for the device (search
     * button), false for the phone (locate button); initLocByJW, handleMessage and
     * onRegeocodeSearched all branch on it.
     */
    public boolean isDevice = true;
    /**
     * True when the last device info reported a mode other than 1, or after a successful switch to
     * tracking; it decides which opType the mode button sends and which icon it shows.
     */
    public boolean isTacker = false;
    /**
     * Markers placed on the map, tagged by type; type 2 is the device marker, and
     * onRegeocodeSearched removes earlier type 2 entries before adding the new one.
     */
    public List<MapInfo> marklist = new ArrayList<>();
    public LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    GeocodeSearch geocodeSearch;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private ImageView signalImg, batteryImg;
    private TextView bypercent;
    private TextView address;
    public BaseHandler mHandler = null;
    //就第一次定位
    private boolean isFirstLoc = true;
    private MyLocationStyle myLocationStyle;
    private PoiSearch.Query query;
    private PoiItem mPoi;
    private TextView updateTime;
    private ImageView local_model;
    public LottieAnimationView mapLoading;
    private ImageView search, locate, add, sub, fence;
    /**
     * Message codes for mHandler; handleMessage acts on LOCATE_FINISH, LOCATE_DEVICE, TIMER_START
     * and TIMER_REMOVE.
     */
    public final static int LOCATE_START = 0;
    public final static int LOCATE_FINISH = 1;
    public final static int LOCATE_DEVICE = 2;
    public final static int TIMER_START = 3;
    public final static int TIMER_REMOVE = 4;
    PoiSearch poiSearch;
    PoiResult poiResult; // poi返回的结果
    UiSettings settings;
    CameraUpdate mUpdate;
    CameraPosition cameraPosition;
    float mapZoom;
    LatLng mapTarget;
    Intent intent;
    /**
     * Latest best GPS point of the device, set by initLocByJW and read by the reverse lookup and
     * the device marker; it is null until the first device info has been parsed.
     */
    LatLng deviceLatlng;
    private Bundle bundle;

    /**
     * Creates the handler before inflating so later callbacks have a target; the host context must
     * implement both NotifyDeviceList and TIPListner, otherwise the casts below throw
     * ClassCastException.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enableFragmentTitleBar = true;
        this.bundle = savedInstanceState;
        mHandler = new BaseHandler(this);
        View view = inflater.inflate(R.layout.gm_fragment_location, container, false);
        this.listener = (NotifyDeviceList) getContext();
        this.tipListner = (TIPListner) getContext();
        // Matched by NotificationCenter.unregister in onDestroy; onReceivedNotification updates
        // the mode icon for this name.
        NotificationCenter.register(this, "modeChange");
        initView(view);

        return view;
    }

    /**
     * Looks up every view, routes the five map buttons and the mode icon to onClick, then
     * configures the map and creates the reverse-geocode search and the shared fence marker
     * options.
     */
    public void initView(View view) {
        mapLoading = view.findViewById(R.id.mapLoading);
        mapfail = view.findViewById(R.id.mapfail);
        search = view.findViewById(R.id.search);
        locate = view.findViewById(R.id.locate);
        add = view.findViewById(R.id.add);
        sub = view.findViewById(R.id.sub);
        this.fence = view.findViewById(R.id.fence);
        search.setOnClickListener(this);
        locate.setOnClickListener(this);
        add.setOnClickListener(this);
        sub.setOnClickListener(this);
        this.fence.setOnClickListener(this);
        mapView = view.findViewById(R.id.map);
        signalImg = view.findViewById(R.id.signal);
        batteryImg = view.findViewById(R.id.battery);
        bypercent = view.findViewById(R.id.bypercent);
        address = view.findViewById(R.id.address);
        updateTime = view.findViewById(R.id.update_time);
        local_model = view.findViewById(R.id.local_model);
        local_model.setOnClickListener(this);


        // The AMap instance is taken from the MapView only once and kept for every later call.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        settings = aMap.getUiSettings();
        // Registering this fragment as LocationSource makes AMap call activate and deactivate; the
        // built-in zoom and my-location buttons are turned off because the locate, add and sub
        // buttons take their place.
        aMap.setLocationSource(this);// 设置定位监听
        settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        settings.setZoomControlsEnabled(false);
        settings.setZoomPosition(1);
        // With tilt and rotate gestures disabled the user can only pan and zoom.
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);


        // Turns on the my-location layer that uses the LocationSource registered above.
        aMap.setMyLocationEnabled(true);

        // One GeocodeSearch is reused for every reverse lookup; results come back to
        // onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Draggable options shared by every fence centre marker; addCenterMarker only changes
        // their icon and anchor.
        markerOption = new MarkerOptions().draggable(true);
    }

    /**
     * Called from the device info callback with the best GPS point. Once the device position is
     * known the phone client is stopped and released, the camera jumps to the point at zoom 17.1
     * only in device view, and LOCATE_DEVICE is posted so the reverse lookup starts from
     * handleMessage.
     */
    private void initLocByJW(double lat, double lng) {
        // 停止定位
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        //移动到当前的

        deviceLatlng = new LatLng(lat, lng);
        if (isDevice == true) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(deviceLatlng, 17.1f));
        }

        //得到设备当前的地址
        HandlerUtils.sendMessage(mHandler, LOCATE_DEVICE);
    }

    /**
     * Asks for the address within 500 metres of the point in AMap coordinates; the answer arrives
     * asynchronously in onRegeocodeSearched.
     */
    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }


    /**
     * Starts one fresh phone fix for the current timer tick: it restyles the my-location icon,
     * releases any earlier client and builds a new client that reports to onLocationChanged.
     */
    private void initLoc() {
        isFirstLoc = true;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.posmarker));
        myLocationStyle.radiusFillColor(android.R.color.transparent);// 设置圆形的填充颜色
        myLocationStyle.strokeColor(android.R.color.transparent);
        aMap.setMyLocationStyle(myLocationStyle);
        // 初始化定位; the previous tick's client is released first
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // The options ask for a single high-accuracy fix with address, an active Wi-Fi scan and no
        // mock locations; because each client fixes once, repeated updates come from the
        // TIMER_START loop recreating the client every 30 s.
        mLocationClient = new AMapLocationClient(getContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位时返回最新的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 1000 is success; only a successful search with no result shows a toast, and other
        // codes are ignored.
        if (rCode == 1000) {
            if (result == null || result.getQuery() == null) {
                ToastHelper.show("无结果");
            }
        }
    }

    /**
     * Joins each suggested city's name, area code and ad code into one line under a heading and
     * shows the whole text in a single toast; an empty list shows just the heading.
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastHelper.show(infomation);
    }

    @Override
    public void onPoiItemSearched(PoiItem poi, int rCode) {
        // On code 1000 a non-null item is kept in mPoi; any other code is shown as a network
        // error, with the code as its text.
        if (rCode == 1000) {
            if (poi != null) {
                mPoi = poi;

            }
        } else {
            ToastHelper.showNetworkError(String.valueOf(rCode));
        }
    }

    /**
     * Measures the view at its natural size with no constraints, lays it out at the origin and
     * returns the view's drawing cache bitmap.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Starts or restarts the refresh loop; handleMessage drops any pending TIMER_START before it
     * runs, so repeated calls do not stack timers.
     */
    public void startTimer() {
        mHandler.sendEmptyMessage(TIMER_START);
    }

    /**
     * Cancels the pending next tick; a location or HTTP request already in flight still completes.
     */
    public void stopTimer() {
        mHandler.sendEmptyMessage(TIMER_REMOVE);
    }

    /**
     * Refreshes everything for one device: it checks the network, shows loading, clears all map
     * overlays, refetches fences if they are on, then asks the server for device info and updates
     * the panel from the reply.
     */
    public void requestData(final String devId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // The error dialog is built once and reused; its retry action calls requestData again
            // with the same devId, and it is shown only when not already visible, so repeated
            // failures do not stack dialogs.
            if (null == netErrorDialog) {
                netErrorDialog = DialogHelper.buildError(getContext(), "当前网络连接失败，请检查网络设置后重试", new ErrorDialog.ErrorAction() {
                    @Override
                    public void onRetry() {
                        requestData(devId);
                    }
                });
            }
            if (!netErrorDialog.isShowing()) {
                netErrorDialog.show();
            }

            // Without network nothing is cleared and no request is sent.
            return;
        }
        showLoading();
        //每次获取数据清空
        aMap.clear();
        // The map has just been cleared, so while the fence view is on the fences must be fetched
        // and drawn again.
        if (isFence) {
            requestFence(SPF.getDevId());
        }
        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("devId", devId);
        // The device list item is assumed to be present; its state decides whether opType 1 is
        // sent.
        final DeviceListItem deviceListItem = DataCenter.getDeviceListItem();

        //蓝牙状态为1或设备处于追踪模式(devMode=2)时带上opType
        if(deviceListItem.btStatus==1||deviceListItem.devMode==2){
            httpUnit.put("opType", 1);
        }

        // 获取设备状态和信号
        ContentHttpHelper.requestGet(URLCenter.getDeviceInfo(), httpUnit, new GMJBeanHttpResponseHandler<DeviceInfo>(DeviceInfo.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, DeviceInfo object, String errMsg) {
                // Loading is hidden before any check, so every reply ends with either the bare map
                // or the failure image.
                hideLoading();

                // Re-adds the phone marker from the last fix, because the map was cleared when the
                // request started; before the first fix amapLocation is null and nothing is drawn.
                if(amapLocation != null) {
                    aMap.addMarker(getMarkerOptions(amapLocation));
                }
                // A missing body or a nonzero resultCode shows the failure image and leaves the
                // previous panel values in place.
                if (object == null) {
                    showErrow();
                    return;
                }
                if (object.resultCode != 0) {
                    showErrow();
                    return;
                }
                // An offline device empties the address and shows the failure image, but its reply
                // is still stored and parsed below.
                if(object.isOline == 0){
                    address.setText("");
                    showErrow();
                }
                // Stores the reply and broadcasts devinfo_change so other observers can read it
                // from DataCenter.
                DataCenter.setDeviceInfo(object);
                NotificationCenter.notifyObserver("devinfo_change");

               // Mode 1 is normal; any other value counts as tracking, both for the icon and for
               // the next mode switch.
               if(DataCenter.getDeviceListItem().devMode == 1) {
                   isTacker = false;
                   local_model.setImageResource(R.drawable.normal_mode);
               }else {
                   isTacker = true;
                   local_model.setImageResource(R.drawable.track_mode);
               }
                // Battery level is a percentage string. For example "35" falls in 20 to 39 and
                // shows d4, "8" shows d5 and also raises the low-battery tip, and 80 or more shows
                // d1.
                String batteryVoltage = object.batteryVoltage;
                currentTime = object.currentTime;
                String signalPower = object.signalPower;
                String gps1 = object.gps1;
                String gps2 = object.gps2;
                String bestGps = object.bestGps;
                // Signal thresholds: -50 shows x0, -75 shows x1, -90 shows x3 and -120 shows x4,
                // while zero or positive values leave the previous image.
                int signalPword = Integer.valueOf(signalPower);
                try {
                    // gps1 and bestGps are JSON objects with lat and lng; a parse failure in
                    // either lands in the catch and shows the failure image.
                    JSONObject gps = new JSONObject(gps1);
                    double lat1 = gps.getDouble("lat");
                    double lng1 = gps.getDouble("lng");
                    //使用最佳Gps定位
                    JSONObject best = new JSONObject(bestGps);
                    // The map uses the best point; initLocByJW moves the camera and starts the
                    // reverse lookup from it.
                    double bestlat = best.getDouble("lat");
                    double bestlng = best.getDouble("lng");
                    //显示地址上来


                    initLocByJW(bestlat, bestlng);
                //----显示电量(判断电量)
                    if(Integer.valueOf(batteryVoltage)<20){
                        batteryImg.setImageResource(R.drawable.d5);
                        bypercent.setText(batteryVoltage + "%");
                    }else if(Integer.valueOf(batteryVoltage)<40&&Integer.valueOf(batteryVoltage)>=20){
                        batteryImg.setImageResource(R.drawable.d4);

                    }else if(Integer.valueOf(batteryVoltage)>=40&&Integer.valueOf(batteryVoltage)<60){
                        batteryImg.setImageResource(R.drawable.d3);
                    }else if(Integer.valueOf(batteryVoltage)>=60&&Integer.valueOf(batteryVoltage)<80){
                        batteryImg.setImageResource(R.drawable.d2);
                    }else{
                        batteryImg.setImageResource(R.drawable.d1);
                    }
                    bypercent.setText(batteryVoltage + "%");
                    // Below 10 percent the host shows a low-battery tip and the shared flag on
                    // HomePageActivity is raised; otherwise an empty tip is passed to clear it.
                    if(Integer.valueOf(batteryVoltage)<10){
                        HomePageActivity.isshowtip = true;
                        tipListner.showTip("当前设备电量低");

                    }
                    else {
                        HomePageActivity.isshowtip = false;
                        tipListner.showTip("");
                    }

                    //显示信号
                    if (signalPword >= -60 && signalPword < 0) {
                        signalImg.setImageResource(R.drawable.x0);
                    } else if (signalPword >= -80 && signalPword < -60) {
                        signalImg.setImageResource(R.drawable.x1);
                    } else if (signalPword >= -100 && signalPword < -80) {
                        signalImg.setImageResource(R.drawable.x3);
                    } else if (signalPword < -100) {
                        signalImg.setImageResource(R.drawable.x4);
                    }


                } catch (JSONException e) {
                    // 失败处理
                    showErrow();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * this.bundle is the state the fragment was created with, or the state last saved on this
     * instance; it is null on a fresh start.
     */
    @Override
    protected void onCreated() {
        mapView.onCreate(this.bundle);
        topFragmentNavBar.fragment_title.setText("实时定位");
        // When the base fragment has a popup, the host is asked to refresh its device list.
        if(popwindow!=null){
            listener.refreshDevice();
        }
    }







    @Override
    public void onResume() {
        super.onResume();
        // The MapView follows the fragment lifecycle: onResume, onPause, onDestroy and
        // onSaveInstanceState are each forwarded to it.
        mapView.onResume();

        // The nav bar arrow shows drop-down when viewlist is empty and pull otherwise.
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

    /**
     * Releases the MapView and the location client, stops listening for mode changes and cancels
     * the 30 s loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        NotificationCenter.unregister(this, "modeChange");
        stopTimer();
        // A popup owned by the base fragment is dismissed so it does not outlive the fragment.
        if (popwindow != null) {
            popwindow.dismiss();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        this.bundle = savedInstanceState;
        // Forwarded so AMap writes its own map state into the same bundle.
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        Log.i("retry", "retry");
        this.isLoading = false;

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // AMap hands over its listener when the my-location layer is activated; it is kept until
        // deactivate clears it.
        mListener = listener;

    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // The fix is posted to mHandler as LOCATE_FINISH instead of being handled here, so all
            // location handling runs in handleMessage; null results are dropped.
            HandlerUtils.sendMessage(mHandler, LOCATE_FINISH, aMapLocation);
        }
    }

    /**
     * Last phone fix received, successful or not; the requestData callback draws the phone marker
     * from it.
     */
    public AMapLocation amapLocation = null;


    /**
     * Returning false keeps AMap's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Phone marker: the posmarker bitmap placed on the fix and centred on it by the 0.5, 0.5
     * anchor.
     */
    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor bitmapDescriptor =
                BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(R.drawable.posmarker));
        options.icon(bitmapDescriptor);
        options.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        options.anchor(0.5f, 0.5f);
        return options;
    }

    //根据地址定位的点
    private MarkerOptions getMarkerOptions(Bitmap bitmap, String address, double lat, double lng) {
        // Device marker at the given point, with the rendered avatar bitmap as its icon and a
        // period of 60.
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(lat, lng));
        options.period(60);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return options;
    }

    @Override
    public void onClick(View v) {
        // Locate and search switch between phone and device view and restart the refresh loop, add
        // and sub change the zoom by one level, fence toggles the fence overlay, and local_model
        // asks the server to switch the device mode.
        switch (v.getId()) {

            // Switches to phone view: the map is cleared, loading is shown, and the loop restarts
            // only when a device id is stored.
            case R.id.locate:
                UserBehavior.writeBehavorior("0304");
                isDevice = false;
                aMap.clear();
                showLoading();
                if (!"".equals(SPF.getDevId())) {
                    startTimer();
                }
                break;
            // Switches to device view; the next tick's device info moves the camera back to the
            // device.
            case R.id.search:
                UserBehavior.writeBehavorior("0305");
                aMap.clear();
                isDevice = true;
                if (!"".equals(SPF.getDevId())) {
                    startTimer();
                }
                break;
            case R.id.add:
                // Zooms in one level around the current centre with an animated move, e.g. zoom 15
                // becomes 16; sub does the reverse.
                cameraPosition = aMap.getCameraPosition();
                mapZoom = cameraPosition.zoom;
                mapTarget = cameraPosition.target;
                mapZoom += 1;
                scaleLargeMap(mapTarget, mapZoom);
                break;
            case R.id.sub:
                cameraPosition = aMap.getCameraPosition();
                mapZoom = cameraPosition.zoom;
                mapTarget = cameraPosition.target;
                mapZoom -= 1;
                scaleLargeMap(mapTarget, mapZoom);
                break;
            // Turning fences on only requests them, and isFence becomes true later if any fence is
            // active; turning them off relies on the clear above. Either way the loop restarts so
            // the device and phone markers are redrawn.
            case R.id.fence:
                aMap.clear();
                if (!isFence) {
                    UserBehavior.writeBehavorior("030301");
                    requestFence(SPF.getDevId());
                    ToastHelper.show("已切换显示安全围栏");
                } else {
                    isFence = false;
                    UserBehavior.writeBehavorior("030302");
                    ToastHelper.show("安全围栏已隐藏");

                }
                startTimer();
                break;
            //设置模式
            case R.id.local_model:
                // opType 2 asks for tracking when the device is in normal mode, and opType 1 asks
                // for normal mode otherwise; both send the stored device id.
                HttpUnit httpUnit = new HttpUnit();
                if(!isTacker) {
                    httpUnit.put("devId",SPF.getDevId());
                    httpUnit.put("opType",2);
                }
                else {
                    httpUnit.put("devId",SPF.getDevId());
                    httpUnit.put("opType",1);
                }
                ContentHttpHelper.requestPost(URLCenter.changeMode(), httpUnit, new JsonObjectResponseHandler(true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response == null) {
                            ToastHelper.show("模式切换失败");
                            return;
                        }
                        // Only resultCode 0 flips isTacker, the icon and the mode cached in
                        // DataCenter; any other reply or a failure leaves the mode as it was and
                        // shows a toast.
                        if (response.optInt("resultCode") == 0) {
                            if(!isTacker) {
                                isTacker = true;
                                local_model.setImageResource(R.drawable.track_mode);
                                DataCenter.changeDevModel(2);
                                ToastHelper.show("已切换到追踪模式");
                            }
                            else {
                                isTacker = false;
                                local_model.setImageResource(R.drawable.normal_mode);
                                DataCenter.changeDevModel(1);
                                ToastHelper.show("已切换到普通模式");
                            }
                        }else {
                            ToastHelper.show("模式切换失败");
                        }
                    }

                    @Override
                    public void onSuccess(String content) {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        ToastHelper.show("模式切换失败");
                        showErrow();
                    }
                });
                break;
        }
    }


    public void drawMarkers(String current) {
    }

    /**
     * Returns the resource's bitmap while the fragment is attached to an activity and null
     * otherwise; the cast expects the drawable to be a BitmapDrawable.
     */
    public Bitmap getBitmapFromDrawable(int drawableId) {
        //先获取原始的drawable

        if (getActivity() != null) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(drawableId);
            return bd.getBitmap();
        }
        return null;
    }

    /**
     * Fetches the device's fences and draws each one with status 1 as a circle plus a centre
     * marker; fences with other statuses are skipped, and a missing or nonzero reply only shows a
     * toast.
     */
    private void requestFence(String devId) {

        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("devId", devId);
        ContentHttpHelper.requestGet(URLCenter.getFenceList(), httpUnit, new GMJBeanHttpResponseHandler<FenceList>(FenceList.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, FenceList object, String errMsg) {
                if (object == null) {
                    ToastHelper.show("电子围栏请求失败");
                    return;
                }
                if (object.resultCode == 0) {
                    List<FenceItem> fencelist  = object.items;
                    for (int i = 0; i < fencelist.size(); i++) {
                        if (fencelist.get(i).status == 1) {
                            isFence = true;
                            // Fence coordinates arrive as strings, and fenceNum is used as the
                            // circle radius.
                            LatLng latLng = new LatLng(Double.valueOf(fencelist.get(i).fenceLat), Double.valueOf(fencelist.get(i).fenceLng));
                            drawCircle(fencelist.get(i).fenceNum, latLng.latitude, latLng.longitude);
                            addCenterMarker(latLng);
                        }
                    }
                } else {
                    ToastHelper.show("电子围栏请求失败");
                }

            }
        });

    }

    /**
     * Draws a circle of radius r metres with a semi-transparent stroke and a fainter fill in the
     * same colour, and adds the centre to boundsBuilder.
     */
    private void drawCircle(float r, double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        aMap.addCircle(new CircleOptions()
                .center(latLng)
                .radius(r)
                .strokeColor(0x99F8D870)
                .fillColor(0x33F8D870)
                .strokeWidth(5));
        boundsBuilder.include(latLng);
    }

    /**
     * Adds a marker from the shared markerOption with the wmarker icon centred on latlng;
     * centerMarker keeps only the most recent one.
     */
    private void addCenterMarker(LatLng latlng) {
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(R.drawable.wmarker);
        markerOption.icon(icon);
        markerOption.anchor(0.5f, 0.5f);
        centerMarker = aMap.addMarker(markerOption);
        centerMarker.setPosition(latlng);
    }

    /**
     * Animates the camera to the point at the given zoom; the add and sub buttons use it.
     */
    public void scaleLargeMap(LatLng latLng, float mapZoom) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoom));
    }

    /**
     * In device view, the address line shows the formatted address from its tenth character on
     * (whole when it has 9 characters or fewer, empty when the search failed). It is paired with
     * the time from the last device info.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        String formatAddress = rCode == 1000 && result != null ? result.getRegeocodeAddress().getFormatAddress() : "";
        String shortAddress = formatAddress.length() > 9 ? formatAddress.substring(9) : formatAddress;
        if (isDevice == true) {
            address.setText("地址：" + shortAddress);
            updateTime.setText("更新时间：" + currentTime);
        }
        // Renders the device avatar layout off screen into a bitmap so it can serve as a marker
        // icon.
        View view_add = LayoutInflater.from(getContext()).inflate(R.layout.marker_icon, null);

        final CircleTextImageView circleTextImageView = view_add.findViewById(R.id.markericon);
        DeviceListItem deviceListItem = DataCenter.getDeviceListItem();
        // A null, empty or literal "null" image URL falls back to the default icon without loading
        // anything.
        if (deviceListItem.devImg != null && !"null".equals(deviceListItem.devImg) && !"".equals(deviceListItem.devImg)) {
            // Glide loads asynchronously, so on this path the marker is added only when
            // onResourceReady runs, after this method has returned.
            Glide.with(getContext()).load(deviceListItem.devImg).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                    if (resource != null && !"".equals(resource)) {
                        circleTextImageView.setImageDrawable(resource);
                    } else {
                        circleTextImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_user_icon));
                    }
                    Bitmap bitmap = getViewBitmap(view_add);
                    // Removes every earlier device marker from both the map and marklist; i is
                    // stepped back after each removal so the element shifted into slot i is not
                    // skipped.
                    for (int i = 0; i < marklist.size(); i++) {
                        if (marklist.get(i).type == 2) {
                            marklist.get(i).marker.remove();
                            marklist.remove(i);
                            i--;
                        }
                    }
                    // The new device marker sits at deviceLatlng, the best GPS point from the
                    // latest device info.
                    Marker marker = aMap.addMarker(getMarkerOptions(bitmap, shortAddress, deviceLatlng.latitude, deviceLatlng.longitude));
                    MapInfo mapInfo = new MapInfo();
                    mapInfo.marker = marker;
                    mapInfo.type = 2;
                    marklist.add(mapInfo);
                }
            });
        } else {
            // Same steps as the loaded-image path, done synchronously with the default icon.
            circleTextImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_user_icon));
            Bitmap bitmap = getViewBitmap(view_add);
            for (int i = 0; i < marklist.size(); i++) {
                if (marklist.get(i).type == 2) {
                    marklist.get(i).marker.remove();
                    marklist.remove(i);
                    i--;
                }
            }
            Marker marker = aMap.addMarker(getMarkerOptions(bitmap, shortAddress, deviceLatlng.latitude, deviceLatlng.longitude));
            MapInfo mapInfo = new MapInfo();
            mapInfo.marker = marker;
            mapInfo.type = 2;
            marklist.add(mapInfo);
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * Lays out the unattached view at its natural size so it can draw without being on screen,
     * then creates a bitmap from its drawing cache for use as a marker icon.
     */
    public Bitmap getViewBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        //测试控件在屏幕中的测量大小
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //对控件进行布局
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * All timer and location steps run here in order: TIMER_START, then LOCATE_FINISH from the
     * phone fix, then LOCATE_DEVICE after the device info.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOCATE_FINISH:
                // Stored even when the fix failed, so the requestData callback still reads it.
                amapLocation = (AMapLocation) msg.obj;
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);//定位时间
                    amapLocation.getAddress();//地址
                    amapLocation.getCountry();//国家信息
                    amapLocation.getProvince();//省信息
                    amapLocation.getCity();//城市信息
                    amapLocation.getDistrict();//城区信息
                    amapLocation.getStreet();//街道信息
                    amapLocation.getStreetNum();//街道门牌号信息
                    amapLocation.getCityCode();//城市编码
                    amapLocation.getAdCode();//地区编码
                    // Only the first fix after initLoc adjusts the view: in phone view the camera
                    // zooms to 17.1 and centres on the phone, and the address line shows the
                    // phone's address with the current clock time.
                    if (isFirstLoc) {
                        LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        if (isDevice == false) {

                            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
                        }

                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(amapLocation.getCountry() + amapLocation.getProvince() +
                                amapLocation.getCity() + amapLocation.getProvince() +
                                amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum());
                        //显示手机定位的地址

                        if (isDevice == false) {
                            address.setText("地址：" + amapLocation.getCountry() + amapLocation.getProvince() +
                                    amapLocation.getCity() +
                                    amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum());
                            long curTime = System.currentTimeMillis();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String time = formatter.format(new Date(curTime));
                            updateTime.setText("更新时间：" + time);
                        }
                        // Cleared after the first fix; the loading animation is also hidden here
                        // if it is still visible.
                        isFirstLoc = false;
                        if (mapLoading.getVisibility() == View.VISIBLE) {
                            mapLoading.setVisibility(View.GONE);
                        }


                    }
                    // Success and failure both go on to a device info request for the stored
                    // device id.
                    requestData(SPF.getDevId());


                } else {
                    //失败处理
                    showErrow();
                    requestData(SPF.getDevId());
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
                break;

            case LOCATE_DEVICE:
                // Reverse-geocodes the device point set by initLocByJW.
                getAddressByLatlng(deviceLatlng);
                break;

            case TIMER_START:
                // Drops any pending tick first so the loop never runs twice, starts a new phone
                // fix and schedules the next tick 30 s later; the loop continues until
                // TIMER_REMOVE arrives.
                mHandler.removeMessages(TIMER_START);
                initLoc();

                mHandler.sendEmptyMessageDelayed(TIMER_START, 30 * 1000);
                break;
            case TIMER_REMOVE:
                mHandler.removeMessages(TIMER_START);
                break;
        }
    }

    /**
     * Implemented by the host activity to show a tip; an empty string is passed when the battery
     * is not low.
     */
    public interface TIPListner {
        void showTip(String tip);
    }


    /**
     * Loading state shows the animation and hides the failure image; hideLoading hides both and
     * showErrow shows only the failure image, each checking visibility first.
     */
    public void showLoading() {
        if (mapLoading.getVisibility() == View.GONE) {
            mapLoading.setVisibility(View.VISIBLE);
        }
        if (mapfail.getVisibility() == View.VISIBLE) {
            mapfail.setVisibility(View.GONE);
        }
    }

    public void hideLoading() {
        if (mapLoading.getVisibility() == View.VISIBLE) {
            mapLoading.setVisibility(View.GONE);
        }
        if (mapfail.getVisibility() == View.VISIBLE) {
            mapfail.setVisibility(View.GONE);
        }
    }

    public void showErrow() {
        if (mapLoading.getVisibility() == View.VISIBLE) {
            mapLoading.setVisibility(View.GONE);
        }
        if (mapfail.getVisibility() == View.GONE) {
            mapfail.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Updates the mode icon from DataCenter when modeChange arrives: devMode 2 shows tracking, 1
     * shows normal, and any other value leaves the icon as it is.
     */
    @Override
    public void onReceivedNotification(CMNotification notification) {
        if (notification.name.equals("modeChange")) {

            DeviceListItem deviceListItem = DataCenter.getDeviceListItem();
            if (deviceListItem.devMode == 2) {
                local_model.setImageResource(R.drawable.track_mode);
            } else if (deviceListItem.devMode == 1) {
                local_model.setImageResource(R.drawable.normal_mode);
            }

        }

    }
    /**
     * Implemented by the host so onCreated can ask it to reload the device list.
     */
    public interface NotifyDeviceList {
        void refreshDevice();
    }


}
