/*
 * Wraps MessageContentAdapter as a section of a sectioned RecyclerView adapter laid out on a
 * twelve-column grid. It builds a new section each time data arrives and reports the item count of
 * the latest section.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.talbevan.dmlocator.base.adapter.BaseSectionManagerAdapter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgItem;

import java.util.List;

public class MessageManagerAdapter extends BaseSectionManagerAdapter {

    public Context context;
    public MessageContentAdapter adapter;
    public List<MsgItem> contents;


    public MessageManagerAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        this.context = context;
        comMultiColumnSize = 12;
    }

    public void setupData(List<MsgItem> items, int msgType, int requestType) {
        if (items==null){
            return;
        }
        //上拉加载更多时不清空数据
        if(requestType == MessageDetailActivity.PULL_REFRESH){
            clearData();

        }
        // Kept so that getItems can hand the same list back for a load-more append.
        contents=items;

        adapter = new MessageContentAdapter(context, msgType, items);
        if (adapter != null) {
            addBaseSectionAdapter(adapter);
            notifyDataSetChanged();
        }

    }

    /**
     * 清空数据
     */
    public void cleanBuild() {
        clearData();
        contents=null;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Counts only the most recent content section, and is 0 before the first setupData.
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getContentItemCount();
        }
    }
    public List<MsgItem>  getItems() {
      return this.contents;

    }

}
