/*
 * ImageView with one extra call, recycle, which clears its image.
 */
package cn.talbevan.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can let go of its image when its page is gone.
 */
public class RecycleImageView extends ImageView {

    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the image so its bitmap can be collected. The bitmap is not recycle()d: drawables
     * from resources share it with other users.
     */
    public void recycle() {
        // After this the view shows nothing until an image is set again.
        setImageDrawable(null);
    }
}
