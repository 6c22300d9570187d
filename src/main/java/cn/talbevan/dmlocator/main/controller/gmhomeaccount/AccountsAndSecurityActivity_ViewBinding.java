/*
 * Fills the activity's five view fields by id when bound and sets them back to null on unbind.
 * Each lookup also checks the view's type, so a missing or mismatched view fails binding at once.
 * The click listeners are set by the activity itself, not here.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

public class AccountsAndSecurityActivity_ViewBinding<T extends AccountsAndSecurityActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public AccountsAndSecurityActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.user_icon = Utils.findRequiredViewAsType(source, R.id.ivUserIcon, "field 'user_icon'", CircleTextImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.change_account = Utils.findRequiredViewAsType(source, R.id.change_account, "field 'change_account'", Button.class);
    target.unregister = Utils.findRequiredViewAsType(source, R.id.unregister, "field 'unregister'", Button.class);
  }

  @Override
  public void unbind() {
    // Held in a local before super.unbind() so the fields below can still be cleared.
    T target = this.target;
    super.unbind();

    target.user_icon = null;
    target.nickname = null;
    target.phone = null;
    target.change_account = null;
    target.unregister = null;
  }
}
