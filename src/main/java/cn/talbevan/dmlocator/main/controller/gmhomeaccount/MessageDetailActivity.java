/*
 * Shows a paged list of messages for one message type taken from the launching intent. onResume
 * and onRetry load the first ten records, a pull-down reloads them, and a pull-up asks for the
 * next ten starting at the current item count. Every request goes through requestData, which
 * relies on the inherited isLoading flag so that only one request runs at a time. Replies pass
 * through setupData into MessageManagerAdapter, which replaces the list on first load and on
 * refresh and appends on load-more. The server's recordNum decides whether more pages exist.
 */
package cn.talbevan.dmlocator.main.controller.gmhomeaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import cn.talbevan.dmlocator.R;
import cn.talbevan.dmlocator.base.controller.BaseActivity;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgContent;
import cn.talbevan.dmlocator.model.JsonObj.Tracker.MsgItem;
import cn.talbevan.dmlocator.model.network.ContentHttpHelper;
import cn.talbevan.dmlocator.model.network.config.URLCenter;
import cn.talbevan.dmlocator.model.network.utils.GMJBeanHttpResponseHandler;
import cn.talbevan.dmlocator.model.network.utils.HttpUnit;
import cn.talbevan.utils.view.ptr.NpaGridLayoutManager;
import cn.talbevan.utils.view.ptr.PtrRecyclerView;

import java.util.List;

public class  MessageDetailActivity extends BaseActivity {

    public static String MSG_TYPE = "msg_type";
    /**
     * Offset of the last load-more request, taken from the adapter's item count; for example it is
     * 10 after a first page of ten.
     */
    public int startIndex = 0; //起始数据索引
    public static int FIRST_REQUEST = 0; //首次请求
    public static int PULL_REFRESH = 1; //下拉刷新
    public static int PULL_MORE = 2;  //上拉加载更多

    public int msg_type;
    /**
     * Total number of records the server reports for this type; hasMore compares the shown count
     * against it.
     */
    public int recordNum;

    @BindView(R.id.msg_content)
    PtrRecyclerView contentView;
    RecyclerView mRecyclerList;
    public MessageManagerAdapter adapterManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableNavBar = true;

        if (getIntent() != null && getIntent().getExtras() != null){

            // Stays 0 when the extra is missing, and 0 disables every request path below, so the
            // list is then never loaded.
            msg_type = getIntent().getExtras().getInt(MSG_TYPE);

        }

        setContentView(R.layout.activity_message_detail);

        topNavBarView.navTitleView.setText("我的消息");
        mRecyclerList = contentView.getRefreshableView();

        adapterManager = new MessageManagerAdapter(this, mRecyclerList);
        // The span count comes from the manager's comMultiColumnSize, which is 12; the lookup
        // below lets the adapter decide how many spans each position takes.
        NpaGridLayoutManager npaLayoutManager = new NpaGridLayoutManager(this, adapterManager.comMultiColumnSize);
        mRecyclerList.setLayoutManager(npaLayoutManager);
        mRecyclerList.setBackgroundColor(Color.parseColor("#F8F9FA"));
        npaLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapterManager.getSpanSize(position);
            }
        });
        mRecyclerList.setAdapter(adapterManager);


        //下拉刷新
        contentView.setOnRefreshListener(new PtrRecyclerView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PtrRecyclerView recyclerView) {
               if (msg_type!=0) {
                   requestData(msg_type, 0, 10, PULL_REFRESH);
               }
            }
        });

        //上拉加载更多
        contentView.setAutoLoadMoreListener(new PtrRecyclerView.OnLoadMoreListener() {
            @Override
            public boolean hasMore() {
                // Reports no more data while a request is running, so auto-load cannot fire twice;
                // otherwise there is more when, for example, 10 shown items is less than a
                // recordNum of 25.
                if(MessageDetailActivity.this.isLoading){
                    return false;
                }else{
                    return adapterManager.getItemCount()<recordNum;

                }
            }

            @Override
            public void onPullUpToLoadMore(PtrRecyclerView recyclerView) {
                if(MessageDetailActivity.this.isLoading){
                    return;
                }
                // The next page starts right after what is shown: with 20 items, start is 20 and
                // up to 10 more are requested.
                startIndex = adapterManager.getItemCount();
                requestData(msg_type, startIndex, 10, PULL_MORE);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (msg_type!=0){
            // Runs on every resume, not only the first, so returning to this screen reloads the
            // first page from the server.
            requestData(msg_type, 0, 10, FIRST_REQUEST);
        }


    }




    public void requestData(int msgType,int start,int limit,final int requestType){

        // A call made while another request is in flight is dropped, not queued; isLoading is
        // cleared only in the reply callback or in onRetry.
        if(isLoading){
            return;
        }

        isLoading = true;

        HttpUnit httpUnit = new HttpUnit();
        httpUnit.put("msgType", msgType);
        httpUnit.put("start", start);
        httpUnit.put("limit", limit);

        ContentHttpHelper.requestGet(URLCenter.getMsgList(), httpUnit, new GMJBeanHttpResponseHandler<MsgContent>(MsgContent.class) {
            @Override
            public void onResult(GMJBeanHttpResponseHandler handler, MsgContent data, String information) {

                isLoading = false;
                // The flag is cleared and the spinner stopped before any checks, so even a null or
                // failed reply allows a new request.
                contentView.onRefreshComplete();

                if (data == null) {
                    //在refresh里面不能把整个界面去掉，所以区分下
                    if(requestType == FIRST_REQUEST){
                        // Only the first load swaps the screen for the error state; a failed
                        // pull-refresh or load-more keeps the current list visible.
                        showDataErrorStateTip();
                    }

                    return;
                }

                if (data.resultCode == 0) {

                    //上拉加载更多时不清除旧数据
                    recordNum = data.recordNum;
                    if(requestType==PULL_MORE){
                        // Load-more appends the new page to the list the manager already holds and
                        // passes it back as PULL_MORE, which the manager does not clear.
                        List<MsgItem> items = adapterManager.getItems();
                        items.addAll(data.items);
                        setupData(items, msg_type,PULL_MORE);

                    }else{
                        // First loads and pull-refreshes both go through as PULL_REFRESH, so the
                        // manager clears its old sections before it adds this page.
                        setupData(data.items, msg_type,PULL_REFRESH);
                    }
                } else {
                    showDataErrorStateTip();

                }

            }
        });

    }

    private void setupData(List<MsgItem> items, int msgType,int requestType) {

        hideLoadingStateTip();
        if (items != null) {
            adapterManager.setupData(items, msgType,requestType);
        }

        // Checked after setup, so a null list with no earlier content also shows the empty tip.
        if (adapterManager.getContentItemCount() == 0) {
            showLoadingStateEmpty("这里空空如也");
        }



    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Reset here so the retry is not dropped by the in-flight check in requestData.
        isLoading = false;
        if (msg_type!=0){
            requestData(msg_type, 0, 10, FIRST_REQUEST);
        }



    }
}
