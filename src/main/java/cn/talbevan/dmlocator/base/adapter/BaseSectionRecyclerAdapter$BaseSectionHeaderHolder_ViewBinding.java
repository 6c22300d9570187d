/*
 * Binds the section header holder's fields to views found by id in the inflated header and clears
 * them again on unbind. The constructor runs on the UI thread with the header layout as source.
 * Each lookup is required, so a missing id or a view of the wrong type fails at once with an error
 * naming the field. unbind nulls every bound field and drops the target, so a second call throws
 * IllegalStateException.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

public class BaseSectionRecyclerAdapter$BaseSectionHeaderHolder_ViewBinding<T extends BaseSectionRecyclerAdapter.BaseSectionHeaderHolder> implements Unbinder {
    protected T target;

    @UiThread
    public BaseSectionRecyclerAdapter$BaseSectionHeaderHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.contentView = Utils.findRequiredView(source, R.id.section_header_content, "field 'contentView'");
        target.leftIcon = Utils.findRequiredViewAsType(source, R.id.section_header_left_icon, "field 'leftIcon'", ImageView.class);
        target.rightIcon = Utils.findRequiredViewAsType(source, R.id.section_header_right_icon, "field 'rightIcon'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.section_header_title, "field 'titleView'", TextView.class);
        target.rightTextView = Utils.findRequiredViewAsType(source, R.id.section_header_right_text, "field 'rightTextView'", TextView.class);
        target.rightIcon0 = Utils.findRequiredViewAsType(source, R.id.section_header_right_icon0, "field 'rightIcon0'", ImageView.class);
        target.rightItemView = Utils.findRequiredViewAsType(source, R.id.section_header_right_item, "field 'rightItemView'", ViewGroup.class);
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reading the target first lets the null check detect an earlier unbind.
        T target = this.target;
        if (target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.contentView = null;
        target.leftIcon = null;
        target.rightIcon = null;
        target.titleView = null;
        target.rightTextView = null;
        target.rightIcon0 = null;
        target.rightItemView = null;
        target.subTitle = null;

        this.target = null;
    }
}
