package cn.talbevan.dmlocator.model.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talbevan.utils.ScreenUtils;
import cn.talbevan.utils.StringUtils;

/**
 * A spinner on a dark rounded panel, with msg below it when msg is not empty.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int pad = ScreenUtils.dipToPx(20);
        panel.setPadding(pad, pad, pad, pad);
        panel.setMinimumWidth(ScreenUtils.dipToPx(100));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(ScreenUtils.dipToPx(8));
        panel.setBackground(bg);

        panel.addView(new ProgressBar(context));
        if (!StringUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            text.setPadding(0, ScreenUtils.dipToPx(10), 0, 0);
            panel.addView(text);
        }
        setContentView(panel);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
