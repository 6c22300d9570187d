/*
 * A LinearLayout that only holds public references to its avatar, title, message button, message
 * count badge and one more button. Its constructors pass straight to the parent and neither
 * inflate nor bind, so the fields stay null until a binding such as TopFragmentBar_ViewBinding
 * fills them from the child views.
 */
package cn.talbevan.dmlocator.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.view.CircleTextImageView;
import cn.talbevan.utils.view.ColorImageButton;

/**
 *  主页面 顶部View
 */

public class TopFragmentBar extends LinearLayout {


    /**
     * Each id below must exist in the bound layout, with a view of the matching type.
     */
    @BindView(R.id.user_icons)
    public CircleTextImageView user_icons;      //头像
    @BindView(R.id.btn_un_down)
    public ColorImageButton btn_un_down;
    @BindView(R.id.message)
    public ColorImageButton message;            //消息
    @BindView(R.id.fragment_title)
    public TextView fragment_title;             //四个根Fragment的标题
    @BindView(R.id.msg_dot)
    public TextView msg_dot;                    //消息数目显示


    public TopFragmentBar(Context context) {
        super(context);
    }

    public TopFragmentBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFragmentBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopFragmentBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
