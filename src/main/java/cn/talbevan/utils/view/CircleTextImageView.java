/*
 * Draws the ImageView's normal content into an offscreen layer, then erases everything outside a
 * circle centred in the view. It does this with an inverse-filled path and DST_OUT paint.
 * onSizeChanged rebuilds the path for each size, so the circle uses the smaller side: a 120 by 80
 * view gets radius 40 centred at (60, 40).
 */
package cn.talbevan.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView cut to the largest circle that fits in it. The cut is drawn in onDraw (no outline
 * clipping), so it also shows in a drawing cache of a view that was never attached.
 */
public class CircleTextImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();

    public CircleTextImageView(Context context) {
        this(context, null);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DST_OUT removes destination pixels wherever the mask is drawn, and INVERSE_WINDING makes
        // the mask cover the outside of the circle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mask.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mask.reset();
        mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the 6-argument saveLayer, because minSdkVersion is 16
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // super.onDraw renders into the layer, so the erase below touches only the image and not
        // whatever lies beneath the view.
        super.onDraw(canvas);
        // clears everything outside the circle
        canvas.drawPath(mask, maskPaint);
        // Restoring composites the cut image back onto the canvas; without the layer, DST_OUT
        // would clear the parent's pixels too.
        canvas.restoreToCount(layer);
    }
}
