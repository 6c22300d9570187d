/*
 * Shows the devices bound to the current account as a list and lets the user edit or unbind each
 * one. Each time the fragment resumes or retries, requestData fetches the device list and swaps
 * the new items into the adapter, or shows an empty or error tip. The adapter's row buttons open
 * the device-info screen or ask before unbinding. A successful unbind triggers the same fetch
 * again, so the list always comes from the server rather than being edited locally. The adapter
 * must exist before any result arrives, which is why the callback checks it for null.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.dialog.AskDialog;
import cn.talbevan.dmlocator.main.dialog.DialogHelper;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.DeviceHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.view.CircleTextImageView;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceListFragment extends BaseFragment{

    /**
     * Created in onCreated; stays null until then, so the network callback checks it before use.
     */
    public DeviceAdapter mAdapter;

    /**
     * Holds the last list from the server. A successful response replaces the whole reference, and
     * the adapter receives the same list through setData.
     */
    public List<DeviceListItem> items = new ArrayList<>();

    @BindView(R.id.lvBindDevice)
    protected ListView lvDevice;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_device_list, container, false);
    }

    @Override
    protected void onCreated() {
        // The adapter starts on the empty list; real rows appear only after requestData succeeds.
        mAdapter = new DeviceAdapter(getContext(), items);
        lvDevice.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on the edit screen or by an unbind show up when
        // the user returns.
        requestData(2,1);
    }

    /**
     * Sends source and opSource as query values. A null parsed response and a non-zero resultCode
     * both end in the error tip; only resultCode 0 with at least one item updates the list.
     */
    public void requestData(int source , int opSource){

        HttpUnit unit = new HttpUnit();
        unit.put("source",source);
        unit.put("opSource",opSource);

        ContentHttpHelper.requestGet(URLCenter.getDeviceList(), unit, new GMJBeanHttpResponseHandler<DeviceListInfo>(DeviceListInfo.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, DeviceListInfo response, String responseString) {
                // A null response means the body could not be turned into a DeviceListInfo, so it
                // is treated as a data error.
                if (response == null){
                    showDataErrorStateTip();
                    return;
                }

                if (response.resultCode == 0){
                    items = response.items;
                    // With zero items the empty-state tip is shown and the method returns before
                    // the adapter is touched.
                    if(items.size() == 0) {
                        showLoadingStateEmpty("这里空空如也");
                        return;
                    }
                    hideLoadingStateTip();
                    // The response can arrive before onCreated has built the adapter.
                    if (mAdapter != null){

                        mAdapter.setData(items);

                    }
                }else {
                    showDataErrorStateTip();
                }

                // Only reached when the response is non-null; the early returns skip this log.
                Log.i("response",response.toString());

            }
        });
    }

    /**
     * Asks the server to unbind the device with TYPE_UNBIND and 0 as the extra value. A null
     * errorMsg counts as success, and the list is then fetched again with the same arguments as
     * onResume.
     */
    private void unbindDevice(String devId) {
        DeviceHttpHelper.requestUpdateDeviceStatus(devId, DeviceHttpHelper.TYPE_UNBIND, 0, new DeviceHttpHelper.DeviceStatusListener() {
            @Override
            public void onResult(String errorMsg) {
                if (errorMsg == null) {
                    ToastHelper.show("解绑设备成功!");
                    requestData(2,1);
                } else {
                    Log.i("DevTester", "解绑设备失败! " + errorMsg);
                    ToastHelper.show("解绑设备失败! " + errorMsg);
                }
            }
        });
    }

    @Override
    public void onRetry() {
        // Runs the same fetch as onResume after the base class handles the retry.
        super.onRetry();
        requestData(2,1);

    }

    /**
     * ListView adapter over deviceListItems. The count treats a null list as empty, and each row's
     * id is its position.
     */
    private class DeviceAdapter extends BaseAdapter {
        public List<DeviceListItem> deviceListItems;

        private Context mContext;

        DeviceAdapter(Context context, List<DeviceListItem> items) {
            mContext = context;
            deviceListItems = items;
        }

        /**
         * Replaces the backing list reference rather than copying it, then redraws the rows.
         */
        public void setData(List<DeviceListItem> items) {
            deviceListItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return  deviceListItems != null ? deviceListItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return deviceListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as its tag, so the child lookups
            // happen only once per inflated row.
            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bind_device, null);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // An isEdit of 0 hides the edit area and makes it unclickable. INVISIBLE keeps its
            // space, so row layout does not shift. Any other value shows it.
            if(deviceListItems.get(pos).isEdit == 0) {
                mHolder.llEdit.setVisibility(View.INVISIBLE);
                mHolder.llEdit.setClickable(false);
            }else {
                mHolder.llEdit.setVisibility(View.VISIBLE);
                mHolder.llEdit.setClickable(true);
            }

            // The default user icon is passed twice, once for the placeholder and once for the
            // error image.
            GlideHelper.displayCircleImageView(mHolder.ivAvatar, deviceListItems.get(pos).devImg, R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);
            mHolder.tvDeviceName.setText(deviceListItems.get(pos).devName);
            mHolder.tvDeviceShare.setText("共享" + deviceListItems.get(pos).devShare);

            // Only an isOline value of exactly 1 shows as online; every other value shows as
            // offline.
            if(deviceListItems.get(pos).isOline == 1) {
                mHolder.tvDeviceState.setText("设备在线");
            }else {
                mHolder.tvDeviceState.setText("设备离线");
            }

            // Listeners are set again on every bind because recycled rows would otherwise keep the
            // previous position. The item is read from the list when the click happens.
            mHolder.llEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListItem item = deviceListItems.get(pos);
                    ActivityCenter.gotoSetDeviceInfoActivity(mContext, item.devId, item.devName, item.devImg, item.devType, false);
                }
            });

            mHolder.llUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceListItem item = deviceListItems.get(pos);

                    DialogHelper.buildAsk(mContext, "您确定解除设备（昵称：" + item.devName + "）的绑定关系吗\n", "在考虑一下", "确定", new AskDialog.AskAction() {
                        @Override
                        public void confirm() {
                            // Reads the device by pos again when the user confirms, using whatever
                            // list the adapter holds at that moment.
                            unbindDevice(deviceListItems.get(pos).devId);
                        }

                        @Override
                        public void cancel() {
                            ToastHelper.show("取消");
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views. bind_item is looked up but is not used in getView.
         */
        public class ViewHolder {
            public CircleTextImageView ivAvatar;

            public LinearLayout llEdit;
            public LinearLayout llUnbind;

            public TextView tvDeviceName;
            public TextView tvDeviceShare;
            public TextView tvDeviceState;
            public RelativeLayout bind_item;

            ViewHolder(View convertView) {
                ivAvatar = convertView.findViewById(R.id.ivAvatar);

                llEdit = convertView.findViewById(R.id.llEdit);
                llUnbind = convertView.findViewById(R.id.llUnbind);

                tvDeviceName = convertView.findViewById(R.id.tvDeviceName);
                tvDeviceShare = convertView.findViewById(R.id.tvDeviceShare);
                tvDeviceState = convertView.findViewById(R.id.tvDeviceState);
                bind_item = convertView.findViewById(R.id.bind_item);
            }
        }
    }
}
