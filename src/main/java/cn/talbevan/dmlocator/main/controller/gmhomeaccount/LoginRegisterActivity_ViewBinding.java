/*
 * Butter Knife binding for LoginRegisterActivity: after the base binding runs, the constructor
 * finds each bound field's view in source by id, and unbind clears those fields again.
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

public class LoginRegisterActivity_ViewBinding<T extends LoginRegisterActivity> extends BaseActivity_ViewBinding<T> {

    @UiThread
    public LoginRegisterActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is absent or has another type; the quoted field
        // name labels that error.
        target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
        target.acp_verifi = Utils.findRequiredViewAsType(source, R.id.acp_verifi, "field 'acp_verifi'", TextView.class);
        target.verification = Utils.findRequiredViewAsType(source, R.id.verification, "field 'verification'", EditText.class);
        target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.service = Utils.findRequiredViewAsType(source, R.id.service, "field 'service'", TextView.class);
        target.wechat = Utils.findRequiredViewAsType(source, R.id.wechat, "field 'wechat'", TextView.class);
        target.tencentqq = Utils.findRequiredViewAsType(source, R.id.tencentqq, "field 'tencentqq'", TextView.class);
        target.tianyi = Utils.findRequiredViewAsType(source, R.id.tianyi, "field 'tianyi'", TextView.class);
    }

    @Override
    public void unbind() {
        // Kept in a local so the fields can still be cleared after super.unbind has run.
        LoginRegisterActivity target = (LoginRegisterActivity) this.target;

        super.unbind();

        // Clearing the references lets the views be collected and makes any later use fail at
        // once.
        target.phone = null;
        target.acp_verifi = null;
        target.verification = null;
        target.login = null;
        target.checkBox = null;
        target.service = null;
        target.wechat = null;
        target.tencentqq = null;
        target.tianyi = null;
    }
}
