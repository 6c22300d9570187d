/*
 * Lists devices in a plain list view, with each row showing the device's avatar, name, share text
 * and online state beside a bordered settings button. Tapping the row or the button records a user
 * behavior entry and opens the fence list for that device's devId. setData swaps in a new list and
 * refreshes the rows.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.view.CircleTextImageView;

import java.util.List;

public class FenceDeviceAdapter extends BaseAdapter {
    List<DeviceListItem> list;
    public LayoutInflater layoutInflater;
    public Context context;

    /**
     * 刷新数据
     *
     * @param list
     */
    public void setData(List<DeviceListItem> list) {
        // The list is stored by reference, and a null list makes getCount throw on the next
        // refresh.
        this.list = list;
        this.notifyDataSetChanged();
    }

    public FenceDeviceAdapter(Context context, List<DeviceListItem> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so the holder only
        // gathers the views for this one call.
        convertView = layoutInflater.inflate(R.layout.item_fence_device, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
        holder.tvDeviceName = convertView.findViewById(R.id.tvDeviceName);
        holder.tvDeviceShare = convertView.findViewById(R.id.tvDeviceShare);
        holder.tvDeviceState = convertView.findViewById(R.id.tvDeviceState);
        holder.settings = convertView.findViewById(R.id.settings);

        //背景
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        // Draws a white rectangle with 5-pixel corners and a 1-pixel border, built anew for each
        // row.
        myGrad.setCornerRadius(5);
        myGrad.setStroke(1, Color.parseColor("#FFBC3C"));
        myGrad.setColor(Color.WHITE);
        holder.settings.setBackgroundDrawable(myGrad);

        holder.tvDeviceName.setText(list.get(position).devName);
        // Only isOline 1 counts as online, and any other value shows offline.
        if (list.get(position).isOline == 1) {
            holder.tvDeviceState.setText("设备在线");
        } else {
            holder.tvDeviceState.setText("设备离线");
        }
        holder.tvDeviceShare.setText(list.get(position).devShare);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row and the button log the same behavior code and open the same screen, so
                // either tap does the same thing.
                UserBehavior.writeBehavorior("0800");
                ActivityCenter.startFenceList(context, list.get(position).devId);
            }
        });

        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserBehavior.writeBehavorior("0800");
                ActivityCenter.startFenceList(context, list.get(position).devId);
            }
        });


        // The default user icon is passed for both fallback drawable arguments.
        GlideHelper.displayCircleImageView(holder.ivAvatar, list.get(position).devImg, R.drawable.ic_default_user_icon,
                R.drawable.ic_default_user_icon);
        return convertView;
    }

    /**
     * Filled afresh in each getView and not attached to the row, so it lasts only for that call.
     */
    public class ViewHolder {
        public CircleTextImageView ivAvatar;
        public TextView tvDeviceName;
        public TextView tvDeviceShare;
        public TextView tvDeviceState;
        public Button settings;
    }

}
