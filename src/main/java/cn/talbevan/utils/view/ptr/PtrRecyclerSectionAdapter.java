/*
 * Maps adapter positions onto three consecutive ranges and sends view creation and binding to
 * per-range hooks. Subclasses supply the content count, content views and content binding. Header,
 * bottom and load-more rows default to blank placeholder views with empty binding. getItemViewType
 * and onBindViewHolder both test header first, then bottom, then load-more, and content last, so
 * the ranges must not overlap and the counts need to be zero or more.
 */
package cn.talbevan.utils.view.ptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of one section: mHeaderCount header rows, the content rows, then mBottomCount bottom
 * rows. Local view types: header 0, content 1, bottom 2; a position past them all is a
 * load-more row (TYPE_LOAD_MORE).
 */
public abstract class PtrRecyclerSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_BOTTOM = 2;
    /**
     * Far from the section types, which are shifted by a hashCode.
     */
    public static final int TYPE_LOAD_MORE = Integer.MIN_VALUE;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * The counts are plain fields, so changing them does not notify the RecyclerView on its own.
     */
    protected int mHeaderCount;
    protected int mBottomCount;

    public PtrRecyclerSectionAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getContentItemCount();

    public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public int getHeaderCount() {
        return mHeaderCount;
    }

    public void setHeaderCount(int count) {
        mHeaderCount = count;
    }

    public void setBottomCount(int count) {
        mBottomCount = count;
    }

    public boolean isHeaderView(int position) {
        return position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        int start = mHeaderCount + getContentItemCount();
        return position >= start && position < start + mBottomCount;
    }

    /**
     * True for any position at or past getItemCount(), which itself counts no load-more row.
     */
    public boolean isLoadMoreItem(int position) {
        return position >= mHeaderCount + getContentItemCount() + mBottomCount;
    }

    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    /**
     * With 1 header, 5 content rows and 2 bottom rows, position 0 is the header, 1 to 5 are
     * content, 6 and 7 are bottom, and 8 or more is load-more.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        if (isBottomView(position)) {
            return TYPE_BOTTOM;
        }
        if (isLoadMoreItem(position)) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderView(parent);
            case TYPE_BOTTOM:
                return onCreateBottomView(parent);
            case TYPE_LOAD_MORE:
                return onCreateLoadMoreView(parent);
            default:
                // Every type other than header, bottom and load-more, TYPE_CONTENT included,
                // builds a content view.
                return onCreateContentView(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderView(position)) {
            // Header positions are passed unchanged, since they already start at 0.
            onBindHeaderViewHolder(holder, position);
        } else if (isBottomView(position)) {
            // Bottom and content positions are made local: in the example above, position 7 binds
            // bottom row 1 and position 3 binds content row 2.
            onBindBottomViewHolder(holder, position - mHeaderCount - getContentItemCount());
        } else if (!isLoadMoreItem(position)) {
            onBindContentViewHolder(holder, position - mHeaderCount);
        }
    }

    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        return emptyHolder();
    }

    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        return emptyHolder();
    }

    public RecyclerView.ViewHolder onCreateLoadMoreView(ViewGroup parent) {
        return emptyHolder();
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    private RecyclerView.ViewHolder emptyHolder() {
        // A blank View with nothing bound, so a header, bottom or load-more row that is not
        // overridden shows nothing.
        return new RecyclerView.ViewHolder(new View(mContext)) {
        };
    }
}
