/*
 * Shows a tracked device's route for one chosen day on an AMap map and refreshes it every 30
 * seconds while the timer runs. A calendar popup anchored to the date bar stores the picked date
 * in SPF and starts the timer. Each timer tick reads the device id and date from SPF, fetches the
 * trace list over HTTP, turns each item's bestGps JSON into a map point, then clears the map and
 * redraws the route line and point markers. Tapping a marker reverse-geocodes its position and
 * shows the address and the point's date in its info window. A single location fix centres the
 * camera at startup, and the MapView gets each lifecycle call forwarded to it.
 */
package cn.talbevan.dmlocator.main.controller.gmtrace;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.main.dialog.CalendarDialog;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.main.dialog.ErrorDialog;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.TraceInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.TraceItem;
import cn.talbevan.dmlocator.model.JsonObj.User.UserInfo;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.ScreenUtils;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GmHomeTraceFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener, BaseHandlerCallback {

    /**
     * Message codes handled in handleMessage: START fetches the trace and schedules the next
     * fetch, and REMOVE cancels any pending START.
     */
    public final static int TRACE_TIMER_START = 11;
    public final static int TRACE_TIMER_REMOVE = 12;
    /**
     * Posts messages back to this fragment's handleMessage, which it implements as
     * BaseHandlerCallback.
     */
    public BaseHandler mHandler;

    private MapView mapView;
    private AMap aMap;
    UiSettings settings;
    private TextView date_text;

    private LinearLayout poply, pop, pre, next;
    /**
     * Static, so the first non-zero popup height measured is shared by every instance and reused
     * for later placements.
     */
    private static int measuredHeight;

    //定位需要的声明

    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;//定位参数

    //标识，用于判断是否只显示一次定位信息和用户重新定位

    private boolean isFirstLoc = true;

    private CalendarDialog calendarDialog;
    private ImageView arrowstatus;

    /**
     * Map points kept index for index with items, so marker i is placed at list[i] and shows
     * items[i].date.
     */
    private List<LatLng> list = new ArrayList<>();
    public List<TraceItem> items = new ArrayList<>();

    /**
     * Whether the calendar popup is open. The pop click toggles it, and picking a date, dismissing
     * the popup or closePopWin resets it.
     */
    public boolean isopen = false;
    public LottieAnimationView mapLoading;
    public ImageView mapfail;
    /**
     * Date snippet of the last tapped marker, held until the reverse-geocode result arrives.
     */
    public String dateTxt;
    /**
     * Last tapped marker. The geocode callback writes the address into its title, and a map touch
     * hides its info window.
     */
    public Marker clickMarker = null;
    Polyline polyline;

    GeocodeSearch geocodeSearch;
    private GeocodeSearch geocoderSearch;
    @BindView(R.id.activity_home)
    protected RelativeLayout rlRoot;

    public static GmHomeTraceFragment newInstance() {
        return new GmHomeTraceFragment();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enableFragmentTitleBar = true;
        bundle = savedInstanceState;
        View view = inflater.inflate(R.layout.gm_fragment_trace, container, false);
        // Created before initUi so that a date picked in the calendar can post TRACE_TIMER_START.
        mHandler = new BaseHandler(this);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        mapLoading = view.findViewById(R.id.mapLoading);
        mapfail = view.findViewById(R.id.mapfail);
        mapView = view.findViewById(R.id.map);
        poply = view.findViewById(R.id.poply);
        arrowstatus = view.findViewById(R.id.arrowstatus);
        pop = view.findViewById(R.id.pop);
        pre = view.findViewById(R.id.pre);
        next = view.findViewById(R.id.next);
        date_text = view.findViewById(R.id.date_text);
        calendarDialog = new CalendarDialog(getContext(), new CalendarDialog.DataListener() {

            @Override
            public void onDataResult(String week, int year, int month, int day) {
                // A picked date closes the popup, stores year, month and day, and builds both the
                // display text and the request date.
                isopen = false;
                SPF.setYear(year);
                SPF.setMonth(month);
                SPF.setDay(day);
                arrowstatus.setImageResource(R.drawable.btn_pull);

                // Month and day are zero-padded to two digits. For example, month 3 and day 7 give
                // "<week> 03-07" on screen and "<year>-03-07" as the request date.
                if (month < 10) {

                    if (day < 10) {
                        date_text.setText(week + " 0" + month + "-0" + day);
                        SPF.setRequestDate(year + "-0" + month + "-0" + day);
                    } else {
                        date_text.setText(week + " 0" + month + "-" + day);
                        SPF.setRequestDate(year + "-0" + month + "-" + day);
                    }

                } else {
                    if (day < 10) {
                        date_text.setText(week + " " + month + "-0" + day);
                        SPF.setRequestDate(year + "-" + month + "-0" + day);
                    } else {
                        date_text.setText(week + " " + month + "-" + day);
                        SPF.setRequestDate(year + "-" + month + "-" + day);
                    }
                }
                // Restarts polling at once for the new date, because handleMessage first drops any
                // pending tick.
                startTimer();
            }

            @Override
            public void onDismiss() {
                isopen = false;
                arrowstatus.setImageResource(R.drawable.btn_pull);
            }
        });


        if (aMap == null) {
            aMap = mapView.getMap();

        }
        geocodeSearch = new GeocodeSearch(getContext());
        geocodeSearch.setOnGeocodeSearchListener(this);
        // With this fragment as the location source and activate ignoring its listener, the map's
        // own location layer gets no fixes. Location is used only to move the camera in
        // onLocationChanged.
        aMap.setMyLocationEnabled(true);

        aMap.setLocationSource(this);
        settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);

        geocoderSearch = new GeocodeSearch(getContext());

        // Configured for one high-accuracy fix with address. onLocationChanged receives the
        // result.
        mLocationClient = new AMapLocationClient(this.getContext());
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocationLatest(true); //setOnceLocationLatest(boolean b)设置true时会返回最近3s内精度最高的一次定位结果
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //单位是毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();


        // Toggles the calendar. Opening sizes it to the date bar's width and places it above the
        // bar through showUp.
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isopen) {
                    calendarDialog.setWidth(poply.getMeasuredWidth());
                    calendarDialog.setAnimationStyle(R.style.AnimVer);
                    showUp();
                    arrowstatus.setImageResource(R.drawable.btn_dropdown);
                    isopen = true;
                } else {
                    calendarDialog.dismiss();
                    arrowstatus.setImageResource(R.drawable.btn_pull);
                    isopen = false;
                }
            }
        });

        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous and next day are delegated to the calendar, which is expected to report
                // the new date through onDataResult.
                calendarDialog.lastDay();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarDialog.nextDay();
            }
        });
        // isopen starts false, so the calendar opens automatically when the view is built. Here
        // the fragment has no activity yet, so showUp shows nothing and isopen stays false.
        if (!isopen) {
            calendarDialog.setWidth(poply.getMeasuredWidth());
            calendarDialog.setAnimationStyle(R.style.AnimVer);
            showUp();
            isopen = calendarDialog.isShowing();
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showUp() {
        if (isFinishing()) {
            return;
        }

        // Refreshes the popup before it is measured and placed again.
        calendarDialog.update();

        // Measuring with zero specs (unspecified) gives the content's natural size, which is used
        // to lift the popup above the anchor.
        calendarDialog.getContentView().measure(0, 0);
        int measuredWidth = calendarDialog.getContentView().getMeasuredWidth();
        if (measuredHeight == 0) {
            measuredHeight = calendarDialog.getContentView().getMeasuredHeight();
        }
        int[] location = new int[2];
        poply.getLocationOnScreen(location);
        // The negative y offset moves the popup up by its own height, the bar's height and
        // ScreenUtils.dipToPx(10f). For example, with content 300 px, bar 50 px and a conversion
        // of 30 px, yoff is -380, so the popup sits just above the bar.
        calendarDialog.showAsDropDown(poply, 0, -measuredHeight - poply.getMeasuredHeight() - ScreenUtils.dipToPx(10f), Gravity.TOP);


    }

    /**
     * Draws the current list/items pair on a map that the caller has already cleared. It adds one
     * textured line through all points, one marker per item, and the click and touch handlers.
     */
    private void setUpMap() {
        // 没有轨迹点时不绘制
        if (list.size() == 0) {
            return;
        }
        // Jumps to the first point before the animated fit to all points below.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(list.get(0), 19.1f));
        List<BitmapDescriptor> options = new ArrayList<BitmapDescriptor>();
        BitmapDescriptor mAliveMarkerDes = BitmapDescriptorFactory.fromAsset("trace_arrow.png");
        // The line uses the trace_arrow.png asset as a repeating texture across the whole route.
        aMap.addPolyline(new PolylineOptions().
                addAll(list).setCustomTexture(mAliveMarkerDes).width(24).setDottedLine(false).geodesic(true));

        for (int i = 0; i < items.size(); i++) {

            // The first item gets the start icon and the last index of list gets the end icon.
            // Start and end pins are anchored at 0.8 of their height, and middle dots are centred
            // on their point.
            if (i == 0) {
                LatLonPoint latLonPoint = new LatLonPoint(list.get(i).latitude, list.get(i).longitude);
                LatLng destPoint = new LatLng(list.get(i).latitude, list.get(i).longitude);
                aMap.addMarker(new MarkerOptions().position(destPoint).anchor(0.5f, 0.8f).snippet(items.get(i).date).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.traj_start)));
            } else if (i == list.size() - 1) {
                LatLonPoint latLonPoint = new LatLonPoint(list.get(i).latitude, list.get(i).longitude);
                LatLng destPoint = new LatLng(list.get(i).latitude, list.get(i).longitude);
                aMap.addMarker(new MarkerOptions().position(destPoint).anchor(0.5f, 0.8f).snippet(items.get(i).date).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.traj_end)));
            } else {
                LatLonPoint latLonPoint = new LatLonPoint(list.get(i).latitude, list.get(i).longitude);
                LatLng destPoint = new LatLng(list.get(i).latitude, list.get(i).longitude);
                aMap.addMarker(new MarkerOptions().position(destPoint).anchor(0.5f, 0.5f).snippet(items.get(i).date).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.traj)));
            }

            // Fits the camera to the bounds of every point with 15 of padding. This runs once per
            // item, so the final call uses the full list.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int j = 0; j < list.size(); j++) {
                builder.include(list.get(j));
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 15));
        }

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker is stored before the asynchronous geocode so that onRegeocodeSearched
                // knows which marker to label.
                clickMarker=marker;
                getAddressByLatlng(marker.getPosition(),marker.getSnippet());
                // Returning false keeps the map's default marker-click behaviour.
                return false;
            }
        });

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map hides an open info window and clears its title, so the next
                // tap shows a fresh address.
                if (aMap != null && clickMarker !=null && clickMarker.isInfoWindowShown())
                {
                    clickMarker.setTitle("");
                    clickMarker.hideInfoWindow();
                }
            }
        });

    }

    /**
     * Points whose bestGps is not JSON with numeric "lat" and "lng" are skipped and taken out of
     * the input too, so the input items and the result stay index for index.
     */
    public List<LatLng> toLatLngs(List<TraceItem> list) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String bestGps = list.get(i).bestGps;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(bestGps);
                double lat = jsonObject.getDouble("lat");
                double lng = jsonObject.getDouble("lng");

                LatLng latLng = new LatLng(lat, lng);
                points.add(latLng);

            } catch (JSONException e) {
                e.printStackTrace();
                list.remove(i--);
            }

        }

        return points;
    }
    /**
     * Only posts a message. The fetch itself runs on the handler's thread in handleMessage.
     */
    public void startTimer() {
        mHandler.sendEmptyMessage(TRACE_TIMER_START);
    }

    /**
     * Cancels polling when the handler processes the message, not at the moment of the call.
     */
    public void stopTimer() {
        mHandler.sendEmptyMessage(TRACE_TIMER_REMOVE);
    }

    /**
     * Starts polling only when a request date has already been stored as non-empty.
     */
    public void requestTrace() {
        if (!"".equals(SPF.getRequsetDate())) {
            startTimer();
        }
    }

    /**
     * The date is saved to SPF before the login and network checks, so the next timer tick asks
     * for the same date even when this call fetches nothing.
     */
    public void requestData(String devId, String reqData) {
        SPF.setRequestDate(reqData);
        UserInfo userInfo = DataCenter.getCurrentUserInfo();
        if (userInfo.loginType == 1 || userInfo.loginType == 0) {
            //未登录时不请求轨迹
        }else {
            if (!NetworkUtils.isNetworkAvailable()) {
                // Retry calls this method again with the same device and date.
                DialogHelper.buildError(getContext(), "当前网络连接失败，请检查网络设置后重试", new ErrorDialog.ErrorAction() {
                    @Override
                    public void onRetry() {
                        requestData(devId, reqData);
                    }
                });

                return;
            }
            showLoading();
            HttpUnit httpUnit = new HttpUnit();
            httpUnit.put("devId", devId);
            httpUnit.put("reqData", reqData);
            ContentHttpHelper.requestGet(URLCenter.getTraceList(), httpUnit, new GMJBeanHttpResponseHandler<TraceInfo>(TraceInfo.class) {

                @Override
                public void onResult(GMJBeanHttpResponseHandler handler, TraceInfo response, String msg) {
                    hideLoading();
                    // A null response or null items hides the loader and leaves the previous route
                    // on the map.
                    if (response == null) {
                        return;
                    }
                    if (response.items == null) {
                        return;
                    }
                    // toLatLngs removes bad items from this list, so items and list stay the same
                    // length for setUpMap.
                    items = response.items;
                    list = toLatLngs(items);
                    if (list.size() == 0) {
                        ToastHelper.show("没有轨迹记录");
                    }

                    // The map is cleared before redrawing, so an empty result leaves a blank map
                    // after the toast.
                    aMap.clear();
                    setUpMap();
                    Log.i("traceInfo", response.toString());
                }
            });
        }
    }


    @Override
    protected void onCreated() {

        // bundle is the state the fragment was created with or last captured in
        // onSaveInstanceState, and null if none was saved.
        // MapView needs each lifecycle call forwarded.
        mapView.onCreate(bundle);

        topFragmentNavBar.fragment_title.setText("轨迹");
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.i("onresume","onresume");
        // Picks the title bar's dropdown icon by whether viewlist is empty.
        if(viewlist.size()==0)
        {
            topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
        }else{
            topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes the calendar popup and resets its arrow.
        closePopWin();
        arrowstatus.setImageResource(R.drawable.btn_pull);
        Log.i("stop","pause");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("hide","hide=="+hidden);
    }

    private Bundle bundle;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bundle = outState;
        mapView.onSaveInstanceState(outState);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client along with the map view.
        mLocationClient.onDestroy();
        stopTimer();
        if (popwindow != null) {
            popwindow.dismiss();
        }
        closePopWin();

    }


    @Override
    public void onMapLoaded() {

    }


    @Override
    public void onRetry() {
        super.onRetry();
    }


    @Override
    public void onLocationChanged(AMapLocation location) {

        // Only a fix with error code 0 is used, and only the first one moves the camera, because
        // isFirstLoc is then cleared.
        if (location != null) {
            if (location.getErrorCode() == 0) {
                if (isFirstLoc) {
                    LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());//获取经纬度

                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));//地图移动到定位点
                    isFirstLoc = false;
                }
            }
        }
    }

    public void closePopWin() {
        if (calendarDialog != null && calendarDialog.isShowing()) {
            calendarDialog.dismiss();
            arrowstatus.setImageResource(R.drawable.btn_pull);
            isopen = false;
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * The loading animation and the failure image are never left visible together. showLoading
     * shows the first, showErrow the second, and hideLoading hides both.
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
     * Starts an asynchronous reverse-geocode of the tapped point, searching within 500 around it
     * in AMap coordinates. The result arrives in onRegeocodeSearched.
     */
    private void getAddressByLatlng(LatLng point, String date) {
        dateTxt = date;
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);//查询当前坐标的地址

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The first 9 characters of the formatted address are dropped before display; a shorter
        // one is shown whole, and a failed search shows no address.
        String address= rCode == 1000 && result != null ? result.getRegeocodeAddress().getFormatAddress() : "";
        address = address.length() > 9 ? address.substring(9) : address;
        // An address longer than 13 characters is split after its 12th character. For example, a
        // 20-character address shows as 12 characters, a line break, then 8 characters, while a
        // 13-character address stays on one line.
        if(address.length()>13){
            String addressHead=address.substring(0,12);
            String addressTail= address.substring(12);
            clickMarker.setTitle(addressHead+"\n"+addressTail);
        }else{
            clickMarker.setTitle(address);
        }

        // Restores the point's date as the snippet before the info window is shown.
        clickMarker.setSnippet(dateTxt);
        clickMarker.showInfoWindow();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void handleMessage(Message msg) {
        // START drops any pending START, fetches now and queues the next fetch in 30000 ms, so
        // repeated starts never stack more than one pending tick.
        switch (msg.what) {
            case TRACE_TIMER_START:
                mHandler.removeMessages(TRACE_TIMER_START);
                requestData(SPF.getDevId(), SPF.getRequsetDate());
                mHandler.sendEmptyMessageDelayed(TRACE_TIMER_START, 30000);
                break;
            case TRACE_TIMER_REMOVE:
                mHandler.removeMessages(TRACE_TIMER_START);
                break;
        }
    }

}
