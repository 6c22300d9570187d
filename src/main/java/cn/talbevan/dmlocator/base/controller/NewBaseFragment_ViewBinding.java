/*
 * Binds NewBaseFragment's annotated fields to views in its layout and wires debounced clicks: the
 * info screen goes to onClickInfo and the back button to onClickBack. The constructor resolves
 * each id under source through ButterKnife's Utils, which throws if a required view is missing or
 * has the wrong type, so the layout must hold every id listed. The two clicked views are kept only
 * so unbind can clear their listeners. unbind nulls every bound field, detaches both listeners and
 * clears target, so a second call throws.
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
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;
import cn.talbevan.utils.view.ColorImageButton;

public class NewBaseFragment_ViewBinding<T extends NewBaseFragment> implements Unbinder {
  protected T target;

  private View infoScreenView;

  /**
   * Held, like infoScreenView, only so unbind can remove its listener.
   */
  private View rootContentBackView;

  @UiThread
  public NewBaseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.layout_base_ll, "field 'baseLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.base_info_screen, "field 'infoLayout' and method 'onClickInfo'");
    target.infoLayout = Utils.castView(view, R.id.base_info_screen, "field 'infoLayout'", ViewGroup.class);
    infoScreenView = view;
    // The listener captures the final target parameter, so it still reaches the fragment after
    // this.target is cleared; only removing the listener in unbind stops it.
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
    target.coverView = Utils.findRequiredViewAsType(source, R.id.layout_base_rl, "field 'coverView'", RelativeLayout.class);
    // The local view is reused for the back button; its listener is set on the same view kept in
    // rootContentBackView.
    view = Utils.findRequiredView(source, R.id.root_content_back, "field 'rootContentBackBtn' and method 'onClickBack'");
    // castView throws if the view at this id is not a ColorImageButton.
    target.rootContentBackBtn = Utils.castView(view, R.id.root_content_back, "field 'rootContentBackBtn'", ColorImageButton.class);
    rootContentBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here instead of dereferencing the listener views, which are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.baseLayout = null;
    target.infoLayout = null;
    target.loadingView = null;
    target.infoImg = null;
    target.infoMsg = null;
    target.topNavBarView = null;
    target.topInfoBarView = null;
    target.rootView = null;
    target.coverView = null;
    target.rootContentBackBtn = null;

    infoScreenView.setOnClickListener(null);
    infoScreenView = null;

    // Both listeners are removed so no tap reaches a fragment whose fields are now null.
    rootContentBackView.setOnClickListener(null);
    rootContentBackView = null;

    this.target = null;
  }
}
