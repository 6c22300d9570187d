/*
 * Asks for a fence name in a text field with confirm and cancel buttons and hands the result to a
 * FenAction. onCreate inflates the layout, clears the flag that keeps the window from taking
 * input-method focus, and wires the buttons. Confirm passes the text on only when it is non-empty;
 * otherwise it shows a toast and stays open. showKeyboard focuses the field and requests the soft
 * keyboard, and it also runs whenever an OnShowListener is set.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.FullAlertDialog;
import cn.talbevan.dmlocator.model.other.ToastHelper;

public class FenceNextDialog extends FullAlertDialog{

    public TextView confirm;
    public TextView cancel;
    public EditText edit;

    public Context context;

    FenAction listener;

    Handler handler;

    public FenceNextDialog(@NonNull Context context, FenAction listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public interface FenAction{

        void confirm(String name);
        void cancel();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.dialog_fence);
        this.setCancelable(true);
        edit = findViewById(R.id.edit);
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this window bring up the soft
        // keyboard.
        FenceNextDialog.this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so a whitespace-only name such as "  "
                // passes through to confirm.
                if (edit != null && !"".equals(edit.getText().toString())){
                    listener.confirm(edit.getText().toString());
                    FenceNextDialog.this.dismiss();
                }
                else{
                    ToastHelper.show("围栏名称不能为空");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the listener before dismissing. A back press, enabled above by
                // setCancelable(true), goes through no listener here.
                listener.cancel();
                FenceNextDialog.this.dismiss();
            }
        });
    }

    /**
     * 自动弹起键盘
     */
    public void showKeyboard(final EditText text) {
        if (text != null) {
            // 设置可获得焦点
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
            // 请求获得焦点
            text.requestFocus();
            // 调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(edit, 0);
        }
    }

    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
        // If this runs before onCreate, edit is still null and showKeyboard does nothing, because
        // it checks for null.
        showKeyboard(edit);
    }
}
