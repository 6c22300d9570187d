/*
 * ButterKnife binding for HomePageActivity. The constructor resolves five required views by id
 * into the activity's fields and sends clicks on root_dialog_view to onClickSplashLoadingView.
 * unbind lets the base binding clear its own part first, then nulls those fields and detaches the
 * click listener.
 */
package cn.talbevan.dmlocator.main.controller.root;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.dmlocator.base.view.BaseViewPager;

public class HomePageActivity_ViewBinding<T extends HomePageActivity> extends BaseActivity_ViewBinding<T> {
  /**
   * Held so that unbind can remove the listener installed here, because the activity has no field
   * for this view.
   */
  private View rootDialogView;

  @UiThread
  public HomePageActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", RelativeLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.home_tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.home_viewPager, "field 'mViewPager'", BaseViewPager.class);
    target.loactionGuide = Utils.findRequiredViewAsType(source, R.id.location_guide, "field 'loactionGuide'", RelativeLayout.class);
    target.bluetooth_guide = Utils.findRequiredViewAsType(source, R.id.bluttooth_guide, "field 'bluetooth_guide'", RelativeLayout.class);
    // The description string appears in the exception raised when the view is absent.
    rootDialogView = Utils.findRequiredView(source, R.id.root_dialog_view, "method 'onClickSplashLoadingView'");
    // DebouncingOnClickListener drops further clicks until the main thread re-enables them, so a
    // rapid double tap reaches the handler only once.
    rootDialogView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickSplashLoadingView(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.rlRoot = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.loactionGuide = null;
    target.bluetooth_guide = null;

    rootDialogView.setOnClickListener(null);
    rootDialogView = null;
  }
}
