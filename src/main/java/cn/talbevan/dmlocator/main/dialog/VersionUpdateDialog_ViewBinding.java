/*
 * Connects VersionUpdateDialog's annotated fields and click methods to the views inside a source
 * view, and later undoes the connection. The constructor looks up each required view by id and
 * keeps the close and update buttons so their listeners can be removed in unbind. Clicks go
 * through DebouncingOnClickListener to onClickClose and onClickUpdate.
 */
package cn.talbevan.dmlocator.main.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

public class VersionUpdateDialog_ViewBinding<T extends VersionUpdateDialog> implements Unbinder {
  protected T target;

  private View cancelBtnView;

  private View updateBtnView;

  @UiThread
  public VersionUpdateDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the field or method when its id is missing
    // from the layout. The layout must therefore keep all four ids.
    target.versionTitle = Utils.findRequiredViewAsType(source, R.id.gm_version_number, "field 'versionTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.gm_version_desc, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gm_version_close_btn, "field 'cancelBtn' and method 'onClickClose'");
    target.cancelBtn = view;
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.gm_version_update_btn, "method 'onClickUpdate'");
    updateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUpdate(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.versionTitle = null;
    target.tvContent = null;
    target.cancelBtn = null;

    // Removing the listeners drops their references to target, and nulling the fields releases the
    // views.
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    updateBtnView.setOnClickListener(null);
    updateBtnView = null;

    this.target = null;
  }
}
