/*
 * Lets the user place a circular fence on an AMap map, size it with a seek bar, and save it as a
 * new fence or as a change to an existing one. When editing, the centre comes from the intent
 * extras; otherwise it comes from a single location fix that is routed through mHandler to
 * handleMessage. After that, a map tap or the first result of a keyword search can move it. Each
 * change of centre or radius clears the map, redraws the circle, re-adds the centre marker and
 * starts a reverse geocode that fills simpleAddress. The next button checks the centre against the
 * fences in DataCenter for overlap, then opens a naming dialog whose confirm sends the add or
 * update request.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.main.dialog.FenceNextDialog;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.base.BaseGMJBean;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.ResultJBean;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.HandlerUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GmFenceActivity extends BaseActivity implements AMap.OnMapClickListener, LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, BaseHandlerCallback, SeekBar.OnSeekBarChangeListener {
    // 是否首次定位
    private boolean isFirstLoc = true;
    /**
     * Set by activate and cleared by deactivate; handleMessage passes the first fix to it so the
     * map draws its location dot.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    public BaseHandler mHandler;
    public static final int LOCATE_START = 10000;
    /**
     * The code posted by onLocationChanged with the AMapLocation as the message object, and the
     * only code handleMessage acts on.
     */
    public static final int LOCATE_FINISH = 10001;
    public static final int LOCATE_DEVICE = 10002;
    private MarkerOptions markerOption = null;
    /**
     * Current fence centre, in AMap coordinates. It is null until the extras, a location fix, a
     * tap or a search result supply one, and the next button refuses to continue while it is null.
     */
    private LatLng centerLatLng = null;
    private Marker centerMarker;
    private BitmapDescriptor ICON_YELLOW = BitmapDescriptorFactory.defaultMarker(60.0f);
    private BitmapDescriptor ICON_RED = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    /**
     * drawCircle adds every drawn centre to this builder.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private List<Marker> markerList = new ArrayList<>();
    public LottieAnimationView maploading;
    private AMap aMap;
    /**
     * Radius in metres from the FENCE_R extra; it is used only to draw the initial circle and set
     * the bar position when editing.
     */
    public int fenceR;
    private MapView mapView;
    UiSettings settings;
    private TextView radiustxt;
    /**
     * Intent extra keys read in onCreate: the device id, the centre as a parcelable LatLng, the
     * fence id and the radius.
     */
    public static String DEV_ID = "dev_id";
    public static String FENCE_INFO = "fence_info";
    public static String FENCE_ID = "fenceID";
    public static String FENCE_R = "fence_r";
    public String devId;
    public String simpleAddress;
    /**
     * A non-zero value puts the screen in edit mode: initMap skips location, the overlap check
     * skips this fence's own record, and confirm calls modifyFence instead of requestData.
     */
    public int fenceId;
    /**
     * 地址解析参数
     */
    GeocodeSearch geocodeSearch;
    /**
     * poi参数
     */
    private PoiSearch.Query query;
    PoiSearch poiSearch;
    PoiResult poiResult;
    /**
     * 地图布局参数
     */
    @BindView(R.id.searchEdt)
    protected EditText searchEdt;
    private TextView fence_ad;
    private ImageView searchBtn;
    private TextView next;
    private SeekBar radius_bar;
    private TextView radius;
    /**
     * Radius in metres sent with the save request. It is set to progress + 50 by onProgressChanged
     * or by the next-button fallback, and stays 0 until one of them runs.
     */
    public int fenceRadius;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.activity_fence);
        topNavBarView.navTitleView.setText("围栏");
        topNavBarView.navReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehavior.writeBehavorior("080102");
                finish();
            }
        });
        // The handler must exist before initMap, because initMap can start location and
        // onLocationChanged posts its fix to mHandler.
        mHandler = new BaseHandler(this);

        // 页面传参
        if (getIntent() != null && getIntent().getExtras() != null) {
            devId = this.getIntent().getExtras().getString(DEV_ID);
            // A missing FENCE_INFO extra leaves centerLatLng null, which sends initMap down the
            // location path.
            centerLatLng = (LatLng) this.getIntent().getExtras().getParcelable(FENCE_INFO);
            // getInt returns 0 when the key is absent, so an intent without FENCE_ID opens in
            // create mode.
            fenceId = this.getIntent().getExtras().getInt(FENCE_ID);
            fenceR = this.getIntent().getExtras().getInt(FENCE_R);
        }
        // 地图初始化
        initMap();
        // The MapView gets its onCreate here, after initMap has looked it up; onResume, onPause
        // and onDestroy forward the matching lifecycle calls.
        mapView.onCreate(savedInstanceState);
    }

    public void initMap() {
        maploading = findViewById(R.id.mapLoading);
        next = findViewById(R.id.next);
        radius_bar = findViewById(R.id.radius_bar);
        radius = findViewById(R.id.radius);
        radiustxt = findViewById(R.id.radiustxt);
        fence_ad = findViewById(R.id.fence_ad);
        mapView = findViewById(R.id.map);
        searchBtn = findViewById(R.id.searchBtn);
        // With the +50 offset applied wherever progress is read, a maximum of 450 lets the radius
        // run from 50 to 500 metres.
        radius_bar.setMax(450);
        radius_bar.setOnSeekBarChangeListener(this);
        showLoading();
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        settings = aMap.getUiSettings();
        //设置定位数据源
        aMap.setLocationSource(this);
        //我的位置按钮
        settings.setMyLocationButtonEnabled(false);
        //缩放按钮
        settings.setZoomControlsEnabled(false);
        //缩放按钮的位置
        settings.setZoomPosition(1);
        //关闭旋转手势
        settings.setRotateGesturesEnabled(false);
        //关闭倾斜手势
        settings.setTiltGesturesEnabled(false);
        //显示定位层并可触发定位，默认是flase
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);

        // 逆地址解析
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // 中心点标记选项
        markerOption = new MarkerOptions().draggable(true);

        // Edit mode needs both a centre and a non-zero fence id; when either is missing, a fresh
        // location fix supplies the centre.
        if (centerLatLng != null && fenceId != 0) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
            getAddressByLatlng(centerLatLng);
            drawCircle(fenceR, centerLatLng.latitude, centerLatLng.longitude);
            // Progress is the radius minus 50; for example, fenceR 200 gives progress 150. A
            // changed progress fires onProgressChanged, which sets fenceRadius and redraws. If the
            // progress is unchanged, fenceRadius stays 0 until the "next" fallback.
            radius_bar.setProgress(fenceR - 50);
            addCenterMarker(centerLatLng);
            hideLoading();
        } else {
            initLoc();
            // The loading view is hidden as soon as location starts, not when the fix arrives.
            hideLoading();
        }

        searchEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdt.setCursorVisible(true);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchStr = searchEdt.getText().toString();
                // Only an empty field is rejected; text made only of spaces is still searched.
                if ("".equals(searchStr)) {
                    ToastHelper.show("请输入地址");
                    return;
                }
                // 地址搜索
                doSearchQuery(searchStr);
            }
        });
        // 下一步
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No centre yet: the location fix failed or has not arrived, and none was picked.
                if (centerLatLng == null) {
                    ToastHelper.show("请先在地图上选择围栏位置");
                    return;
                }

                // 默认半径
                if (fenceRadius == 0) {
                    // fenceRadius is 0 when the bar never reported a change, so the radius is read from
                    // its current position.
                    fenceRadius = radius_bar.getProgress() + 50;
                }

                // 半径重复判断
                List<FenceItem> fenceItems = DataCenter.getFencelist();
                int overlapCount = 0;
                for (int i = 0; i < fenceItems.size(); i++) {
                    if (fenceId != 0) {
                        // When editing, the fence's own stored record is skipped, so moving or
                        // resizing it is not counted as overlapping itself.
                        if (fenceId == fenceItems.get(i).fenceId) {
                            continue;
                        }
                    }
                    // Stored coordinates are strings parsed with Double.valueOf, which throws
                    // NumberFormatException on non-numeric text.
                    LatLng fenceCenter = new LatLng(Double.valueOf(fenceItems.get(i).fenceLat), Double.valueOf(fenceItems.get(i).fenceLng));
                    float minDistance = Float.valueOf(fenceItems.get(i).fenceNum + fenceRadius);
                    // calculateLineDistance returns the straight-line distance in metres between
                    // the new centre and the stored one.
                    float distance = AMapUtils.calculateLineDistance(centerLatLng, fenceCenter);
                    // A stored fence counts as overlapping when the centre distance is below
                    // fenceNum + fenceRadius.
                    if (distance < minDistance) {
                        overlapCount = overlapCount + 1;
                    }
                }
                // A single overlapping fence is enough to block saving; nothing else in the count
                // is used.
                if (overlapCount > 0) {
                    ToastHelper.show("新建围栏不能和已有围栏重叠");
                } else {
                    DialogHelper.buildFenceDialog(GmFenceActivity.this, new FenceNextDialog.FenAction() {
                        @Override
                        public void confirm(String fenceName) {
                            if (fenceId != 0) {
                                // simpleAddress is still null here if no reverse geocode has
                                // succeeded yet.
                                modifyFence(fenceId, fenceName, fenceRadius, simpleAddress, String.valueOf(centerLatLng.latitude), String.valueOf(centerLatLng.longitude));
                            } else {
                                requestData(devId, fenceName, fenceRadius, simpleAddress, String.valueOf(centerLatLng.latitude), String.valueOf(centerLatLng.longitude));
                            }
                            // The activity finishes right after the request is sent and does not
                            // wait for the result that the callback reports by toast.
                            finish();
                        }

                        @Override
                        public void cancel() {
                            ToastHelper.show("取消设置");
                            UserBehavior.writeBehavorior("080102");
                        }
                    });

                }
            }
        });

    }

    public void showLoading() {
        if (maploading != null) {
            maploading.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (maploading != null) {
            maploading.setVisibility(View.GONE);
        }
    }

    /**
     * 设置围栏
     */
    private void requestData(String devId, String name, int num, String address, String fenceLat, String fenceLng) {
        // Sends a new fence for devId, with the radius in metres as fenceNum and the centre as
        // decimal strings. The outcome is reported only by toast and a behaviour code, and nothing
        // on screen is refreshed.
        HttpUnit params = new HttpUnit();
        params.put("devId", devId);
        params.put("fenceName", name);
        params.put("fenceNum", num);
        params.put("fenceAddr", address);
        params.put("fenceLat", fenceLat);
        params.put("fenceLng", fenceLng);

        ContentHttpHelper.requestPost(URLCenter.addFence(), params, new JsonBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(JsonBeanHttpResponseHandler handler, BaseGMJBean customGmjBean, ResultJBean resultJBean, String content) {
                // A null bean and a non-zero resultCode are both treated as failure and log the
                // same behaviour code.
                if (customGmjBean == null) {
                    ToastHelper.show("围栏设置失败");
                    UserBehavior.writeBehavorior("080103");
                    return;
                }
                if (customGmjBean.resultCode == 0) {
                    ToastHelper.show("围栏设置成功");
                    UserBehavior.writeBehavorior("080101");
                } else {
                    ToastHelper.show("围栏设置失败");
                    UserBehavior.writeBehavorior("080103");
                }
            }
        });
    }

    /**
     * 修改围栏
     */
    public void modifyFence(int id, String name, int num, String address, String fenceLat, String fenceLng) {
        // Sends the same fields as requestData, but keyed by fenceId instead of devId, and logs no
        // behaviour code.
        HttpUnit params = new HttpUnit();
        params.put("fenceId", id);
        params.put("fenceName", name);
        params.put("fenceNum", num);
        params.put("fenceAddr", address);
        params.put("fenceLat", fenceLat);
        params.put("fenceLng", fenceLng);
        ContentHttpHelper.requestPost(URLCenter.updateFence(), params, new JsonBeanHttpResponseHandler<BaseGMJBean>(BaseGMJBean.class) {
            @Override
            public void onResult(JsonBeanHttpResponseHandler handler, BaseGMJBean customGmjBean, ResultJBean resultJBean, String content) {
                if (customGmjBean == null) {
                    ToastHelper.show("围栏修改失败");
                    return;
                }
                if (customGmjBean.resultCode == 0) {
                    ToastHelper.show("围栏修改成功");
                } else {
                    ToastHelper.show("围栏修改失败");
                }
            }
        });
    }

    /**
     * 根据经纬度获取地址
     *
     * @param latLng
     */
    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        //latLonType表示坐标系类型，目前支持高德坐标系GeocodeSearch.AMAP和GPS坐标系GeocodeSearch.GPS
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        //异步逆地理解析结果反馈是在onRegeocodeSearched()回调函数里面
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the MapView, as AMap requires, alongside onPause and
        // onDestroy below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The location client exists only if initLoc ran, which is create mode; in edit mode it
        // stays null.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 定位服务
     */
    private void initLoc() {
        aMap.setMyLocationEnabled(true);
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();
        //高德定位服务
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //是否需要获取最新的GPS定位结果
        mLocationOption.setOnceLocationLatest(true);
        //是否返回定位结果中的地址信息，默认为true
        mLocationOption.setNeedAddress(true);
        //是否为单次定位，默认为false
        mLocationOption.setOnceLocation(true);
        //是否开启WIFI主动探测，默认为false
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置，默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置程序回调定位结果的频率，默认为2000毫秒
        mLocationOption.setInterval(2000);

        mLocationClient.setLocationOption(mLocationOption);
        // With once-location set, the client is expected to report a single fix to
        // onLocationChanged, which forwards it to mHandler.
        mLocationClient.startLocation();
    }

    /**
     * poi点搜索
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyWord) {
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10);
        query.setPageNum(0);
        query.setCityLimit(true);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives asynchronously in onPoiSearched, which compares it against the query
        // field set above to ignore replies to earlier searches.
        poiSearch.searchPOIAsyn();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Null fixes are dropped; any other fix is handled later in handleMessage through
            // mHandler rather than here.
            HandlerUtils.sendMessage(mHandler, LOCATE_FINISH, amapLocation);
        }
    }

    /**
     * 点击地图
     *
     * @param point
     */
    @Override
    public void onMapClick(LatLng point) {
        // A tap moves the centre and redraws at the bar's radius; fenceRadius itself is not changed.
        centerLatLng = point;
        // The radius comes from the bar position; for example, progress 150 draws a 200-metre
        // circle.
        drawCircle(radius_bar.getProgress() + 50, centerLatLng.latitude, centerLatLng.longitude);
        getAddressByLatlng(centerLatLng);
        addCenterMarker(centerLatLng);
    }

    private void addCenterMarker(LatLng center) {
        // Every caller draws the circle first, and its aMap.clear() removes the previous marker,
        // so only one centre marker stays on the map.
        BitmapDescriptor bdEnd = BitmapDescriptorFactory.fromResource(R.drawable.wmarker);
        this.markerOption.icon(bdEnd);
        // Anchoring at the middle of the icon puts its centre, not its bottom edge, on the fence
        // centre.
        this.markerOption.anchor(0.5f, 0.5f);
        centerMarker = aMap.addMarker(markerOption);//  设置位置
        centerMarker.setPosition(center);
    }

    private void removeMarkers() {
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker = null;
        }
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }

    /**
     * 画围栏
     */
    private void drawCircle(float r, double latitude, double longitude) {
        // clear() removes every overlay, including the centre marker, so callers add the marker
        // again after each redraw.
        aMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        CircleOptions options = new CircleOptions();
        options.center(latLng);//设置中心点
        // The circle radius is in metres, matching the value sent as fenceNum.
        options.radius(r);//设置半径
        options.strokeColor(0x99F8D870);//设置外边框颜色
        options.fillColor(0x33F8D870);//设置填充颜色
        options.strokeWidth(5.0f);//边框粗细
        aMap.addCircle(options);
        boundsBuilder.include(latLng);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // AMap calls this once setMyLocationEnabled(true) is set; handleMessage later uses the
        // stored listener to show the first fix.
        mListener = onLocationChangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * 地址解析
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed search keeps the last address; one of 9 characters or fewer is shown whole.
        if (rCode != 1000 || regeocodeResult == null) return;
        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        simpleAddress = address.length() > 9 ? address.substring(9) : address;
        fence_ad.setText("地址：" + simpleAddress);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // The equality check drops replies to an older query that a newer search has
                // replaced.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // The zoom happens even when the search finds nothing, in which case the
                    // centre and circle stay where they were.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
                    if (poiItems == null || poiItems.isEmpty()) {
                        return;
                    }

                    // Only the first POI is used as the new centre; the rest of the page is
                    // ignored.
                    double latitude = poiItems.get(0).getLatLonPoint().getLatitude();
                    double longitude = poiItems.get(0).getLatLonPoint().getLongitude();
                    centerLatLng = new LatLng(latitude, longitude);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
                    drawCircle(radius_bar.getProgress() + 50, latitude, longitude);
                    getAddressByLatlng(centerLatLng);
                    addCenterMarker(centerLatLng);
                }
            }
        }
    }

    /**
     * 定位地址解析
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LOCATE_FINISH:
                AMapLocation location = (AMapLocation) msg.obj;
                // Only a zero error code counts as a usable fix; any other code logs the code and
                // info and shows a failure toast.
                if (location.getErrorCode() == 0) {
                    location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    location.getLatitude();//获取纬度
                    location.getLongitude();//获取经度
                    location.getAccuracy();//获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(location.getTime());
                    df.format(date);//定位时间
                    location.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                    location.getCountry();//国家信息
                    location.getProvince();//省信息
                    location.getCity();//城市信息
                    location.getDistrict();//城区信息
                    location.getStreet();//街道信息
                    location.getStreetNum();//街道门牌号信息
                    location.getCityCode();//城市编码
                    location.getAdCode();//地区编码
                    // 如果不设置标志位，此时再拖动地图时，它会不断将地图移动到当前的位置
                    if (isFirstLoc) {
                        centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerLatLng));
                        mListener.onLocationChanged(location);// 显示系统小蓝点
                        getAddressByLatlng(centerLatLng);
                        drawCircle(radius_bar.getProgress() + 50, location.getLatitude(), location.getLongitude());
                        addCenterMarker(centerLatLng);

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(location.getCountry() + "" + location.getProvince() + "" + location.getCity() + "" + location.getDistrict() + "" + location.getStreet() + "" + location.getStreetNum());

                        Toast.makeText(this, buffer.toString(), Toast.LENGTH_LONG).show();
                        // Once the first fix has been applied, later fixes no longer move the
                        // camera or the centre, so the user's own panning is not undone.
                        isFirstLoc = false;
                    }
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    // After a failed fix the centre stays null in create mode, so the next button
                    // is refused until the user taps the map or searches.
                    Toast.makeText(this, "定位失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 to 450 maps to 50 to 500 metres; for example, 250 gives a 300-metre fence.
        fenceRadius = progress + 50;
        radius.setText("半径：" + fenceRadius + "米");
        radiustxt.setText(fenceRadius + "米");
        // Before any centre exists, moving the bar only updates the two radius labels.
        if (centerLatLng != null) {
            drawCircle(fenceRadius,
                    centerLatLng.latitude,
                    centerLatLng.longitude);
            getAddressByLatlng(centerLatLng);
            addCenterMarker(centerLatLng);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * 返回键对应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs the same behaviour code as the title bar's return button, finishes the
        // activity, and still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UserBehavior.writeBehavorior("080102");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        // Builds marker options at the fix's coordinates, with a title that joins country through
        // street number with no separators.
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(amapLocation.getLatitude(),
                amapLocation.getLongitude()));
        StringBuffer buffer = new StringBuffer();
        buffer.append(amapLocation.getCountry() + ""
                + amapLocation.getProvince() + ""
                + amapLocation.getCity() + ""
                + amapLocation.getDistrict() + ""
                + amapLocation.getStreet() + ""
                + amapLocation.getStreetNum());
        options.title(buffer.toString());
        options.period(60);
        return options;
    }

}
