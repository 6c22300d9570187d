/*
 * Wires SetAccountInfoActivity to its layout. It finds the avatar, nickname, save and logout views
 * in the source view, assigns the two fields on the target, and routes clicks on the avatar, save
 * and logout views to clickAvatar, clickSaveBtn and clickLogout. unbind reverses this by nulling
 * the fields and removing the listeners.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

public class SetAccountInfoActivity_ViewBinding<T extends SetAccountInfoActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View avatarView;
  private View saveView;
  private View logoutView;

  @UiThread
  public SetAccountInfoActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // The description string names the field and method that need this id. It is used in the error
    // that findRequiredView reports when the view is missing.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'clickAvatar'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", CircleTextImageView.class);
    avatarView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not open two chooser
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvatar();
      }
    });
    target.etNickName = Utils.findRequiredViewAsType(source, R.id.etNickName, "field 'etNickName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'clickSaveBtn'");
    saveView = view;
    // Save and logout views are only clicked, so no fields are assigned for them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSaveBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLogOut, "method 'clickLogout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogout();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind(), and the fields below are cleared
    // through that local.
    T target = this.target;
    super.unbind();

    target.ivAvatar = null;
    target.etNickName = null;

    // Removing the listeners drops their references to the activity once the binding is released.
    avatarView.setOnClickListener(null);
    avatarView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
