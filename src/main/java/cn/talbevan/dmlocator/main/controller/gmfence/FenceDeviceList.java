/*
 * Shows the user's devices in a list, keeping only the items from the device-list response whose
 * isEdit flag is 1. onCreate attaches an adapter to the list view and sends the request, and
 * onRetry sends it again. The response callback either passes the filtered items to the adapter or
 * switches the page to an empty or error state.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;

import java.util.ArrayList;
import java.util.List;

public class FenceDeviceList extends BaseActivity {

    //绑定设备列表数据
    public List<DeviceListItem> devListItems = new ArrayList<>();

    private ListView listView;
    private FenceDeviceAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.fragment_bind_device_list);
        topNavBarView.navTitleView.setText("设备管理");

        listView = findViewById(R.id.lvBindDevice);
        adapter = new FenceDeviceAdapter(this, devListItems);
        listView.setAdapter(adapter);

        // The request is sent only after the adapter is attached, because the callback hands its
        // results straight to adapter.setData.
        requestDiveceList();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Sends the same list request again after the base class has handled the retry.
        requestDiveceList();
    }

    public void requestDiveceList() {
        HttpUnit params = new HttpUnit();
        params.put("source", 1);
        params.put("opSource", 1);

        ContentHttpHelper.requestGet(URLCenter.getDeviceList(), params, new GMJBeanHttpResponseHandler<DeviceListInfo>(DeviceListInfo.class) {

            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, DeviceListInfo response, String content) {
                // A null bean and a non-zero resultCode both end in the same error tip, and the
                // list is left unchanged.
                if (response == null) {
                    showDataErrorStateTip();
                    return;
                }
                if (response.resultCode == 0) {
                    // The empty state is shown both when the server returns no items and when none
                    // pass the isEdit filter. For example, three items flagged 0, 1 and 0 leave
                    // one item for the adapter.
                    if (response.items.size() == 0) {
                        showLoadingStateEmpty("这里空空如也");
                        return;
                    }

                    List<DeviceListItem> list = new ArrayList<>();
                    for (int i = 0; i < response.items.size(); i++) {
                        if (response.items.get(i).isEdit == 1) {
                            list.add(response.items.get(i));
                        }
                    }

                    if (list.size() == 0) {
                        showLoadingStateEmpty("这里空空如也");
                        return;
                    }
                    adapter.setData(list);

                } else {
                    showDataErrorStateTip();
                }
            }
        });
    }
}
