/*
 * Base for one section of the merged grid: an optional header row, content items and an optional
 * bottom row, plus shared layout helpers. initViewType offsets its local view types in the
 * manager. columnSize, reUseable and the span helpers feed the manager's span widths and pool
 * limits. Headers use a shared layout and become blank spacers when headerHeight is set. Bottoms
 * are empty views sized by footerHeight along the scroll axis, and setPadding spreads a horizontal
 * gap evenly across a row.
 */
package cn.talbevan.dmlocator.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.model.info.DeviceInfo;
import cn.talbevan.utils.ScreenUtils;
import cn.talbevan.utils.view.ptr.PtrRecyclerSectionAdapter;

public abstract class BaseSectionRecyclerAdapter extends PtrRecyclerSectionAdapter {
    /**
     * Gap in pixels that setPadding keeps at both row edges and between items.
     */
    public int itemSpace = DeviceInfo.dipToPx(10);
    /**
     * Global start position, written by the manager's buildAll.
     */
    public int beginPosition;
    public boolean isVertical = true;
    public boolean autoColumnSize = false;
    public int footerHeight = 0;
    public int headerHeight = 0;
    public int columnSize = 1;
    /**
     * Added to each local view type to make it unique in the merged adapter; the class hash
     * default gives every instance of a class the same types.
     */
    public int initViewType = 0;
    protected boolean reUseable = true;

    /**
     * The instance hash gives this section view types that differ from other instances of its
     * class; the flag also stops header and bottom holders being rebound.
     */
    protected void disableReuse() {
        this.reUseable = false;
        initViewType = hashCode();
    }

    public BaseSectionRecyclerAdapter(Context context) {
        super(context);
        initViewType = getClass().hashCode();
    }

    public int getColumnSize() {
        // With autoColumnSize, a short section narrows to its item count: columnSize 4 with 2
        // items gives 2, with 5 items gives 4.
        if (!autoColumnSize || getContentItemCount() > columnSize) return columnSize;
        return getContentItemCount();
    }

    public int getSpanSize(int position) {
        if (isHeaderView(position)) {
            return columnSize;
        }

        if (isBottomView(position)) {
            return columnSize;
        }
        return 1;
    }

    /**
     * Overridable per content index; the manager divides its span count by this value to size each
     * item.
     */
    public int getContentColumnSize(int positon) {
        return columnSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.gm_section_header, parent, false);
        BaseSectionHeaderHolder baseSectionHeaderHolder = new BaseSectionHeaderHolder(view);
        if (headerHeight > 0) {
            baseSectionHeaderHolder.setHeader(headerHeight, isVertical);
        }
        return baseSectionHeaderHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
        View view = new View(mContext);
        return new BaseSectionFooterHolder(view, footerHeight, isVertical);
    }

    protected void setPadding(int position, BaseViewHolder holder) {
        // A row of n items has n+1 gaps, and this is each item's share: itemSpace 10 and 3 columns
        // give 40/3, truncated to 13.
        int item_total_space = (int) (1.0 * (itemSpace * (getColumnSize() + 1)) / getColumnSize());
        int position_each = position % getColumnSize();
        int topPadding = holder.view.getPaddingTop();
        int bottomPadding = holder.view.getPaddingBottom();
        // Continuing the example, the first column gets left 10 and right 3, the last left 3 and
        // right 10, and the middle left 20-13=7 and right 26-20=6, keeping the edges and gaps near
        // 10; top and bottom padding are kept.
        if (position_each == 0) {
            holder.view.setPadding(itemSpace, topPadding, item_total_space - itemSpace, bottomPadding);
        } else if (position_each == getColumnSize() - 1) {
            holder.view.setPadding(item_total_space - itemSpace, topPadding, itemSpace, bottomPadding);
        } else {
            holder.view.setPadding(itemSpace * (position_each + 1) - item_total_space * position_each, topPadding, item_total_space * (position_each + 1) - itemSpace * (position_each + 1), bottomPadding);
        }
    }

    @Override
    public void onBindBottomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-reusable sections leave the holder as it was created.
        if (!reUseable) return;
        if (holder instanceof BaseSectionFooterHolder) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams.height != footerHeight) {
                layoutParams.height = footerHeight;
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!reUseable) return;
        super.onBindHeaderViewHolder(holder, position);
        if (holder instanceof BaseSectionHeaderHolder) {
            BaseSectionHeaderHolder baseSectionHeaderHolder = (BaseSectionHeaderHolder) holder;
            // A positive height makes the header a blank spacer; otherwise a recycled holder is
            // reset to a visible, empty, non-clickable 40 dp header.
            if (headerHeight > 0) {
                baseSectionHeaderHolder.setHeader(headerHeight, isVertical);
            } else {
                baseSectionHeaderHolder.contentView.setVisibility(View.VISIBLE);
                baseSectionHeaderHolder.rightItemView.setVisibility(View.VISIBLE);
                baseSectionHeaderHolder.rightTextView.setText("");
                baseSectionHeaderHolder.titleView.setText("");
                baseSectionHeaderHolder.rightItemView.setClickable(false);
                baseSectionHeaderHolder.rightItemView.setOnClickListener(null);
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams.height != ScreenUtils.dipToPx(40)) {
                    layoutParams.height = ScreenUtils.dipToPx(40);
                    holder.itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
        // A nonzero height adds a bottom row if none exists; zero leaves the count unchanged.
        if (this.footerHeight != 0 && mBottomCount == 0) {
            setBottomCount(1);
        }
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        // Same rule for the header row.
        if (this.headerHeight != 0 && mHeaderCount == 0) {
            setHeaderCount(1);
        }
    }


    /**
     * Header row holder whose second right icon starts hidden.
     */
    public static class BaseSectionHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.section_header_content)
        public View contentView;
        @BindView(R.id.section_header_left_icon)
        public ImageView leftIcon;
        @BindView(R.id.subTitle)
        public TextView subTitle;
        @BindView(R.id.section_header_title)
        public TextView titleView;
        @BindView(R.id.section_header_right_text)
        public TextView rightTextView;
        @BindView(R.id.section_header_right_icon)
        public ImageView rightIcon;
        @BindView(R.id.section_header_right_icon0)
        public ImageView rightIcon0;
        @BindView(R.id.section_header_right_item)
        public ViewGroup rightItemView;

        public View view;

        public BaseSectionHeaderHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, this.view);
            rightIcon0.setVisibility(View.GONE);
        }

        /**
         * Hides the content and sets the extent along the scroll axis: height when vertical, width
         * when horizontal. If the view has no params, new ones are created with the other
         * dimension matching the parent.
         */
        public void setHeader(int headerHeight, boolean isVertical) {
            contentView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams == null) {
                if (isVertical) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
                } else {
                    layoutParams = new ViewGroup.LayoutParams(headerHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else {
                if (isVertical) {
                    layoutParams.height = headerHeight;
                } else {
                    layoutParams.width = headerHeight;
                }
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Blank bottom row sized to footerHeight along the scroll axis, the same way as setHeader.
     */
    public static class BaseSectionFooterHolder extends RecyclerView.ViewHolder {

        public BaseSectionFooterHolder(View view, int footerHeight, boolean isVertical) {
            super(view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                if (isVertical) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
                } else {
                    layoutParams = new ViewGroup.LayoutParams(footerHeight, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            } else {
                if (isVertical) {
                    layoutParams.height = footerHeight;
                } else {
                    layoutParams.width = footerHeight;
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }

    public void onClickSectionHeader() {

    }
}
