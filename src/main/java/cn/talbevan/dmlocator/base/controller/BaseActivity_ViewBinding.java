/*
 * Fills BaseActivity's annotated fields with views found under a given root and wires their click
 * handlers. The constructor looks up each required view by id, casts it to the field's type and
 * attaches debounced listeners that call onClickInfo or onClickNavBackBtn. The clicked views are
 * kept so that unbind can remove their listeners and null every bound field. unbind works only
 * once; a second call throws IllegalStateException.
 */
package cn.talbevan.dmlocator.base.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  /**
   * These three views are kept only so unbind can detach their listeners.
   */
  private View infoScreenView;

  private View navReturnView;

  private View rootContentBackView;

  @UiThread
  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing under source, and the string names the field in
    // that error.
    target.statusbgView = Utils.findRequiredView(source, R.id.layout_base_status_bg, "field 'statusbgView'");
    View view;
    view = Utils.findRequiredView(source, R.id.base_info_screen, "field 'infoLayout' and method 'onClickInfo'");
    target.infoLayout = Utils.castView(view, R.id.base_info_screen, "field 'infoLayout'", ViewGroup.class);
    infoScreenView = view;
    // The debounced listener keeps rapid repeat taps from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickInfo(clicked);
      }
    });
    target.loadingView = Utils.findRequiredView(source, R.id.emptyLoading, "field 'loadingView'");
    target.infoImg = Utils.findRequiredViewAsType(source, R.id.error_info_img, "field 'infoImg'", ImageView.class);
    target.infoMsg = Utils.findRequiredViewAsType(source, R.id.error_info_tv, "field 'infoMsg'", TextView.class);
    target.topNavBarView = Utils.findRequiredViewAsType(source, R.id.base_navbar, "field 'topNavBarView'", TopNavBar.class);
    target.topInfoBarView = Utils.findRequiredViewAsType(source, R.id.base_topbar, "field 'topInfoBarView'", TopInfoBar.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.base_root_rl, "field 'rootView'", RelativeLayout.class);
    target.rootMastView = Utils.findRequiredViewAsType(source, R.id.root_mast_view, "field 'rootMastView'", FrameLayout.class);
    target.rootDialogFl = Utils.findRequiredViewAsType(source, R.id.root_dialog_view, "field 'rootDialogFl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.root_content_back, "field 'rootContentBackBtn' and method 'onClickNavBackBtn'");
    target.rootContentBackBtn = Utils.castView(view, R.id.root_content_back, "field 'rootContentBackBtn'", ImageView.class);
    rootContentBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNavBackBtn();
      }
    });
    // navbar_left_return has no field, so only its click is bound, and it shares onClickNavBackBtn
    // with the root back button.
    view = Utils.findRequiredView(source, R.id.navbar_left_return, "method 'onClickNavBackBtn'");
    navReturnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickNavBackBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also serves as the bound flag. It is nulled at the end, so a second unbind throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusbgView = null;
    target.infoLayout = null;
    target.loadingView = null;
    target.infoImg = null;
    target.infoMsg = null;
    target.topNavBarView = null;
    target.topInfoBarView = null;
    target.rootView = null;
    target.rootMastView = null;
    target.rootDialogFl = null;
    target.rootContentBackBtn = null;

    // The listeners are cleared so these views no longer reach the activity through them.
    infoScreenView.setOnClickListener(null);
    infoScreenView = null;
    rootContentBackView.setOnClickListener(null);
    rootContentBackView = null;
    navReturnView.setOnClickListener(null);
    navReturnView = null;

    this.target = null;
  }
}
