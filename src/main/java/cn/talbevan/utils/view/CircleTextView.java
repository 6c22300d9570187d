/*
 * Paints a circle behind the normal TextView text: a filled disc and, when the stroke width is
 * positive, a ring. Both are centred and sized by the smaller side. Colours and width change
 * through the setters, each of which redraws the view.
 */
package cn.talbevan.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn over a filled circle with a border.
 */
public class CircleTextView extends TextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        // Both colours start at 0, which is fully transparent, so nothing shows until a setter
        // gives a colour.
        fillPaint.setColor(0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int px) {
        borderPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = borderPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke is centred on its radius, so drawing it at radius - border/2 keeps its outer
        // edge at the view's edge and its inner edge where the fill stops. A 100 by 80 view with
        // border 4 has radius 40, a fill out to 36 and a ring from 36 to 40.
        canvas.drawCircle(cx, cy, radius - border, fillPaint);
        if (border > 0) {
            canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
        }
        // Text is drawn last so it sits on top of the circle.
        super.onDraw(canvas);
    }
}
