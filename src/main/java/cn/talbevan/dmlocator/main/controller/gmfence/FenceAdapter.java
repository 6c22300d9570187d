/*
 * Shows each FenceItem as a card with a small map preview, a label with the fence name and radius,
 * its address and an on/off checkbox. Binding parses the item's coordinate strings and sets the
 * texts and the checkbox state. It creates the holder's map on first use, then clears the map and
 * redraws the fence circle and center marker. A tap on the card or the map opens the fence editor
 * when the item's isEdit is 1, and toggling the checkbox posts the new state through openFence.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.adapter.BaseSectionRecyclerAdapter;
import cn.talbevan.dmlocator.base.adapter.BaseViewHolder;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.data.SPF;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.other.ToastHelper;

import com.amap.api.location.AMapLocation;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

import org.json.JSONObject;

public class FenceAdapter extends BaseSectionRecyclerAdapter implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener, BaseHandlerCallback, AMap.OnMapClickListener {
    public Context context;
    public List<FenceItem> contents;
    public int tabType;
    /**
     * Saved state from the host, passed unchanged to each holder's MapView.onCreate.
     */
    Bundle bundle;


    /**
     * Creates an adapter showing a map card for each fence.
     *
     * @param context the context
     */
    public FenceAdapter(Context context, List<FenceItem> contentItems, Bundle savedInstanceState) {
        super(context);
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up on the next count
        // or bind.
        this.contents = contentItems;
        bundle = savedInstanceState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.gm_fenceitem, parent, false);
        return new FenceAdapter.FenceVC(v);
    }

    @Override
    public int getContentItemCount() {
        // A null list makes this throw, so a list must be supplied before the adapter is queried.
        return contents.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FenceAdapter.FenceVC) {
            final FenceAdapter.FenceVC vc = (FenceAdapter.FenceVC) holder;

            // Coordinates arrive as strings. Null, empty or the literal "null" leave centerLatLng
            // null and the card's map empty, and non-numeric text makes Double.valueOf throw.
            if (contents.get(position).fenceLat != null && !"".equals(contents.get(position).fenceLat) && !"null".equals(contents.get
                    (position).fenceLat)
                    && contents.get(position).fenceLng != null && !"".equals(contents.get(position).fenceLng) && !"null".equals(contents
                    .get(position).fenceLng)) {
                // For fenceLat "31.2" and fenceLng "121.5" the center becomes (31.2, 121.5); an
                // empty longitude alone still leaves it null.
                vc.centerLatLng = new LatLng(Double.valueOf(contents.get(position).fenceLat), Double.valueOf(contents.get(position)
                        .fenceLng));
            } else {
                vc.centerLatLng = null;
            }
            // The same fenceNum feeds this label and the circle radius below, so it is read as
            // meters in both places.
            vc.fenceName.setText(contents.get(position).fenceName + " 方圆" + contents.get(position).fenceNum + "米");
            vc.fenceAdd.setText(contents.get(position).fenceAddr);
            // A recycled holder still has the listener of the fence it showed before.
            vc.fenceCB.setOnCheckedChangeListener(null);
            // Only status 1 checks the box, and every other value shows it unchecked; because the
            // listener was cleared above, these calls send no request.
            if (contents.get(position).status == 1) {
                vc.fenceCB.setChecked(true);//已启用
            } else {
                vc.fenceCB.setChecked(false);//已停用
            }
            // isEdit 0 locks the checkbox and any other value unlocks it, while the card and map
            // taps below act only when it is exactly 1.
            if (contents.get(position).isEdit == 0) {
                vc.fenceCB.setClickable(false);
            } else {
                vc.fenceCB.setClickable(true);
            }

            // Holders are recycled, so the map is created and fetched once per holder and reused.
            if (vc.aMap == null) {
                // onCreate runs only on a holder's first bind, and a non-null aMap marks that it
                // has already run.
                vc.mapView.onCreate(bundle);
                vc.aMap = vc.mapView.getMap();
            }

            vc.aMap.setOnMapClickListener(this);
            vc.settings = vc.aMap.getUiSettings();
            vc.settings.setMyLocationButtonEnabled(false);// 不显示默认的定位按钮
            vc.settings.setZoomControlsEnabled(false);
            vc.settings.setZoomPosition(1);//缩放按钮的位置
            vc.settings.setRotateGesturesEnabled(false);// 禁止旋转
            vc.settings.setTiltGesturesEnabled(false);// 禁止倾斜
            // Turning off all gestures after the individual ones leaves the map as a fixed preview
            // that only the camera calls below move.
            vc.settings.setAllGesturesEnabled(false);


            // 搜索初始化
            vc.geocodeSearch = new GeocodeSearch(context);
            vc.geocodeSearch.setOnGeocodeSearchListener(this);


            vc.markerOption = new MarkerOptions().draggable(true);


            // Zoom is set on every bind; with no center the map is cleared, so a recycled holder
            // does not keep the circle and marker of the fence it showed before.
            vc.aMap.moveCamera(CameraUpdateFactory.zoomTo(17.1f));
            if (vc.centerLatLng == null) {
                vc.aMap.clear();
            } else {
                vc.aMap.moveCamera(CameraUpdateFactory.changeLatLng(vc.centerLatLng));

                // drawCircle clears the map first, so the marker has to be added after it or the
                // clear would remove it.
                drawCircle(vc, contents.get(position).fenceNum, vc.centerLatLng.latitude, vc.centerLatLng.longitude);
                getAddressByLatlng(vc, vc.centerLatLng);
                addCenterMarker(vc, vc.centerLatLng);
            }

            // The handlers capture position and read contents.get(position) at tap time, so they
            // see whatever item sits at that index then.
            vc.fencely.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contents.get(position).isEdit == 1) {
                        // The editor gets the holder's center, which is null when the coordinates
                        // were missing, and the device id from SPF.
                        ActivityCenter.startFence(context, vc.centerLatLng, contents.get(position).fenceId, contents.get(position).fenceNum, SPF
                                .getDevId());
                    }
                }
            });

            // This per-row listener replaces the adapter itself, which was set earlier, as the
            // map's click handler.
            vc.aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (contents.get(position).isEdit == 1) {
                        ActivityCenter.startFence(context, vc.centerLatLng, contents.get(position).fenceId, contents.get(position).fenceNum,
                                SPF.getDevId());
                    }
                }
            });

            // Attached last, after setChecked, so only user toggles post a request; the cast
            // requires the adapter's context to be a GmFenceListActivity, whose devId is used here
            // instead of SPF's.
            vc.fenceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        openFence(((GmFenceListActivity) context).devId, contents.get(position).fenceId, 1);
                    } else {
                        openFence(((GmFenceListActivity) context).devId, contents.get(position).fenceId, 2);
                    }

                }
            });

        }

    }


    /**
     * 根据地图变量，画圆
     *
     * @param vc     ViewHolder
     * @param radius 半径
     * @param lat    纬度
     * @param lon    经度
     */
    private void drawCircle(FenceVC vc, float radius, double lat, double lon) {
        // Clearing first removes every overlay on the map, so each draw starts from an empty map
        // before its single circle is added.
        vc.aMap.clear();
        LatLng latLng = new LatLng(lat, lon);
        // Stroke and fill share one RGB value and differ only in the alpha byte, so the fill is
        // fainter than the outline; the radius is in meters, as AMap circles take it.
        vc.aMap.addCircle(new CircleOptions().
                center(latLng).
                radius(radius).
                strokeColor(0x99F8D870).
                fillColor(0x33F8D870).
                strokeWidth(5));
        // The holder's builder is never reset here, so each bind adds one more center to it.
        vc.boundsBuilder.include(latLng);
    }

    private void addCenterMarker(FenceVC vc, LatLng latlng) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.wmarker);
        // Anchoring at (0.5, 0.5) puts the icon's middle, not its bottom edge, on the fence
        // center.
        vc.markerOption.icon(bitmapDescriptor);
        vc.markerOption.anchor(0.5f, 0.5f);
        vc.centerMarker = vc.aMap.addMarker(vc.markerOption);
        vc.centerMarker.setPosition(latlng);
    }

    private void getAddressByLatlng(FenceVC vc, LatLng latlng) {
        LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
        // The query asks for places within 500 meters in AMap coordinates; the call returns at
        // once and the result comes back through onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        vc.geocodeSearch.getFromLocationAsyn(query);

    }

    /**
     * 停用启用围栏
     *
     * @param devId
     * @param fenceId
     * @param opType 1 启用, 2 停用
     */
    public void openFence(String devId, int fenceId, final int opType) {
        // Sends devId, fenceId and opType as POST parameters to the fence status URL and reports
        // the outcome only by toast; the checkbox keeps the state the user set, whatever the
        // reply.
        HttpUnit params = new HttpUnit();
        params.put("devId", devId);
        params.put("fenceId", fenceId);
        params.put("opType", opType);

        ContentHttpHelper.requestPost(URLCenter.fenceStatus(), params, new JsonObjectResponseHandler(true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject == null) {
                    ToastHelper.show("操作失败");
                    return;
                }
                // optInt returns 0 when resultCode is missing or not a number, so such a reply
                // counts as success; for example {"resultCode":0} with opType 2 shows the disable
                // toast.
                if (jsonObject.optInt("resultCode") == 0) {
                    if (opType == 1) {
                        ToastHelper.show("启用");
                    } else {
                        ToastHelper.show("停用");
                    }

                } else {
                    ToastHelper.show("操作失败");
                }

            }

            @Override
            public void onSuccess(String s) {

            }

            // A failed request shows the same toast as a nonzero resultCode.
            @Override
            public void onFailure(Throwable throwable) {
                ToastHelper.show("操作失败");
            }
        });
    }

    /**
     * Does nothing; on each bound map, the per-row listener in onBindContentViewHolder replaces
     * this one.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Reverse geocode results arrive here and are dropped, so the address line keeps the item's
     * fenceAddr.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }


    /**
     * ViewHolder for a single fence item.
     */
    public class FenceVC extends BaseViewHolder {
        @BindView(R.id.fencely)
        public RelativeLayout fencely;
        @BindView(R.id.map)
        public MapView mapView;
        @BindView(R.id.fenceName)
        public TextView fenceName;
        @BindView(R.id.fencAdd)
        public TextView fenceAdd;
        @BindView(R.id.fencCB)
        public CheckBox fenceCB;
        /**
         * Null until the holder's first bind, and from then on it shows that this holder's MapView
         * has been created.
         */
        public AMap aMap;
        public MarkerOptions markerOption = null;
        public LatLng centerLatLng = null;
        /**
         * Created once per holder and reused by every bind of it.
         */
        public LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        public Marker centerMarker;
        GeocodeSearch geocodeSearch;
        UiSettings settings;


        public FenceVC(View itemView) {
            super(itemView);
        }


    }
}
