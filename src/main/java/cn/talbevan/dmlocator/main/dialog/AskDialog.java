/*
 * Shows a two-button question dialog whose title and button labels come from the constructor, and
 * reports the user's choice to an AskAction. The strings and the listener are stored first and
 * applied in onCreate once the layout is inflated. Each button calls its listener method and then
 * dismisses the dialog.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.FullAlertDialog;

public class AskDialog extends FullAlertDialog {

    public TextView dtitle;
    public TextView confirm;
    public TextView cancel;
    public String titleName;
    public String cancelName;
    public String confirmName;
    public AskAction listener;

    public AskDialog(@NonNull Context context, String titleName, String cancelName, String confirmName, AskAction action) {
        super(context);
        this.titleName = titleName;
        this.cancelName = cancelName;
        this.confirmName = confirmName;
        this.listener = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask);
        dtitle = findViewById(R.id.dtitle);
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);

        dtitle.setText(titleName);
        cancel.setText(cancelName);
        confirm.setText(confirmName);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss and is never null-checked, so a null
                // AskAction makes either button throw.
                listener.cancel();
                AskDialog.this.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirm();
                AskDialog.this.dismiss();
            }
        });
    }

    public interface AskAction {
        void confirm();
        void cancel();
    }
}
