/*
 * Base holder that keeps the item view and, on construction, binds the annotated fields of
 * subclasses to views inside it.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        ButterKnife.bind(this, this.view);
    }
}
