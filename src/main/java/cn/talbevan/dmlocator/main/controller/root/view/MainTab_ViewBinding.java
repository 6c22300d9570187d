/*
 * ButterKnife binding for MainTab. It fills the icon, title and red-dot fields from the tab's view
 * and forwards clicks on rlTab to onclickTab, and unbind reverses all of that.
 */
package cn.talbevan.dmlocator.main.controller.root.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

public class MainTab_ViewBinding<T extends MainTab> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View rlTabView;

  @UiThread
  public MainTab_ViewBinding(final T target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.tab_item_img, "field 'iconView'", ImageView.class);
    target.txtView = Utils.findRequiredViewAsType(source, R.id.tab_item_tv, "field 'txtView'", TextView.class);
    target.reddot = Utils.findRequiredView(source, R.id.tab_item_reddot, "field 'reddot'");
    rlTabView = Utils.findRequiredView(source, R.id.rlTab, "method 'onclickTab'");
    rlTabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onclickTab();
      }
    });
  }

  /**
   * Any subclass that overrides unbind must call this one.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.txtView = null;
    target.reddot = null;

    rlTabView.setOnClickListener(null);
    rlTabView = null;

    this.target = null;
  }
}
