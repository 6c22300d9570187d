/*
 * Holder for the simple list item layout, with a title, a line and two icons that start hidden.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;

public class SimpleItemViewHolder extends BaseViewHolder {

    @BindView(R.id.item_simple_left_icon)
    public ImageView itemLeftIcon;
    @BindView(R.id.item_simple_title)
    public TextView titleView;
    @BindView(R.id.item_simple_right_icon)
    public ImageView itemRightIcon;
    @BindView(R.id.item_simple_line)
    public View itemLine;

    /**
     * The base constructor has already bound the fields, so the icons can be hidden here.
     */
    public SimpleItemViewHolder(View itemView) {
        super(itemView);
        itemRightIcon.setVisibility(View.GONE);
        itemLeftIcon.setVisibility(View.GONE);
    }

    /**
     * Inflates against the parent for layout params without attaching it, as RecyclerView
     * requires.
     */
    public static SimpleItemViewHolder createSimpleItemViewHolder(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_simple, viewGroup, false);
        return new SimpleItemViewHolder(view);
    }
}
