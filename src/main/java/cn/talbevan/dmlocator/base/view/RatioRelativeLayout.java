/*
 * Keeps a RelativeLayout at a fixed height-to-width ratio by re-measuring after a normal pass. The
 * ratio and two pixel offsets come from XML attributes, and the ratio can also be set with
 * setFixedRatio. When the declared layout width is 0, the width follows the measured height.
 * Otherwise, when the declared height is neither MATCH_PARENT nor WRAP_CONTENT, the height follows
 * the measured width.
 */
package cn.talbevan.dmlocator.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.talbevan.dmlocator.R;

/**
 * 自适应长宽的布局
 */
public class RatioRelativeLayout extends RelativeLayout {
    /**
     * Height-to-width ratio applied in onMeasure. A value of 0 or less (the default -1) turns the
     * resizing off.
     */
    float fixedRatio = -1;
    /**
     * Pixels subtracted from the measured width before the ratio is applied. It is read with
     * getDimension, so dp values from XML arrive already converted to pixels.
     */
    float widthOffset = 0;
    /**
     * Pixels subtracted from the measured height when the width is derived from it.
     */
    float heightOffset = 0;
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setViewAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleRes is not passed on, so attributes are resolved with 0 as the default style
        // resource.
        setViewAttributes(context, attrs, defStyleAttr);
    }

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setViewAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout, defStyleAttr, 0);
        fixedRatio = typedArray.getFloat(R.styleable.RatioRelativeLayout_fixedRatio, fixedRatio);
        widthOffset = typedArray.getDimension(R.styleable.RatioRelativeLayout_widthOffset, widthOffset);
        heightOffset = typedArray.getDimension(R.styleable.RatioRelativeLayout_heightOffset, heightOffset);

        typedArray.recycle();
    }

    /**
     * Does not request a new layout, so the new ratio takes effect on the next measure pass.
     */
    public void setFixedRatio(float fixedRatio) {
        this.fixedRatio = fixedRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height0 = getLayoutParams().height;
        int width0 = getLayoutParams().width;

        if (fixedRatio <= 0)
            return;

        //宽度为0的时候,用高度控制宽度
        if (width0 == 0){
            int height = getMeasuredHeight();
            // Example: with measured height 300, heightOffset 20 and ratio 0.5, the width is
            // (300-20)/0.5 = 560 and the height stays 300.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((height - heightOffset) / fixedRatio), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }else {
            if (height0 != LayoutParams.MATCH_PARENT && height0 != LayoutParams.WRAP_CONTENT){//高度不是match_parent或wrap_content时,使用宽度控制高度
                int width = getMeasuredWidth();
                // Example: with width 400, widthOffset 40 and ratio 0.75, the height is
                // 0.75*(400-40) = 270, and the int cast drops any fraction.
                int height = (int) (fixedRatio * (width - widthOffset));
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }

    }
}
