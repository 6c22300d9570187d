/*
 * Supplies the content section of a sectioned RecyclerView with one row per message item.
 * onCreateContentView inflates the row, and onBindContentViewHolder fills in the title, the body
 * and the unread marker. A click on a row posts a status update for that message, logs a behavior
 * code chosen by the adapter's msgType, and then opens the device request screen with the item's
 * fields. The item list is held by reference, so the count and the bindings reflect whatever the
 * caller's list holds at bind time.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.adapter.BaseSectionRecyclerAdapter;
import cn.talbevan.dmlocator.base.adapter.BaseViewHolder;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgItem;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.network.utils.JsonObjectResponseHandler;
import cn.talbevan.dmlocator.model.other.UserBehavior;

import java.util.List;

import org.json.JSONObject;

public class MessageContentAdapter extends BaseSectionRecyclerAdapter {

    /**
     * Shared by reference with the caller; getContentItemCount reads its size directly, so it must
     * not be null.
     */
    public List<MsgItem> items;
    public Context context;
    /**
     * Message category passed through to the click handler, where it picks the behavior code and
     * is forwarded to the next screen.
     */
    public int msgType;

    public MessageContentAdapter(Context context, int msgType, List<MsgItem> items) {
        super(context);
        this.items = items;
        this.context = context;
        this.msgType = msgType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        // Inflated with attachToRoot false so that the RecyclerView, not the inflater, adds the
        // row to parent.
        View view = mLayoutInflater.inflate(R.layout.item_msgcontent, parent, false);
        return new MessageContentViewHolder(view);
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the holder type check, so position must lie within items even
        // for other holder types.
        final MsgItem item = items.get(position);
        if (holder instanceof MessageContentViewHolder) {
            final MessageContentViewHolder viewHolder = (MessageContentViewHolder) holder;
            viewHolder.msg_title.setText(item.msgTitle);
            viewHolder.desc.setText(item.msgContent);

            // Status 1 hides the red marker; any other value, including 0 or an unknown code,
            // shows it, so only an explicit 1 counts as read.
            if (item.status == 1) {
                viewHolder.msg_rd.setVisibility(View.GONE);
            } else {
                viewHolder.msg_rd.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind and captures the final item, so a recycled
            // row acts on the message it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The next screen opens straight away without waiting for the server reply,
                    // and a failed post is only logged.
                    sendUpdateStatusPost(String.valueOf(item.msgId));

                    // Types 1 to 5 each log their own behavior code; any other type, such as 6,
                    // logs nothing but still opens the request screen.
                    if (msgType == 1) {
                        UserBehavior.writeBehavorior("07010101");
                    } else if (msgType == 2) {
                        UserBehavior.writeBehavorior("07010102");
                    } else if (msgType == 3) {
                        UserBehavior.writeBehavorior("07010103");
                    } else if (msgType == 4) {
                        UserBehavior.writeBehavorior("07010104");
                    } else if (msgType == 5) {
                        UserBehavior.writeBehavorior("07010105");
                    }

                    ActivityCenter.startDeviceRequest(context, item.devId, item.opType, item.msgId, item.msgContent, item.msgTitle, msgType);
                }
            });

        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; the generated
     * binding fills the four views from the BindView ids.
     */
    public class MessageContentViewHolder extends BaseViewHolder {

        @BindView(R.id.msg_title)
        public TextView msg_title;

        @BindView(R.id.desc)
        public TextView desc;

        @BindView(R.id.goto_see)
        public TextView goto_see;

        @BindView(R.id.msg_rd)
        public ImageView msg_rd;


        public MessageContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Marks the message as read on the server
    private void sendUpdateStatusPost(final String msgId) {
        HttpUnit unit = new HttpUnit();
        unit.put("msgId", msgId);
        unit.put("opType", 1);
        // All three callbacks only write to the log, so nothing in the adapter, such as the red
        // marker, changes when the reply arrives.
        ContentHttpHelper.requestPost(URLCenter.updateMsgStatus(), unit, new JsonObjectResponseHandler(true) {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("response", "response" + result.optString("resultMessage"));
            }

            @Override
            public void onSuccess(String responseBody) {
                Log.i("response", responseBody);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.i("response", throwable.toString());
            }


        });
    }

}
