/*
 * A RelativeLayout subclass that adds no behavior; every constructor passes its arguments
 * unchanged to the parent.
 */
package cn.talbevan.dmlocator.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TopInfoBar extends RelativeLayout {


    public TopInfoBar(Context context) {
        super(context);
    }

    public TopInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The four-argument parent constructor exists only from API 21, hence the annotation, and
     * older devices must not call it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopInfoBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
