/*
 * Connects a TopFragmentBar's five public fields to views found by id under a source view, and
 * later clears them. The constructor must run before the fields are used, and unbind may run only
 * once.
 */
package cn.talbevan.dmlocator.base.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.view.CircleTextImageView;
import cn.talbevan.utils.view.ColorImageButton;

public class TopFragmentBar_ViewBinding<T extends TopFragmentBar> implements Unbinder {
    protected T target;

    @UiThread
    public TopFragmentBar_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the field if the id is absent or the
        // view has another type.
        target.user_icons = Utils.findRequiredViewAsType(source, R.id.user_icons, "field 'user_icons'", CircleTextImageView.class);
        target.btn_un_down = Utils.findRequiredViewAsType(source, R.id.btn_un_down, "field 'btn_un_down'", ColorImageButton.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", ColorImageButton.class);
        target.fragment_title = Utils.findRequiredViewAsType(source, R.id.fragment_title, "field 'fragment_title'", TextView.class);
        target.msg_dot = Utils.findRequiredViewAsType(source, R.id.msg_dot, "field 'msg_dot'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.user_icons = null;
        target.btn_un_down = null;
        target.message = null;
        target.fragment_title = null;
        target.msg_dot = null;

        this.target = null;
    }
}
