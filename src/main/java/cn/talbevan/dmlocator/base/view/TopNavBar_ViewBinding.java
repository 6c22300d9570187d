/*
 * Assigns a TopNavBar's seven view fields from the children of a source view by id, and clears
 * them again on unbind. Binding happens once, in the constructor. After unbind the fields are null
 * and the binder holds no target, so it can be neither rebound nor unbound again.
 */
package cn.talbevan.dmlocator.base.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.view.ColorImageButton;

public class TopNavBar_ViewBinding<T extends TopNavBar> implements Unbinder {
    protected T target;

    @UiThread
    public TopNavBar_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws if its id is missing or the view is of the wrong class, so the layout
        // must contain all seven ids.
        target.navTitleView = Utils.findRequiredViewAsType(source, R.id.navbar_title, "field 'navTitleView'", TextView.class);
        target.navReturnBtn = Utils.findRequiredViewAsType(source, R.id.navbar_left_return, "field 'navReturnBtn'", ColorImageButton.class);
        target.navCenterView = Utils.findRequiredViewAsType(source, R.id.navbar_centerView, "field 'navCenterView'", LinearLayout.class);
        target.navLeftView = Utils.findRequiredViewAsType(source, R.id.navbar_leftView, "field 'navLeftView'", LinearLayout.class);
        target.navRightView = Utils.findRequiredViewAsType(source, R.id.navbar_rightView, "field 'navRightView'", LinearLayout.class);
        target.navRightActionBtn = Utils.findRequiredViewAsType(source, R.id.navbar_right_action, "field 'navRightActionBtn'", ColorImageButton.class);
        // The divider field is a plain View, so findRequiredView is used with no type check.
        target.navBarLine = Utils.findRequiredView(source, R.id.navBar_line, "field 'navBarLine'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.navTitleView = null;
        target.navReturnBtn = null;
        target.navCenterView = null;
        target.navLeftView = null;
        target.navRightView = null;
        target.navRightActionBtn = null;
        target.navBarLine = null;
        this.target = null;
    }
}
