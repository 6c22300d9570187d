/*
 * Combines several section adapters into one RecyclerView adapter on a grid. Each added section is
 * flattened into cache items, one per position, holding a global view type (the section's
 * initViewType plus its local type) and a span width. The span lookup and getItemViewType read
 * those items. Holder creation and binding are handed back to the owning section using local types
 * and positions. Add sections and then call buildAll; clearData resets everything, including the
 * shared recycled-view pool.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.talbevan.utils.view.ptr.NpaGridLayoutManager;
import cn.talbevan.utils.view.ptr.PtrRecyclerSectionAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class BaseSectionManagerAdapter extends PtrRecyclerSectionAdapter{
    public RecyclerView mRecyclerView;
    /**
     * Total span count of the grid; set it before bindLayoutManager and before adding sections,
     * since both read it.
     */
    public int comMultiColumnSize;
    /**
     * Maps each global view type, and each initViewType, to the section that creates its holders;
     * a later section with the same types replaces the entry.
     */
    public SparseArray<BaseSectionRecyclerAdapter> cacheAdapterClassV2 = new SparseArray<>();
    private ArrayList<BaseSectionRecyclerAdapter> adapterList = new ArrayList<>();
    public ArrayList<CacheItem> cacheItemArrayList = new ArrayList<CacheItem>();

    public BaseSectionManagerAdapter(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.mRecyclerView = recyclerView;
    }

    public void bindLayoutManager(int orientation) {
        final NpaGridLayoutManager layoutManager = new NpaGridLayoutManager(getContext(), comMultiColumnSize, orientation, false);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return BaseSectionManagerAdapter.this.getSpanSize(position);
            }
        });
        mRecyclerView.setAdapter(this);
    }

    /**
     * The load-more row and any position past the cached items take the full width.
     */
    public int getSpanSize(int position) {
        if (isLoadMoreItem(position)) {
            return comMultiColumnSize;
        }
        if (position < cacheItemArrayList.size()) {
            return cacheItemArrayList.get(position).spanSize;
        }

        return comMultiColumnSize;
    }

    @Override
    public int getContentItemCount() {
        return cacheItemArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMoreItem(position)) {
            return TYPE_LOAD_MORE;
        }
        return cacheItemArrayList.get(position).viewType;
    }

    public void clearData() {
        adapterList.clear();
        cacheItemArrayList.clear();
        cacheAdapterClassV2.clear();
        mRecyclerView.getRecycledViewPool().clear();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Records each section's start: sections of 3, 5 and 2 items get 0, 3 and 8.
     */
    public void buildAll() {
        int beginPosition = 0;
        for (BaseSectionRecyclerAdapter sectionAdapter : adapterList) {
            sectionAdapter.beginPosition = beginPosition;
            beginPosition += sectionAdapter.getItemCount();
        }

        notifyDataSetChanged();
    }

    /**
     * Copies the list first because clearData empties adapterList; re-adding recomputes every
     * cache item from current counts and types.
     */
    public void refreshAllData() {
        ArrayList<BaseSectionRecyclerAdapter> tempAdapterList = new ArrayList<>();
        tempAdapterList.addAll(adapterList);
        clearData();
        for (BaseSectionRecyclerAdapter adapter : tempAdapterList) {
            addBaseSectionAdapter(adapter);
        }
        buildAll();
    }

    public void addBaseSectionAdapter(BaseSectionRecyclerAdapter sectionAdapter) {
        adapterList.add(sectionAdapter);
        HashSet<Integer> integerHashSet = new HashSet<>();
        for (int i = 0; i < sectionAdapter.getItemCount(); i++) {
            CacheItem cacheItem = new CacheItem();
            // Sections of the same class share initViewType and so share global types.
            cacheItem.viewType = sectionAdapter.initViewType + sectionAdapter.getItemViewType(i);
            if (sectionAdapter.isHeaderView(i) || sectionAdapter.isBottomView(i)) {
                cacheItem.spanSize = comMultiColumnSize;
            } else {
                // 6 spans with 3 columns gives each content item 2 spans, three to a row, while
                // headers and bottoms fill all 6.
                cacheItem.spanSize = comMultiColumnSize / sectionAdapter.getContentColumnSize(i - sectionAdapter.getHeaderCount());
            }
            integerHashSet.add(cacheItem.viewType);
            cacheItemArrayList.add(cacheItem);
        }
        BaseSectionRecyclerAdapter registeredAdapter = cacheAdapterClassV2.get(sectionAdapter.initViewType);
        // The first section for an initViewType sets small pool limits; a later one sharing it
        // raises them, e.g. columnSize 2 gives 8 then 16 holders for reusable local type 1.
        if (registeredAdapter == null) {
            cacheAdapterClassV2.put(sectionAdapter.initViewType, sectionAdapter);
            for (Integer key : integerHashSet) {
                cacheAdapterClassV2.put(key, sectionAdapter);
                if (key - sectionAdapter.initViewType == 1 && sectionAdapter.reUseable) {
                    mRecyclerView.getRecycledViewPool().setMaxRecycledViews(key, sectionAdapter.columnSize * 4);
                } else {
                    mRecyclerView.getRecycledViewPool().setMaxRecycledViews(key, 1);
                }
            }
        } else {
            for (Integer key : integerHashSet) {
                cacheAdapterClassV2.put(key, sectionAdapter);
                if (key - sectionAdapter.initViewType == 1 && sectionAdapter.reUseable) {
                    mRecyclerView.getRecycledViewPool().setMaxRecycledViews(key, sectionAdapter.columnSize * 8);
                } else {
                    mRecyclerView.getRecycledViewPool().setMaxRecycledViews(key, 3);
                }
            }
        }
    }
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adds up item counts until the position falls inside a section, then binds with the
        // position relative to that section's start.
        int tempMaxPosition = 0;
        for (BaseSectionRecyclerAdapter sectionAdapter : adapterList) {
            int newTempMaxPosition = tempMaxPosition + sectionAdapter.getItemCount();
            if (position < newTempMaxPosition) {
                sectionAdapter.onBindViewHolder(holder, position - tempMaxPosition);
                return;
            } else {
                tempMaxPosition = newTempMaxPosition;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return onCreateLoadMoreView(parent);
        } else {
            return onCreateSectionHolder(parent, viewType);
        }
    }

    /**
     * Asks the owner of the global type for a holder of the local type; an unknown type is logged
     * and yields null.
     */
    public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent, int viewType) {
        BaseSectionRecyclerAdapter registeredAdapter = cacheAdapterClassV2.get(viewType);
        if (registeredAdapter != null) {
            return registeredAdapter.onCreateViewHolder(parent, viewType - registeredAdapter.initViewType);
        }
        Log.e("xxx", "On onCreateSectionHolder Error: " + viewType);
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        Log.e("xxx", "BaseSectionManagerAdapter onCreateContentView Error: ");
        return null;
    }

    class CacheItem {
        int viewType;
        int spanSize;
    }
}
