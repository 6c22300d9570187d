/*
 * Binds the verification screen's six views by id into the activity's public fields, failing at
 * once if any is missing or of the wrong type. unbind nulls them all after the base class unbinds.
 * No listeners are set here; the activity attaches its own in onCreate.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class VerifictionActivity_ViewBinding<T extends VerifictionActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public VerifictionActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
        target.acp_verifi = Utils.findRequiredViewAsType(source, R.id.acp_verifi, "field 'acp_verifi'", TextView.class);
        target.verification = Utils.findRequiredViewAsType(source, R.id.verification, "field 'verification'", EditText.class);
        target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.service = Utils.findRequiredViewAsType(source, R.id.service, "field 'service'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is cast before super.unbind runs, and each field is then cleared so the
        // activity holds no views after unbinding.
        VerifictionActivity target = (VerifictionActivity) this.target;
        super.unbind();
        target.phone = null;
        target.acp_verifi = null;
        target.verification = null;
        target.login = null;
        target.checkBox = null;
        target.service = null;
    }
}
