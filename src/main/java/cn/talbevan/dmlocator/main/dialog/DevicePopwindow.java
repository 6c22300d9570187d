/*
 * Shows a full-width horizontal strip of devices, each drawn as a round image with a short name,
 * and passes the tapped device to a Result callback. The constructor inflates the layout and
 * attaches a DeviceAdapter over the caller's list. The adapter holds that same list reference, so
 * the caller's changes to it appear once the adapter is notified.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseApplication;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.utils.view.CircleTextImageView;
import cn.talbevan.utils.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class DevicePopwindow extends PopupWindow {

    public interface Result {
        void onResult(DeviceListItem data);
    }

    public HorizontalListView horizontalListView;
    public DeviceAdapter adapter;

    /**
     * The initial empty list is replaced in the constructor by the caller's list. Passing null
     * therefore leaves this null, and the adapter then fails in getCount.
     */
    List<DeviceListItem> list = new ArrayList<>();

    public DevicePopwindow(Context context, List<DeviceListItem> list, final Result listener) {
        super(context);
        this.list = list;
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        this.setOutsideTouchable(false);
        this.setFocusable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 引入窗口配置文件
        View contentView = inflater.inflate(R.layout.layout_device_horizonallistview, null, false);
        this.setContentView(contentView);
        horizontalListView = contentView.findViewById(R.id.horizontallist);
        adapter = new DeviceAdapter(list,listener);
        horizontalListView.setAdapter(adapter);

    }

    public class DeviceAdapter extends BaseAdapter {
        private Result listener;
        private List<DeviceListItem> list;

        private LayoutInflater mLayoutInflater;

        public DeviceAdapter(List<DeviceListItem> list, Result listener) {
            this.list = list;
            this.listener = listener;

            mLayoutInflater = LayoutInflater.from(BaseApplication.getInstance());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row view; convertView is not consulted, and the holder is
            // only stored as the view's tag.
            View view = mLayoutInflater.inflate(R.layout.item_horizontal_device, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.device_img = view.findViewById(R.id.device_img);
            holder.device_name = view.findViewById(R.id.device_name);
            view.setTag(holder);

            GlideHelper.displayCircleImageView(holder.device_img, list.get(position).devImg, R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);
            // Names longer than four characters are cut to their first three plus an ellipsis, so
            // "Tracker" (7) becomes "Tra...". A four-character name is shown whole, and a null
            // devName throws here.
            if (list.get(position).devName.length() > 4){
                holder.device_name.setText(list.get(position).devName.substring(0, 3) + "...");
            }
            else{
                holder.device_name.setText(list.get(position).devName);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so a click reports whatever item sits at that
                    // index in the list when tapped.
                    listener.onResult(list.get(position));
                }
            });

            return view;
        }


        public class ViewHolder {
            CircleTextImageView device_img;
            TextView device_name;
        }
    }

}
