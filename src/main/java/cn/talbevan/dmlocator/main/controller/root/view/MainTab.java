/*
 * Wraps one TabLayout tab in a custom layout that holds an icon, a title and a red dot. It
 * switches the icon and the text colour between a normal and a highlighted resource pair. The
 * constructor installs the layout and binds the views with ButterKnife before touching them.
 * setHighLight, showRedDot and setBigIcon then change those views, and taps on the rlTab area
 * reach any OnTabClickListener set through setOnClickListener.
 */
package cn.talbevan.dmlocator.main.controller.root.view;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.utils.ScreenUtils;

/**
 * app首页的导航栏，Tab按钮
 *
 */

public class MainTab{
    public boolean highLight; //是否高亮

    @DrawableRes public int iconRes; //普通图标ID
    @DrawableRes public int hIconRes; //交互态图标ID
    @ColorRes public int txtColor;
    @ColorRes public int hTexColor;

    TabLayout.Tab tab;
    @BindView(R.id.tab_item_img) public ImageView iconView; //Tab按钮 图标
    @BindView(R.id.tab_item_tv) public TextView txtView; //Tab按钮 文本
    @BindView(R.id.tab_item_reddot) public View reddot; //小红点

    private OnTabClickListener mListener;

    public MainTab(TabLayout.Tab tab, String title, @DrawableRes int iconRes, @DrawableRes int hIconRes,  @ColorRes int txtColor, @ColorRes int hTexColor){
        this.tab = tab;
        // The custom view must exist before binding, and the views stay null until bind returns,
        // so these two calls must come before any use of iconView, txtView or reddot.
        tab.setCustomView(R.layout.tab_item_home);
        ButterKnife.bind(this, tab.getCustomView());

        this.txtView.setText(title);

        this.iconRes = iconRes;
        this.hIconRes = hIconRes;
        this.txtColor = txtColor;
        this.hTexColor = hTexColor;

        reddot.setVisibility(View.GONE);
        this.iconView.setImageResource(iconRes);
    }

    //设置Tab监听
    public void setOnClickListener(OnTabClickListener listener){
        this.mListener = listener;
    }

    //设置高亮
    public void setHighLight(boolean highLight){
        this.highLight = highLight;
        this.iconView.setImageResource(highLight ? hIconRes : iconRes); // 更新图标
        // The colour fields hold resource ids, so each is resolved through Resources before it is
        // applied.
        this.txtView.setTextColor(this.txtView.getResources().getColor(highLight ? hTexColor : txtColor));
    }

    //显示红点
    public void showRedDot(boolean isShow){
        if (isShow)
            reddot.setVisibility(View.VISIBLE);
        else
            reddot.setVisibility(View.GONE);
    }

    //去除文字，只留图片
    public void setBigIcon(boolean bigIcon){
        // The cast requires the icon's parent to be a LinearLayout. Big mode sets the icon to 45
        // dp and hides the title, and normal mode restores 32 dp and shows the title.
        if (bigIcon){
            ((LinearLayout.LayoutParams)iconView.getLayoutParams()).height = ScreenUtils.dipToPx(45);
            this.txtView.setVisibility(View.GONE);
        }else{
            ((LinearLayout.LayoutParams)iconView.getLayoutParams()).height = ScreenUtils.dipToPx(32);
            this.txtView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.rlTab)
    protected void onclickTab(){
        Log.i("DevUser", "onclicktab");
        // A tab with no listener ignores the tap.
        if (mListener != null)
            mListener.onClick();
    }

    public interface OnTabClickListener{
        void onClick();
    }
}
