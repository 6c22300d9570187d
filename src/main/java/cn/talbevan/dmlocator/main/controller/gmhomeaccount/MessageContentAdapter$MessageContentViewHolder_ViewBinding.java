package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;

/** @generated */
public class MessageContentAdapter$MessageContentViewHolder_ViewBinding<T extends MessageContentAdapter.MessageContentViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageContentAdapter$MessageContentViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.msg_title = Utils.findRequiredViewAsType(source, R.id.msg_title, "field 'msg_title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.goto_see = Utils.findRequiredViewAsType(source, R.id.goto_see, "field 'goto_see'", TextView.class);
    target.msg_rd = Utils.findRequiredViewAsType(source, R.id.msg_rd, "field 'msg_rd'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.msg_title = null;
    target.desc = null;
    target.goto_see = null;
    target.msg_rd = null;

    this.target = null;
  }
}
