/*
 * Shows a title with a single retry button; tapping it calls the ErrorAction's onRetry and then
 * dismisses the dialog. The title string is fixed at construction and applied when the views are
 * bound in onCreate.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.FullAlertDialog;

public class ErrorDialog extends FullAlertDialog{

    public TextView retry;
    public TextView dtitile;

    public ErrorAction listener;
    public String titleName;

    public ErrorDialog(@NonNull Context context,String titleName, ErrorAction action) {
        super(context);
        this.titleName = titleName;
        this.listener = action;
    }

    public interface ErrorAction{

        void onRetry();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error);
        dtitile = findViewById(R.id.dtitle);
        retry = findViewById(R.id.retry);

        dtitile.setText(titleName);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry callback runs before dismissal, so a handler that opens another dialog
                // does so while this one is still showing.
                listener.onRetry();
                ErrorDialog.this.dismiss();
            }
        });
    }
}
