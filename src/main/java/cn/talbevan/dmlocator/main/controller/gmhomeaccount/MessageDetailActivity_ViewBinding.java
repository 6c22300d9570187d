/*
 * Binds the activity's pull-to-refresh list to its contentView field after the base class has
 * bound its own views, and clears that field again on unbind.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity_ViewBinding;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

public class MessageDetailActivity_ViewBinding<T extends MessageDetailActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public MessageDetailActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.contentView = Utils.findRequiredViewAsType(source, R.id.msg_content, "field 'contentView'", PtrRecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is captured before super.unbind runs, and the field below is cleared through this
    // local.
    T target = this.target;

    super.unbind();

    target.contentView = null;
  }
}
