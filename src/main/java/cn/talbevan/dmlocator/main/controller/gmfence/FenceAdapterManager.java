/*
 * Holds the fence list's sections for a RecyclerView. setupData wraps each batch of FenceItems in
 * a new FenceAdapter and adds it as a section, and cleanBuild removes them all. The saved-instance
 * bundle given here is passed on to every FenceAdapter for its map views.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import cn.talbevan.dmlocator.base.adapter.BaseSectionManagerAdapter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.handle.BaseHandler;
import cn.talbevan.dmlocator.model.handle.BaseHandlerCallback;

import java.util.List;

public class FenceAdapterManager extends BaseSectionManagerAdapter implements BaseHandlerCallback {
    public Context context;

    public FenceAdapter adapter = null;
    public BaseHandler mHandler = null;

    List<FenceItem> contents;
    public Bundle bundle;

    public FenceAdapterManager(Context con, RecyclerView rv, Bundle savedInstanceState) {
        super(rv);
        context = con;
        comMultiColumnSize = 12;
        mHandler = new BaseHandler(this);
        bundle = savedInstanceState;
    }


    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Null input is ignored. A pull refresh clears the old sections first, and any other refresh
     * type appends the batch as one more section, while contents keeps only the latest batch.
     */
    public void setupData(List<FenceItem> items, int refreshType) {
        if (items == null) return;

        if (refreshType == GmFenceListActivity.PULL_REFRESH) {
            this.clearData();
        }
        this.contents = items;
        adapter = new FenceAdapter(context, items, bundle);
        if (adapter != null) {
            this.addBaseSectionAdapter(adapter);
            this.notifyDataSetChanged();
        }
    }

    /**
     * The adapter field is kept; getItemCount counts the cleared sections, so it reports 0.
     */
    public void cleanBuild() {
        this.clearData();
        contents = null;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count covers the rows of every section added since the last clear.
        if(adapter == null) {
            return 0;
        }
        // The count stays zero until setupData has created an adapter.
        return getContentItemCount();
    }

    public List<FenceItem> getItems(){
        return  contents;
    }
}
