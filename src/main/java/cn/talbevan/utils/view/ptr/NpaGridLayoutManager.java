/*
 * Grid layout manager that keeps all of GridLayoutManager's behaviour except predictive item
 * animations, which it always reports as unsupported.
 */
package cn.talbevan.utils.view.ptr;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager without predictive item animations: the section adapters change their data
 * with notifyDataSetChanged, which predictive animations do not survive.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public NpaGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass that predictive animations need.
        return false;
    }
}
