/*
 * Binds the views of a BaseFragment's inflated layout to its fields and sends a debounced click on
 * the info screen to onClickInfo; unbind undoes all of it. The constructor looks up each id under
 * source through ButterKnife's Utils, which throws if a required view is missing or has the wrong
 * type. The info screen view is kept so unbind can detach its listener. unbind may run once after
 * construction; a second call throws because target has been cleared.
 */
package cn.talbevan.dmlocator.base.controller;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.view.TopFragmentBar;
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;

public class BaseFragment_ViewBinding<T extends BaseFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener set on it.
   */
  private View infoScreenView;

  @UiThread
  public BaseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.layout_base_ll, "field 'baseLayout'", ViewGroup.class);
    // One lookup serves both the infoLayout field and the click binding, so the same view gets the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.base_info_screen, "field 'infoLayout' and method 'onClickInfo'");
    target.infoLayout = Utils.castView(view, R.id.base_info_screen, "field 'infoLayout'", ViewGroup.class);
    infoScreenView = view;
    // The debouncing listener drops quick repeated taps, so onClickInfo runs once for a burst.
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
    target.topFragmentNavBar = Utils.findRequiredViewAsType(source, R.id.fragment_navbar, "field 'topFragmentNavBar'", TopFragmentBar.class);
    target.topInfoBarView = Utils.findRequiredViewAsType(source, R.id.base_topbar, "field 'topInfoBarView'", TopInfoBar.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.base_root_rl, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here; otherwise infoScreenView, already null, would be dereferenced
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseLayout = null;
    target.infoLayout = null;
    target.loadingView = null;
    target.infoImg = null;
    target.infoMsg = null;
    target.topNavBarView = null;
    target.topFragmentNavBar = null;
    target.topInfoBarView = null;
    target.rootView = null;

    // Without this the view would keep calling into the fragment after its fields were nulled.
    infoScreenView.setOnClickListener(null);
    infoScreenView = null;

    this.target = null;
  }
}
