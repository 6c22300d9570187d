/*
 * Lists message categories, each with an icon, a name and an unread count, and opens the message
 * screen for a category when its row is tapped. Each onResume and onRetry fetches the categories
 * again. A successful non-empty reply replaces the inner adapter's list and redraws the ListView,
 * while a null reply or a non-zero result code shows the error state. Row views are recycled
 * through a holder stored in the tag, so findViewById runs once per inflated row.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MessageType;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgTypeItem;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    public MessageTypeAdapter adapter;
    public ListView msglv;
    /**
     * Starts empty so the adapter has a non-null list to count before the first reply; setData
     * later swaps in the reply's list instead of filling this one.
     */
    public List<MsgTypeItem> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;

        setContentView(R.layout.activity_message_list);

        topNavBarView.navTitleView.setText("我的消息");
        msglv = findViewById(R.id.msglv);
        adapter = new MessageTypeAdapter(this, items);
        msglv.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        requestData();

    }


    public class MessageTypeAdapter extends BaseAdapter {

        public List<MsgTypeItem> msgTypeItems;
        public Context context;

        public MessageTypeAdapter(Context context, List<MsgTypeItem> msgTypeItems) {
            this.msgTypeItems = msgTypeItems;
            this.context = context;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards for the
         * ListView to redraw.
         */
        public void setData(List<MsgTypeItem> msgTypeItems) {

            this.msgTypeItems = msgTypeItems;
        }

        @Override
        public int getCount() {
            return msgTypeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return msgTypeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids carry no meaning across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MsgTypeItem item = (MsgTypeItem) getItem(position);
            MessageHolder holder = null;
            // A new row is inflated only when the ListView has none to recycle; a recycled row
            // brings its holder back through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msgtype, parent, false);
                holder = new MessageHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MessageHolder) convertView.getTag();
            }

            //按消息类型设置显示图片
            if ("1".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_system);
            } else if ("2".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_yuanli);
            } else if ("3".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_weilan);
            } else if ("4".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_battery);
            } else if ("5".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_signal);
            } else if ("6".equals(item.msgType)) {
                holder.msg_img.setImageResource(R.drawable.ic_msg_jinji);
            }

            holder.msg_name.setText(item.msgName);

            // msgNum is parsed as an integer: "0" hides the badge, and any other number, such as
            // "3", shows it with that text; a non-numeric value throws while binding.
            if (Integer.valueOf(item.msgNum) == 0) {
                holder.msg_reddot.setVisibility(View.GONE);

            } else {
                holder.msg_reddot.setVisibility(View.VISIBLE);
                holder.msg_reddot.setText(item.msgNum);
            }

            // Reset on each bind so a recycled row opens the category it currently shows; the
            // string type is parsed to the int the message screen takes.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCenter.startMessageContent(MessageListActivity.this, Integer.valueOf(item.msgType));

                }
            });


            return convertView;
        }

        /**
         * Plain holder, kept in the row's tag, that caches the three child views of an
         * item_msgtype row.
         */
        public class MessageHolder {

            public ImageView msg_img;
            public TextView msg_name;
            public TextView msg_reddot;

            MessageHolder(View view) {

                msg_img = view.findViewById(R.id.msg_img);
                msg_name = view.findViewById(R.id.msg_name);
                msg_reddot = view.findViewById(R.id.msg_reddot);
            }

        }
    }


    @Override
    public void onRetry() {
        super.onRetry();
        requestData();

    }


    public void requestData() {

        // No query parameters are sent, and the reply is parsed into MessageType.
        ContentHttpHelper.requestGet(URLCenter.getMsgType(), null, new GMJBeanHttpResponseHandler<MessageType>(MessageType.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, MessageType data, String information) {

                if (data == null) {
                    showDataErrorStateTip();
                    return;
                }
                if (data.resultCode == 0) {
                    // An empty reply only shows the empty tip; the adapter keeps whatever list it
                    // already had.
                    if (data.items.size() == 0) {
                        showLoadingStateEmpty("这里空空如也");
                    } else {
                        // The state tip is hidden before the new list is set and redrawn.
                        hideLoadingStateTip();
                        adapter.setData(data.items);
                        adapter.notifyDataSetChanged();

                    }

                } else {
                    showDataErrorStateTip();

                }

            }
        });
    }
}
