/*
 * Abstract base for fragments that share one frame: navigation and title bars, an offline info
 * bar, a state panel for loading, error and empty states, and the subclass content. onCreateView
 * builds the frame once, inserts the subclass view, binds the views and then calls onCreated;
 * later calls return the same root. The state methods switch between the content and the info
 * panel and do nothing until the views are bound. The title bar toggles a device popup, and one
 * static list tracks the shown popup across all instances.
 */
package cn.talbevan.dmlocator.base.controller;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.view.TopFragmentBar;
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.main.controller.root.HomePageActivity;
import cn.talbevan.dmlocator.main.dialog.DevicePopwindow;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.DeviceListItem;
import cn.talbevan.dmlocator.model.glide.GlideHelper;
import cn.talbevan.dmlocator.model.other.UserBehavior;
import cn.talbevan.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    @BindView(R.id.base_root_rl)
    public RelativeLayout rootView;

    @BindView(R.id.fragment_navbar)
    public TopFragmentBar topFragmentNavBar;

    @BindView(R.id.base_navbar)
    protected TopNavBar topNavBarView;

    @BindView(R.id.base_topbar)
    protected TopInfoBar topInfoBarView;

    @BindView(R.id.base_info_screen)
    protected ViewGroup infoLayout;

    @BindView(R.id.layout_base_ll)
    protected ViewGroup baseLayout;

    @BindView(R.id.error_info_tv)
    protected TextView infoMsg;

    @BindView(R.id.error_info_img)
    protected ImageView infoImg;

    @BindView(R.id.emptyLoading)
    protected View loadingView;

    /**
     * These flags are read in onStart and onResume, so subclasses must set them before those run.
     */
    public boolean enableNavBar;

    public boolean enableInfoBar;

    public boolean enableFragmentTitleBar = false;

    private boolean enableInfoClickable;

    protected LayoutInflater mInflater;

    /**
     * Becomes true once the views are bound; every state method except isLoadingStateTipShowing
     * returns early while it is false.
     */
    protected boolean isReady = false;
    protected boolean isLoading = false;
    protected boolean isInitData = false;

    /**
     * Kept across view recreation so the inflated frame and its state are reused.
     */
    protected View root;
    protected ViewGroup contentLayout;

    protected Activity _activity;

    protected boolean translucentBg = false;

    /**
     * Static and shared by every BaseFragment, so a popup opened in one fragment is dismissed by a
     * tap in another.
     */
    public static List<DevicePopwindow> viewlist = new ArrayList<>();
    public DevicePopwindow popwindow = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the frame; later calls only detach the cached root from its
        // previous parent.
        if (root == null) {
            mInflater = inflater;

            root = mInflater.inflate(R.layout.gm_activity_base, container, false);
            contentLayout = root.findViewById(R.id.layout_base_content);
            // The subclass content is added before binding so the bind sees the complete view
            // tree.
            contentLayout.addView(onCreateContentView(mInflater, contentLayout, savedInstanceState));

            ButterKnife.bind(this, root);
            // Binds the bars' own annotated fields, which navReturnBtn needs on the next step.
            ButterKnife.bind(topNavBarView);
            ButterKnife.bind(topFragmentNavBar);

            topNavBarView.navReturnBtn.setVisibility(View.GONE);

            rootView.setFitsSystemWindows(false);

            // Must be set before hideLoadingStateTip, which otherwise returns without showing the
            // content.
            isReady = true;

            hideLoadingStateTip();

            if (translucentBg) {
                // 0xffffff has zero alpha, so these backgrounds become fully transparent.
                root.setBackgroundColor(0xffffff);
                baseLayout.setBackgroundColor(0xffffff);
                contentLayout.setBackgroundColor(0xffffff);
            }

            // Stored before onCreated so subclass setup and isFinishing can use it.
            _activity = getActivity();
            onCreated();

            topFragmentNavBar.user_icons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If any popup is showing, the tap closes it and restores the drop-down arrow.
                    // Otherwise it shows this fragment's popup, which exists only after initPop
                    // has run.
                    if (viewlist.size() > 0) {
                        viewlist.get(0).dismiss();
                        viewlist.remove(0);
                        topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_drop_down);
                    } else {
                        if (popwindow != null) {
                            if (isFinishing()) return;
                            //设置背景，显示和隐藏动画
                            popwindow.setBackgroundDrawable(new ColorDrawable(0));
                            popwindow.setAnimationStyle(R.style.AppTheme_PopupOverlay);
                            //设置位置
                            popwindow.showAsDropDown(topFragmentNavBar);
                            viewlist.add(popwindow);

                            topFragmentNavBar.btn_un_down.setImageResource(R.drawable.t_pull);
                        }
                    }
                }
            });

            topFragmentNavBar.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBehavior.writeBehavorior("070001");//flag 070001
                    ActivityCenter.gotoMessageListActivity(getContext());
                }
            });


        } else {
            // A view that still has a parent cannot be added again, so the cached root is removed
            // from its old container first.
            if (root.getParent() != null && root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        return root;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onCreated();

    @Override
    public void onResume() {
        super.onResume();
        // When enabled, the info bar is rechecked on every resume and shown only while no network
        // is available.
        if (enableInfoBar) {
            if (!NetworkUtils.isNetworkAvailable()) {
                topInfoBarView.setVisibility(View.VISIBLE);
            } else {
                topInfoBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!enableNavBar) {
            topNavBarView.setVisibility(View.GONE);
        }

        if (!enableInfoBar) {
            topInfoBarView.setVisibility(View.GONE);
        }

        /** TitleBar */
        if (!enableFragmentTitleBar) {
            topFragmentNavBar.setVisibility(View.GONE);
        } else {
            topFragmentNavBar.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingStateNetError() {
        if (!isReady)
            return;
        // A tap on the panel now retries, through onClickInfo.
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoMsg.setText(R.string.network_error);
        infoImg.setImageResource(R.drawable.common_error);
        // The image keeps its space but is not drawn.
        infoImg.setVisibility(View.INVISIBLE);

        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingStateDataWarning() {
        if (!isReady)
            return;
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoMsg.setText(R.string.load_error);
        infoImg.setImageResource(R.drawable.common_error);
        infoImg.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 请求数据错误后调用此函数
     */

    public void showDataErrorStateTip() {
        // Picks the network message when offline and the load-error message otherwise; both make
        // the panel tappable for retry.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoadingStateDataWarning();
        } else {
            showLoadingStateNetError();
        }
    }

    /**
     * 开始请求页面数据时调用此函数
     */
    public boolean showLoadingStateLoading() {
        // Returns false when the views are not bound yet, so the caller knows nothing was shown.
        // A tap on the spinner does not retry again.
        if (!isReady)
            return false;
        enableInfoClickable = false;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        infoImg.setVisibility(View.GONE);
        infoMsg.setText(R.string.loading_tryhard);
        return true;
    }

    public void showLoadingStateEmpty(String msg) {
        if (!isReady)
            return;
        // An empty result cannot be retried by tapping; a null msg falls back to the default
        // no-content text.
        enableInfoClickable = false;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoImg.setImageResource(R.drawable.bg_empty);
        loadingView.setVisibility(View.GONE);
        infoImg.setVisibility(View.VISIBLE);
        infoMsg.setVisibility(TextView.VISIBLE);

        if (msg == null) {
            infoMsg.setText(R.string.noany_content);
        } else {
            infoMsg.setText(msg);
        }
    }

    public void hideLoadingStateTip() {
        if (!isReady)
            return;
        contentLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    public boolean isLoadingStateTipShowing() {
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isFinishing() {
        // With no activity attached, the fragment counts as finishing, so popup and image work is
        // skipped.
        if (_activity == null)
            return true;
        return _activity.isFinishing();
    }

    @OnClick(R.id.base_info_screen)
    public void onClickInfo(View v) {
        // A retry happens only in the error states, since loading and empty clear
        // enableInfoClickable. It shows the spinner before calling onRetry.
        if (isLoadingStateTipShowing() && enableInfoClickable) {
            showLoadingStateLoading();
            onRetry();
        }
    }

    /**
     * No-op by default; subclasses override it to reload their data.
     */
    public void onRetry() {
    }

    public void setRedDotStatus() {
        // dot_num 0 hides the dot, 5 shows "5", and 12 shows "...".
        if (HomePageActivity.dot_num == 0) {
            topFragmentNavBar.msg_dot.setVisibility(View.GONE);
        } else {
            topFragmentNavBar.msg_dot.setVisibility(View.VISIBLE);
            if (HomePageActivity.dot_num > 9) {
                topFragmentNavBar.msg_dot.setText("...");
            } else {
                topFragmentNavBar.msg_dot.setText(String.valueOf(HomePageActivity.dot_num));
            }
        }
    }

    public void initPop(final DeviceListItem locatedDevice, List<DeviceListItem> list, DevicePopwindow.Result result) {
        if (isFinishing()) return;
        // Loads the device image into the title bar icon, using the default user icon as both
        // placeholder and error image.
        GlideHelper.displayCircleImageView(topFragmentNavBar.user_icons, locatedDevice.devImg,
                R.drawable.ic_default_user_icon, R.drawable.ic_default_user_icon);
        // A new popup replaces the previous reference; an already shown popup stays in viewlist
        // until the next tap closes it.
        popwindow = new DevicePopwindow(getContext(), list, result);
    }
}
