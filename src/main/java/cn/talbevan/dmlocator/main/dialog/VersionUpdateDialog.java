/*
 * Shows an app update prompt filled from DataCenter's system object: version number, description,
 * and a download link opened with an ACTION_VIEW intent. Whether it can be dismissed is fixed at
 * construction from forceUpdate. A forced update hides the close button, blocks back cancel and
 * keeps the dialog open after the update tap.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.FullAlertDialog;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.utils.StringUtils;

/**
 * 更新
 *
 */

public class VersionUpdateDialog extends FullAlertDialog {

    @BindView(R.id.gm_version_desc)
    TextView tvContent;
    @BindView(R.id.gm_version_close_btn)
    View cancelBtn;
    @BindView(R.id.gm_version_number)
    TextView versionTitle;

    private Context context;
    private boolean canCancel;

    protected VersionUpdateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // Only forceUpdate equal to 0 allows closing; any other value, such as 1, makes the update
        // mandatory.
        canCancel = DataCenter.getSystemObj().forceUpdate == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_dialog_version_upgrade);
        // The bound views are valid only after this call, so the visibility and text changes must
        // follow it.
        ButterKnife.bind(this);
        setCancelable(canCancel);

        if (!canCancel) {
            cancelBtn.setVisibility(View.INVISIBLE);
        }
        // An empty version or description leaves the layout's default text in place. The version
        // gets a "v" prefix, so 2.1 shows as v2.1.
        if (!StringUtils.isEmpty(DataCenter.getSystemObj().version)) {
            versionTitle.setText("v" + DataCenter.getSystemObj().version);
        }
        if (!StringUtils.isEmpty(DataCenter.getSystemObj().description)) {
            tvContent.setText(DataCenter.getSystemObj().description);
        }
    }

    @OnClick(R.id.gm_version_close_btn)
    public void onClickClose(View v) {
        if (canCancel) {
            dismiss();
        }
    }

    @OnClick(R.id.gm_version_update_btn)
    public void onClickUpdate(View v) {
        if (!StringUtils.isEmpty(DataCenter.getSystemObj().downloadUrl)) {
            Uri uri = null;
            if(!DataCenter.getSystemObj().downloadUrl.contains("http")){
                uri = Uri.parse("http://" + DataCenter.getSystemObj().downloadUrl);
            }
            else{
                uri = Uri.parse(DataCenter.getSystemObj().downloadUrl);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            if (canCancel) {
                dismiss();
            }
        }
    }
}
