package cn.talbevan.dmlocator.main.controller.root;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;
import cn.talbevan.utils.view.IntroduceViewPager;

/**
 * ButterKnife binding that finds the required viewPager in the inflated view and assigns it to the
 * fragment, then clears that field on unbind after the base binding has unbound.
 */
public class HomeIntroduceFragment_ViewBinding<T extends HomeIntroduceFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public HomeIntroduceFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Throws if the id is missing or the view is not an IntroduceViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", IntroduceViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.viewPager = null;
  }
}
