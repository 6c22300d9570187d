/*
 * Binds the device-info screen's views to the activity's fields and wires two click handlers, then
 * undoes both in unbind. The constructor looks up each view by id and fails at once, through
 * Butter Knife's Utils, if a required view is missing or has the wrong type. The avatar and next
 * views are also kept in private fields, so unbind can detach their listeners after the target's
 * fields are nulled.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

public class SetDeviceInfoActivity_ViewBinding<T extends SetDeviceInfoActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public SetDeviceInfoActivity_ViewBinding(final T target, View source) {
        super(target, source);

        // The description string is used in the exception message if the layout has no view with
        // this id.
        View avatarView = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'clickAvatar'");
        target.ivAvatar = Utils.castView(avatarView, R.id.ivAvatar, "field 'ivAvatar'", CircleTextImageView.class);
        this.ivAvatarClickView = avatarView;
        // DebouncingOnClickListener ignores further clicks until the main thread processes its
        // pending re-enable, so a burst of taps runs clickAvatar once.
        avatarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickAvatar();
            }
        });

        target.etNickname = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickname'", EditText.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
        // The id tvNext is bound to the field tvConfirm; both lookups here use R.id.tvNext even
        // though the names differ.
        View nextView = Utils.findRequiredView(source, R.id.tvNext, "field 'tvConfirm' and method 'clickBtnNext'");
        target.tvConfirm = Utils.castView(nextView,
                R.id.tvNext, "field 'tvConfirm'", TextView.class);
        this.tvNextClickView = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnNext();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read before super.unbind runs, and its four view fields are cleared after
        // it.
        SetDeviceInfoActivity target = (SetDeviceInfoActivity) this.target;
        super.unbind();
        target.ivAvatar = null;
        target.etNickname = null;
        target.tvTip = null;
        target.tvConfirm = null;
        this.ivAvatarClickView.setOnClickListener(null);
        this.ivAvatarClickView = null;
        this.tvNextClickView.setOnClickListener(null);
        this.tvNextClickView = null;
    }

    private View ivAvatarClickView;
    private View tvNextClickView;
}
