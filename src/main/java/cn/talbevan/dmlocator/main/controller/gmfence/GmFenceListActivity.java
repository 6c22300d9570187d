/*
 * Shows the fence list for one device in a pull-to-refresh grid. onCreate reads the device id from
 * the launch intent and builds the views. Each onResume, retry or pull-down then calls
 * requestData, whose response replaces both the shared fence cache in DataCenter and the adapter
 * contents. The isLoading flag lets only one request run at a time and is cleared when the
 * callback runs. The add button reads the same cache to cap the number of fences before it opens
 * the fence screen.
 */
package cn.talbevan.dmlocator.main.controller.gmfence;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.main.controller.ActivityCenter;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceItem;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.FenceList;
import cn.talbevan.dmlocator.model.data.DataCenter;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.dmlocator.model.other.ToastHelper;
import cn.talbevan.utils.view.ptr.NpaGridLayoutManager;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GmFenceListActivity extends BaseActivity {
    @BindView(R.id.trace_content)
    PtrRecyclerView contentView;

    /**
     * Request kinds passed to requestData. Only FIRST_REQUEST makes a null response show the error
     * state, and the adapter is always fed with PULL_REFRESH.
     */
    public static int FIRST_REQUEST = 0;
    public static int PULL_REFRESH = 1;
    public static int PULL_MORE = 2;

    /**
     * Intent extra key under which the caller passes the device id.
     */
    public static String EXTENAL_BIND_DEVICE = "extenal_bind_device";

    RecyclerView mRecyclerList;
    FenceAdapterManager adapterManager;

    public LinearLayout emptyLy;
    public TextView addfence;
    public int startIndex = 0;
    public int recordNum;
    /**
     * Stays the empty string when the activity is started without extras, and every request path
     * below is skipped in that case.
     */
    public String devId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;
        setContentView(R.layout.gm_fence_list);

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            devId = this.getIntent().getExtras().getString(EXTENAL_BIND_DEVICE);
        }

        topNavBarView.navTitleView.setText("围栏");
        initUi(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the screen opened by the add button shows the
        // current list.
        if (!"".equals(devId)) {
            requestData(devId, FIRST_REQUEST);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Cleared first so the isLoading guard in requestData cannot swallow the retry.
        isLoading = false;
        if (!"".equals(devId)) {
            requestData(devId, FIRST_REQUEST);
        }
    }

    private void initUi(@Nullable Bundle savedInstanceState) {
        emptyLy = findViewById(R.id.emptyLy);
        mRecyclerList = contentView.getRefreshableView();
        addfence = findViewById(R.id.addfence);
        adapterManager = new FenceAdapterManager(this, mRecyclerList, savedInstanceState);

        // The grid's column count comes from the adapter, and the lookup below asks the adapter
        // how many columns each position spans.
        NpaGridLayoutManager manager = new NpaGridLayoutManager(this, adapterManager.comMultiColumnSize);
        mRecyclerList.setLayoutManager(manager);
        mRecyclerList.setBackgroundColor(Color.parseColor("#F8F9FA"));

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapterManager.getSpanSize(position);
            }
        });
        mRecyclerList.setAdapter(adapterManager);

        contentView.setOnRefreshListener(new PtrRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PtrRecyclerView refreshView) {
                if (!"".equals(devId)) {
                    requestData(devId, PULL_REFRESH);
                }
            }
        });

        addfence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache holds the last loaded list, so with 10 fences loaded a tap only shows
                // a toast. A list that failed to load is cached as empty and lets the fence screen
                // open.
                if (DataCenter.getFencelist().size() == 10) {
                    ToastHelper.show("围栏数量不能超过10个");
                    return;
                }
                ActivityCenter.startFence(GmFenceListActivity.this, null, 0, 50, devId);
            }
        });
    }

    private void requestData(final String devId, final int type) {
        // One request at a time: a pull or resume while a request is pending is dropped, not
        // queued.
        if (isLoading) return;
        isLoading = true;
        HttpUnit param = new HttpUnit();
        param.put("devId", devId);
        ContentHttpHelper.requestGet(URLCenter.getFenceList(), param, new GMJBeanHttpResponseHandler<FenceList>(FenceList.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, @Nullable FenceList result, @Nullable String rawResponse) {
                isLoading = false;
                // Stops the pull-down spinner whatever the outcome of the response.
                contentView.refreshComplete();
                if (result == null) {
                    // A failed call empties the cache so the add-button cap does not count stale
                    // fences. On a pull refresh the list stays as shown and no error tip appears.
                    DataCenter.setFenceList(new ArrayList<FenceItem>());
                    if (type == FIRST_REQUEST) {
                        showDataErrorStateTip();
                    }
                    return;
                }
                if (result.resultCode == 0) {
                    // The cache and the adapter always hold this device's fences; an empty list also
                    // shows the empty layout.
                    DataCenter.setFenceList(result.items);
                    if (result.items.size() == 0) {
                        emptyLy.setVisibility(View.VISIBLE);
                        setupData(result.items, PULL_REFRESH);
                        return;
                    } else {
                        emptyLy.setVisibility(View.GONE);
                    }
                    //首次请求走刷新逻辑
                    setupData(result.items, PULL_REFRESH);
                } else {
                    // A non-zero result code empties the cache and shows the error tip for every
                    // request kind, unlike the null case above.
                    DataCenter.setFenceList(new ArrayList<FenceItem>());
                    showDataErrorStateTip();
                }
            }
        });
    }

    /**
     * 加载数据，并刷新到界面上
     *
     * @param result 服务器返回的数据
     * @param type   刷新数据还是加载更多
     */
    private void setupData(List<FenceItem> result, int type) {
        // The loading tip is hidden even when result is null, and only a non-null list reaches the
        // adapter.
        hideLoadingStateTip();

        if (result != null) {
            adapterManager.setupData(result, type);
        }
    }

}
