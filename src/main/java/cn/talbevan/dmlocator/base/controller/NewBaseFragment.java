/*
 * Abstract fragment that wraps a subclass's content in a shared layout with a nav bar, a network
 * info bar and an info screen for loading, error and empty states. onCreateView builds the view
 * once, adds the content from onCreateContentView, binds fields with ButterKnife and then calls
 * onCreated; later calls return the same root. The state methods switch between the content and
 * the info screen and do nothing until isReady is set. A tap on an error screen shows loading and
 * calls onRetry.
 */
package cn.talbevan.dmlocator.base.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import cn.talbevan.dmlocator.base.view.TopInfoBar;
import cn.talbevan.dmlocator.base.view.TopNavBar;
import cn.talbevan.utils.NetworkUtils;
import cn.talbevan.utils.view.ColorImageButton;

public abstract class NewBaseFragment extends Fragment {

    @BindView(R.id.error_info_img)
    protected ImageView infoImg;
    @BindView(R.id.error_info_tv)
    protected TextView infoMsg;
    @BindView(R.id.base_topbar)
    protected TopInfoBar topInfoBarView;
    @BindView(R.id.base_navbar)
    protected TopNavBar topNavBarView;
    @BindView(R.id.layout_base_ll)
    protected ViewGroup baseLayout;
    @BindView(R.id.base_info_screen)
    protected ViewGroup infoLayout;
    @BindView(R.id.emptyLoading)
    protected View loadingView;
    @BindView(R.id.root_content_back)
    public ColorImageButton rootContentBackBtn;
    @BindView(R.id.base_root_rl)
    public RelativeLayout rootView;
    @BindView(R.id.layout_base_rl)
    public RelativeLayout coverView;

    protected LayoutInflater mInflater;
    /**
     * Set once the view is built; the state methods check it because the bound fields are null
     * before then.
     */
    protected boolean isReady = false;
    protected boolean isLoading = false;
    protected boolean isInitData = false;
    protected boolean translucentBg = false;
    public boolean enableNavBar;
    public boolean enableInfoBar;
    /**
     * True only while an error screen shows, letting a tap retry; the loading and empty screens
     * clear it.
     */
    private boolean enableInfoClickable;
    protected View root;
    protected ViewGroup contentLayout;


    protected Activity _activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second call returns the kept root instead of inflating again, so the view tree and its
        // state carry over.
        if (root == null) {
            this.mInflater = inflater;
            root = inflater.inflate(R.layout.fragment_new_base, container, false);
            contentLayout = root.findViewById(R.id.layout_base_content);
            contentLayout.addView(onCreateContentView(inflater, contentLayout, savedInstanceState));
            ButterKnife.bind(this, root);

            // Binds the nav bar's own annotated fields, including navReturnBtn used on the next
            // line.
            ButterKnife.bind(topNavBarView);
            topNavBarView.navReturnBtn.setVisibility(View.GONE);
            rootView.setFitsSystemWindows(false);


            // isReady must be set before hideLoadingStateTip, which would otherwise return early;
            // the content then shows and the info screen hides.
            isReady = true;
            hideLoadingStateTip();

            if (translucentBg) {
                // 0xFFFFFF has an alpha of zero, so these backgrounds become fully transparent,
                // not white.
                root.setBackgroundColor(0xFFFFFF);
                baseLayout.setBackgroundColor(0xFFFFFF);
                contentLayout.setBackgroundColor(0xFFFFFF);
            }
            _activity = getActivity();
            // Runs last, after the views are bound and _activity is set, so subclasses can use
            // both.
            onCreated();
        } else {
            // The kept root is detached from its old parent because a view that already has a
            // parent cannot be added to the new container.
            if (root.getParent() != null && root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the bar reflects connectivity when the fragment comes back.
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
        // The flags are read here, so a subclass must set them before onStart, for example in
        // onCreated, for them to take effect; left false, the bars are hidden.
        if (!enableNavBar) {
            topNavBarView.setVisibility(View.GONE);
        }
        if (!enableInfoBar) {
            topInfoBarView.setVisibility(View.GONE);
        }
    }

    private void showLoadingStateNetError() {
        if (!isReady) {
            return;
        }
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoMsg.setText(R.string.network_error);
        infoImg.setImageResource(R.drawable.common_error);
        infoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoadingStateDataWarning() {
        if (!isReady) {
            return;
        }
        enableInfoClickable = true;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoMsg.setText(R.string.load_error);
        infoImg.setImageResource(R.drawable.common_error);
        infoImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void showDataErrorStateTip() {
        // Chooses by current connectivity: offline gives the network error text, online the load
        // error text; both screens accept a tap to retry.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoadingStateDataWarning();
        } else {
            showLoadingStateNetError();
        }
    }

    /**
     * Returns false and changes nothing before the view is built. A tap on the spinner does not
     * retry again.
     */
    public boolean showLoadingStateLoading() {
        if (!isReady) {
            return false;
        }
        enableInfoClickable = false;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        infoImg.setVisibility(View.GONE);
        infoMsg.setText(R.string.loading_tryhard);
        return true;
    }

    /**
     * A null msg shows the default no-content text; the empty screen ignores taps.
     */
    public void showLoadingStateEmpty(String msg) {
        if (!isReady) {
            return;
        }
        enableInfoClickable = false;
        contentLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoImg.setImageResource(R.drawable.common_not_found);
        loadingView.setVisibility(View.GONE);
        infoImg.setVisibility(View.VISIBLE);
        infoMsg.setVisibility(View.VISIBLE);
        if (msg == null)
            infoMsg.setText(R.string.noany_content);
        else
            infoMsg.setText(msg);
    }

    public void hideLoadingStateTip() {
        if (!isReady) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
    }

    public boolean isLoadingStateTipShowing() {
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isFinishing() {
        // No activity yet counts as finishing, since _activity is only set in onCreateView.
        if (_activity == null) {
            return true;
        }
        return _activity.isFinishing();
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onCreated();

    /**
     * Hook for subclasses to reload; when it runs the loading screen is already showing.
     */
    public void onRetry() {
    }

    @OnClick(R.id.base_info_screen)
    public void onClickInfo(View view) {
        // Retries only when the info screen is visible and enableInfoClickable is set, which only
        // the error screens do. Loading is shown before onRetry so the subclass can replace it
        // with content or another state.
        if (isLoadingStateTipShowing() && enableInfoClickable) {
            showLoadingStateLoading();
            onRetry();
        }
    }


    @OnClick(R.id.root_content_back)
    public void onClickBack() {
        // Finishes the whole host activity, not just this fragment.
        if (_activity != null) {
            _activity.finish();
        }
    }
}
