/*
 * Connects HomeAccountFragment's annotated fields and click methods to the views of its inflated
 * layout. The constructor looks up each required view by id, assigns the typed fields, and
 * attaches click listeners that call the fragment's handler methods. Views that carry listeners
 * are kept in fields here. unbind later uses them to detach the listeners and clear the fragment's
 * view fields, so the fragment holds no views once unbound.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;
import cn.talbevan.utils.view.CircleTextImageView;

/**
 * One view field per clickable view, holding only what unbind needs to remove the listener.
 */
public class HomeAccountFragment_ViewBinding<T extends HomeAccountFragment> extends BaseFragment_ViewBinding<T> {
  private View tvUserNameView;
  private View ivAvatarView;
  private View rlClassView;
  private View rlDiscoverView;
  private View llMessageView;
  private View llDeviceManageView;
  private View rlWeilanView;
  private View rlSettingView;
  private View rlFeedbackView;

  @UiThread
  public HomeAccountFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView throws when the id is missing from the layout. The description string is
    // only used in that error message.
    view = Utils.findRequiredView(source, R.id.tvUserName, "field 'tvUserName' and method 'clickUserAvatar'");
    target.tvUserName = Utils.castView(view, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    tvUserNameView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a double
    // tap opens a screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUserAvatar();
      }
    });
    // The avatar and the name share clickUserAvatar, so either one routes to login or the account
    // page.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'clickUserAvatar'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", CircleTextImageView.class);
    ivAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUserAvatar();
      }
    });
    // The message badge has a field but no click handler, so no view is kept for unbind.
    target.msg_dot = Utils.findRequiredViewAsType(source, R.id.msg_dots, "field 'msg_dot'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlClass, "field 'rlClass' and method 'clickClass'");
    target.rlClass = Utils.castView(view, R.id.rlClass, "field 'rlClass'", RelativeLayout.class);
    rlClassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClass();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlDiscover, "field 'rlDiscover' and method 'clickDiscover'");
    target.rlDiscover = Utils.castView(view, R.id.rlDiscover, "field 'rlDiscover'", RelativeLayout.class);
    rlDiscoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiscover();
      }
    });
    // The rows from here on have click handlers but no fragment field; only the listener is wired.
    view = Utils.findRequiredView(source, R.id.llMessage, "method 'clickMessage'");
    llMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.llDeviceManage, "method 'clickDeviceManage'");
    llDeviceManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeviceManage();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlWeilan, "method 'clickWeilan'");
    rlWeilanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWeilan();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSetting, "method 'clickSetting'");
    rlSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFeedback, "method 'clickFeedback'");
    rlFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFeedback();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is kept in a local before the superclass unbind runs, so the clears below do not
    // depend on what that call does to the field.
    T target = this.target;

    super.unbind();

    // Clears only the five fields the constructor assigned. After this, the fragment must not
    // touch these views until it is bound again.
    target.tvUserName = null;
    target.ivAvatar = null;
    target.msg_dot = null;
    target.rlClass = null;
    target.rlDiscover = null;

    // Each listener is removed before the view reference is dropped. A second unbind would find
    // these fields already null.
    tvUserNameView.setOnClickListener(null);
    tvUserNameView = null;
    ivAvatarView.setOnClickListener(null);
    ivAvatarView = null;
    rlClassView.setOnClickListener(null);
    rlClassView = null;
    rlDiscoverView.setOnClickListener(null);
    rlDiscoverView = null;
    llMessageView.setOnClickListener(null);
    llMessageView = null;
    llDeviceManageView.setOnClickListener(null);
    llDeviceManageView = null;
    rlWeilanView.setOnClickListener(null);
    rlWeilanView = null;
    rlSettingView.setOnClickListener(null);
    rlSettingView = null;
    rlFeedbackView.setOnClickListener(null);
    rlFeedbackView = null;
  }
}
