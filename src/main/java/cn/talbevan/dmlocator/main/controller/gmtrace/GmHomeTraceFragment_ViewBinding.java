/*
 * Binds the root RelativeLayout of the trace screen into rlRoot after the base class binds its own
 * views. unbind clears rlRoot after the base unbind.
 */
package cn.talbevan.dmlocator.main.controller.gmtrace;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseFragment_ViewBinding;

public class GmHomeTraceFragment_ViewBinding<T extends GmHomeTraceFragment> extends BaseFragment_ViewBinding<T> {
    @UiThread
    public GmHomeTraceFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.activity_home, "field 'rlRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.rlRoot = null;
    }
}
