package cn.talbevan.dmlocator.main.controller.gmhomeaccount.photocrop;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * The capture frame over the photo; the area it covers is the one cropped.
 */
public class Capture3View extends View {

    public Capture3View(Context context) {
        super(context);
    }

    public Rect getCaptureRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
}
