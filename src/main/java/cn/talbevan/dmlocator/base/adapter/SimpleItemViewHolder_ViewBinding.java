/*
 * Binds the simple item holder's four fields to views found by id in the item layout. A missing
 * view, or one of the wrong type, fails with an error naming the field. unbind nulls those fields
 * and the target, so a second call throws IllegalStateException.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

public class SimpleItemViewHolder_ViewBinding<T extends SimpleItemViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public SimpleItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.itemLeftIcon = Utils.findRequiredViewAsType(source, R.id.item_simple_left_icon, "field 'itemLeftIcon'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.item_simple_title, "field 'titleView'", TextView.class);
        target.itemRightIcon = Utils.findRequiredViewAsType(source, R.id.item_simple_right_icon, "field 'itemRightIcon'", ImageView.class);
        // The line only has to exist, so it is kept as a plain View without a type check.
        target.itemLine = Utils.findRequiredView(source, R.id.item_simple_line, "field 'itemLine'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.itemLeftIcon = null;
        target.titleView = null;
        target.itemRightIcon = null;
        target.itemLine = null;

        this.target = null;
    }
}
