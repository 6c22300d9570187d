/*
 * Looks up GmFenceActivity's search EditText when the activity is bound and clears it on unbind,
 * so the activity keeps no view reference afterward.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;

public class GmFenceActivity_ViewBinding<T extends GmFenceActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public GmFenceActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.searchEdt = Utils.findRequiredViewAsType(source, R.id.searchEdt, "field 'searchEdt'", EditText.class);
  }

  @Override
  public void unbind() {
    // Read into a local before super.unbind() so the field below can still be cleared.
    T target = this.target;
    super.unbind();

    target.searchEdt = null;
  }
}
