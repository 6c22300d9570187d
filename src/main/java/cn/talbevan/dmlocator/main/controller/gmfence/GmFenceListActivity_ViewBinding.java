/*
 * Looks up the activity's pull-to-refresh list by id when bound, failing at once if the layout
 * lacks it, and clears the field on unbind.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

public class GmFenceListActivity_ViewBinding<T extends GmFenceListActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public GmFenceListActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.contentView = Utils.findRequiredViewAsType(source, R.id.trace_content, "field 'contentView'", PtrRecyclerView.class);
  }

  @Override
  public void unbind() {
    // Read into a local before super.unbind() so the field can still be cleared.
    T target = this.target;
    super.unbind();

    target.contentView = null;
  }
}
