/*
 * A LinearLayout navigation bar that exposes its title, its return and right action buttons, three
 * custom slot containers and a bottom divider as public fields. These are filled by
 * TopNavBar_ViewBinding rather than by this class.
 */
package cn.talbevan.dmlocator.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.view.ColorImageButton;

/**
 * 顶部有Title的NavigationBar View
 */

public class TopNavBar extends LinearLayout {


    @BindView(R.id.navbar_title)
    public TextView navTitleView;               //title
    @BindView(R.id.navbar_left_return)
    public ColorImageButton navReturnBtn;       // 返回按钮
    @BindView(R.id.navbar_centerView)
    public LinearLayout navCenterView;          //自定义 中间处要加载的视图
    @BindView(R.id.navbar_leftView)
    public LinearLayout navLeftView;            //自定义 左部分要加载的视图
    @BindView(R.id.navbar_rightView)
    public LinearLayout navRightView;           //自定义 右边边要添加的视图
    @BindView(R.id.navbar_right_action)
    public ColorImageButton navRightActionBtn;  //右边按钮
    @BindView(R.id.navBar_line)
    public View navBarLine;                     //底部分割线

    /**
     * The one- and two-argument constructors chain to the three-argument one with null attributes
     * and 0 as the default style, so all construction ends in a single super call.
     */
    public TopNavBar(Context context) {
        this(context, null);
    }

    public TopNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopNavBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
