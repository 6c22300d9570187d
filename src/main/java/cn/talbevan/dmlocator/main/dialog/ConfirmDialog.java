/*
 * Shows a single-button notice the user must acknowledge. Back press and outside touch are
 * disabled, so the confirm button is the only way the user can close it. The title is set in
 * onCreate, and the button calls the OnConfirmListener and then dismisses.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.FullAlertDialog;

public class ConfirmDialog extends FullAlertDialog {

    private String titleName;
    private TextView tvTitle;
    private TextView tvConfirm;
    private OnConfirmListener listener;

    public ConfirmDialog(@NonNull Context context, String titleName, OnConfirmListener listener) {
        super(context);
        this.titleName = titleName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvTitle = findViewById(R.id.tvTitle);
        tvConfirm = findViewById(R.id.tvConfirm);

        tvTitle.setText(titleName);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and is not null-checked.
                listener.onConfirm();
                ConfirmDialog.this.dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
