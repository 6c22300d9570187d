/*
 * Wires AboutActivity's views by id when the activity is bound and undoes this on unbind. Three
 * views get debouncing click listeners that all call the same onClickView, which tells them apart
 * by id. Each of those views is also kept in a private field so unbind can remove its listener. A
 * missing view makes binding fail at once rather than later.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

public class AboutActivity_ViewBinding<T extends AboutActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * These hold the clickable views only so unbind can detach their listeners.
   */
  private View termClickView;
  private View updateClickView;
  private View cleanClickView;

  @UiThread
  public AboutActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // One lookup serves both the field and the click binding, and castView checks that the view is
    // a LinearLayout.
    view = Utils.findRequiredView(source, R.id.tv_my_setting_about_term, "field 'tv_my_setting_about_term' and method 'onClickView'");
    target.tv_my_setting_about_term = Utils.castView(view, R.id.tv_my_setting_about_term, "field 'tv_my_setting_about_term'", LinearLayout.class);
    termClickView = view;
    // Debouncing drops a second click that arrives before the first has been handled, so a quick
    // double tap runs onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    target.tv_my_about_version = Utils.findRequiredViewAsType(source, R.id.tv_my_about_version, "field 'tv_my_about_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update, "field 'update' and method 'onClickView'");
    target.update = Utils.castView(view, R.id.update, "field 'update'", CircleTextImageView.class);
    updateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    target.updateReddot = Utils.findRequiredViewAsType(source, R.id.iv_my_about_new, "field 'updateReddot'", ImageView.class);
    // No listener is set here; AboutActivity attaches its own touch listener for the double tap.
    target.logoView = Utils.findRequiredView(source, R.id.ivLogo, "field 'logoView'");
    view = Utils.findRequiredView(source, R.id.btn_my_setting_clean, "field 'cleanBtn' and method 'onClickView'");
    target.cleanBtn = view;
    cleanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.tv_my_setting_about_term = null;
    target.tv_my_about_version = null;
    target.update = null;
    target.updateReddot = null;
    target.logoView = null;
    target.cleanBtn = null;

    // Listeners are removed so the views no longer refer to the target activity.
    termClickView.setOnClickListener(null);
    termClickView = null;
    updateClickView.setOnClickListener(null);
    updateClickView = null;
    cleanClickView.setOnClickListener(null);
    cleanClickView = null;
  }
}
