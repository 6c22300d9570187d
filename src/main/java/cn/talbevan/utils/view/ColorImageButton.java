/*
 * Darkens the button's image while it is pressed by reacting to each drawable state change.
 */
package cn.talbevan.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton whose image darkens while it is pressed.
 */
public class ColorImageButton extends ImageButton {

    public ColorImageButton(Context context) {
        super(context);
    }

    public ColorImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Black at alpha 0x50 with SRC_ATOP shades only the image's own non-transparent pixels
            // and leaves its transparent areas clear.
            setColorFilter(Color.argb(0x50, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clears any colour filter, including one set elsewhere, on every state change while
            // not pressed.
            clearColorFilter();
        }
    }
}
