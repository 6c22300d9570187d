/*
 * Wraps a RecyclerView, built in the constructor and filling the layout, in a SwipeRefreshLayout.
 * A pull down reaches OnRefreshListener through an adapter, and a forward scroll that reaches the
 * last item asks OnLoadMoreListener for more. The caller sets a LinearLayoutManager and an adapter
 * on getRefreshableView(), and calls onRefreshComplete or refreshComplete when its reload is done.
 * Until then isRefreshing() holds load more back.
 */
package cn.talbevan.utils.view.ptr;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView with pull-down refresh and, optionally, loading more when scrolled to its end.
 */
public class PtrRecyclerView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onPullDownToRefresh(PtrRecyclerView view);
    }

    public interface OnLoadMoreListener {
        boolean hasMore();

        void onPullUpToLoadMore(PtrRecyclerView view);
    }

    private final RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;

    public PtrRecyclerView(Context context) {
        this(context, null);
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dx or dy must be positive, because RecyclerView reports onScrolled(0, 0) after a
                // layout pass; setting an adapter alone never triggers load more. Nothing here
                // marks a load as running, so each further scroll step at the end calls the
                // listener again while hasMore() is true.
                if ((dy > 0 || dx > 0) && loadMoreListener != null && !isRefreshing() && atEnd()
                        && loadMoreListener.hasMore()) {
                    loadMoreListener.onPullUpToLoadMore(PtrRecyclerView.this);
                }
            }
        });
    }

    private boolean atEnd() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Only a LinearLayoutManager or a subclass of it counts; any other manager never reaches
        // the end. With no items the last visible position is -1 and the count minus one is also
        // -1, so an empty list counts as at its end.
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1;
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onPullDownToRefresh(PtrRecyclerView.this);
            }
        });
    }

    public void setAutoLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Hides the refresh indicator.
     */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
