/*
 * Fetches a device list from the server and shows it in a ListView. onCreated attaches a
 * DeviceAdapter to the items list and sends the first GET through requestData. The response
 * callback handles three cases: on a null response or a nonzero result code it shows the error
 * tip; on an empty list it shows the empty tip; otherwise it hides the loading tip and passes the
 * new list to the adapter. onRetry sends the same request again.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListInfo;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.utils.view.CircleTextImageView;

import java.util.ArrayList;
import java.util.List;

public class VerifyDeviceListFragment extends BaseFragment {

	@BindView(R.id.lvVerifyDevice)
	protected ListView lvDevice;

	/**
	 * Starts empty so the adapter has a non-null list to count before any response arrives. Each
	 * successful response replaces this list rather than adding to it.
	 */
	public List<DeviceListItem> items = new ArrayList<>();
	private DeviceAdapter mAdapter;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_verify_device_list, container, false);
	}

	/**
	 * onCreateView方法的后半部分,用于对控件的其他初始操作
	 */
	@Override
	protected void onCreated() {
		// Relies on lvDevice already being bound. The adapter first shares this same list object
		// with items.
		mAdapter = new DeviceAdapter(getContext(), items);
		lvDevice.setAdapter(mAdapter);
		// onRetry sends the same (2, 2) arguments.
		requestData(2, 2);
	}

	/**
	 * @param source   数据来源方式
	 * @param opSource 翻页来源方式
	 */
	public void requestData(int source, int opSource) {
		HttpUnit unit = new HttpUnit();
		unit.put("source", source);
		unit.put("opSource", opSource);

		ContentHttpHelper.requestGet(URLCenter.getDeviceList(), unit, new GMJBeanHttpResponseHandler<DeviceListInfo>(DeviceListInfo.class) {
			@Override
			public void onResult(GMJBeanHttpResponseHandler handler, DeviceListInfo gmResponse, String errorMsg) {
				if (gmResponse == null) {// 数据异常
					showDataErrorStateTip();
				} else {
					// Only resultCode 0 counts as success. Any other code shows the same
					// data-error tip as a null response.
					if (gmResponse.resultCode == 0) {
						// Only the fragment's reference changes here. The adapter keeps the old
						// list until setData below.
						items = gmResponse.items;
						// An empty list shows the empty tip and returns before the adapter is
						// updated or the response is logged.
						if (items.size() == 0) {// 页面为空
							showLoadingStateEmpty("这里空空如也");
							return;
						} else {// 正常将数据显示
							hideLoadingStateTip();
							// Guards a call of requestData that completes before onCreated has
							// built the adapter.
							if (mAdapter != null) {
								mAdapter.setData(items);
							}
						}
					} else {// 数据错误
						showDataErrorStateTip();
					}
					Log.i("response", gmResponse.toString());
				}
			}
		});
	}

	@Override
	public void onRetry() {
		super.onRetry();
		requestData(2, 2);
	}

	/**
	 * Adapts DeviceListItem entries to item_verify_device rows, and uses the position as the item
	 * id.
	 */
	private class DeviceAdapter extends BaseAdapter {

		public List<DeviceListItem> deviceListItems;
		private Context mContext;

		DeviceAdapter(Context context, List<DeviceListItem> deviceListItems) {
			this.mContext = context;
			this.deviceListItems = deviceListItems;
		}

		/**
		 * Swaps the list reference and redraws. The list passed in is used as is, not copied.
		 */
		public void setData(List<DeviceListItem> deviceListItems) {
			this.deviceListItems = deviceListItems;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return deviceListItems.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row and caches its four child views only for a new row. Recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_verify_device, null);
				holder = new ViewHolder();
				holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
				holder.tvDeviceName = convertView.findViewById(R.id.tvDeviceName);
				holder.tvDeviceShare = convertView.findViewById(R.id.tvDeviceShare);
				holder.tvDeviceState = convertView.findViewById(R.id.tvDeviceState);
				convertView.setTag(holder);
			} else {
				// 复用的条目视图需要重新绑定当前位置的数据
				holder = (ViewHolder) convertView.getTag();
			}

			GlideHelper.displayCircleImageView(holder.ivAvatar, deviceListItems.get(position).devImg, R.drawable.ic_default_user_icon,
					R.drawable.ic_default_user_icon);
			holder.tvDeviceName.setText(deviceListItems.get(position).devName);
			holder.tvDeviceShare.setText("共享" + deviceListItems.get(position).devShare);
			// Only isOline == 1 shows online. Any other value, such as 0, shows offline.
			if (deviceListItems.get(position).isOline == 1) {
				holder.tvDeviceState.setText("设备在线");
			} else {
				holder.tvDeviceState.setText("设备离线");
			}
			return convertView;
		}

		public class ViewHolder {
			public CircleTextImageView ivAvatar;
			public TextView tvDeviceName;
			public TextView tvDeviceState;
			public TextView tvDeviceShare;
		}
	}
}
