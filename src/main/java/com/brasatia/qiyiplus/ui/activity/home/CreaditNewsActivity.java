/*
 * Shows the user's credit-score messages in a list that is filled by one POST request carrying the
 * stored login token, and opens a detail screen when an item is tapped. initView finds the views
 * and wires the adapter and the swipe layout. initData resets the paging fields and starts the
 * first request, and onRefresh and onLoadMore start later ones. The loading flag keeps only one
 * request in flight. OnLoadOver runs from both the success and error callbacks; it clears the
 * flags and stops the progress indicators. A successful response appends its items to notesList,
 * which the click handler indexes by position.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.adapter.CommonViewHolder;
import com.brasatia.qiyiplus.adapter.RecyclerAdapter;
import com.brasatia.qiyiplus.bean.NotesInfo;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.ui.view.TitleView;
import com.brasatia.qiyiplus.ui.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 功能：征信消息列表
 */

public class CreaditNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.OnLoadMoreListener {
    //--- 消息列表rv
    private LoadMoreRecyclerView newsListView;
    //--- 消息refresh刷新
    private SwipeRefreshLayout refreshLayout;
    //--- 标题栏
    private TitleView titleView;
    //--- 刷新标识
    private boolean refreshing = false;
    //--- 底部加载更多标识
    private boolean loading = false;

    /**
     * Adapter that binds each entry's datetime into the item layout; its click listener opens the
     * detail screen.
     */
    private RecyclerAdapter<NotesInfo.NotesInfoListInfo> adapter;

    /**
     * Message entries for the list. It is created empty in initData, grows with each successful
     * response, and is read by position when an item is clicked.
     */
    private List<NotesInfo.NotesInfoListInfo> notesList;
    //--- rv分页
    private int pageIndex;
    //--- rv每页条数
    private int pageSize;
    //--- 总页数
    private int totalPages;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_creadit_news);
    }

    @Override
    public void initView() {
        newsListView = (LoadMoreRecyclerView) findViewById(R.id.list_news);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        titleView = (TitleView) findViewById(R.id.title_news);
        titleView.setHead(this, "消息中心");
        setupList();
        setupRefresh();
    }

    /**
     * Styles the swipe indicator in pixels: a 10 to 60 start offset, a 100 end target and three
     * colours. It then registers this activity as the refresh listener.
     */
    private void setupRefresh() {
        refreshLayout.setProgressViewOffset(true, 10, 60);
        refreshLayout.setColorSchemeResources(R.color.actionsheet_red, R.color.blue, R.color.black);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setProgressViewEndTarget(true, 100);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        // The swipe gesture stays disabled, so the user cannot start a pull-to-refresh while this
        // setting holds.
        refreshLayout.setEnabled(false);
    }

    /**
     * 设置数据列表
     */
    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        newsListView.setLayoutManager(linearLayoutManager);
        // The anonymous adapter receives notesList as it is when setupList runs; convert fills
        // only the news_time view, from getDatetime.
        adapter = new RecyclerAdapter<NotesInfo.NotesInfoListInfo>(CreaditNewsActivity.this, notesList) {
            @Override
            public void convert(CommonViewHolder holder, NotesInfo.NotesInfoListInfo entity, int position) {
                holder.setText(R.id.news_time, entity.getDatetime());
            }

            @Override
            public int getLayoutViewId(int viewType) {
                return R.layout.activity_home_news_item;
            }
        };
        // On tap, copies the entry's current and previous score fields into extras for
        // CreaditNewsDetailActivity, which reads them under the same keys.
        adapter.setOnRecyclerViewItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(CreaditNewsActivity.this, CreaditNewsDetailActivity.class);
                intent.putExtra("time",notesList.get(position).getDate());
                intent.putExtra("msgamount",notesList.get(position).getMsgamount());
                intent.putExtra("pmsgid",notesList.get(position).getPmsgid());
                intent.putExtra("pdate",notesList.get(position).getPdate());
                intent.putExtra("pmsgamount",notesList.get(position).getPmsgamount());
                startActivity(intent);
                // Also sets result code 1000 with a note extra; a caller that started this screen
                // for a result receives it when this screen finishes.
                Intent intent11 = new Intent(CreaditNewsActivity.this,CreditScoreActivity.class);
                intent11.putExtra("note","note");
                setResult(1000,intent11);
            }
        });
        newsListView.setAdapter(adapter);
        // Registers this activity for load-more callbacks and turns them on; the two calls after
        // it start the list in the idle, not-loading state.
        newsListView.setLoadMoreListener(this);
        newsListView.setAutoLoadMoreEnable(true);
        newsListView.setHasFixedSize(true);
        newsListView.setLoadingMore(false);
        newsListView.notifyMoreFinish(false);
    }

    @Override
    public void initData() {
        // Paging starts at page 1 with 10 entries per page; a totalPages of 0 means no further
        // page is known yet.
        notesList = new ArrayList<>();
        pageIndex = 1;
        pageSize = 10;
        totalPages = 0;
        loadNews();
    }

    /**
     * 加载数据
     */
    private void loadNews() {
        //--- 消息列表接口
        String url = "https://api.service.example/qiyijia/message/scorelist";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        // The token saved at login is the only request parameter.
        String tokenid = LoginPreferences.getInstance(this).getBtokenId();
        stringHashMap.put("btokenid", tokenid);
        // Both callbacks call OnLoadOver first, so the flags and spinners reset whatever the
        // outcome.
        HttpUtils.postContext(this, stringHashMap, url, true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OnLoadOver();
                // Shows the exception message; ToastHelper replaces any toast it is still showing.
                ToastHelper.startShortToast(e.getMessage(), CreaditNewsActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                OnLoadOver();
                if(refreshing){
                    if(notesList !=null && notesList.size()>0){
                        notesList.clear();
                    }
                }
                // Parses the body into NotesInfo. Only code 0 adds entries; any other code leaves
                // the list as it was.
                NotesInfo notesInfo = JsonUtils.getModle(response,NotesInfo.class);
                if(notesInfo.getCode() ==0){
                    List<NotesInfo.NotesInfoListInfo> notesInfoListInfos = notesInfo.getList();
                    // Entries are appended in server order after any already present.
                    for(int i = 0;i<notesInfoListInfos.size();i++){
                        notesList.add(notesInfoListInfos.get(i));
                    }
                    // Notifies the adapter actually attached to the list view, so the new rows get
                    // bound.
                    newsListView.getAdapter().notifyDataSetChanged();


                }

            }
        });

    }

    @Override
    public void processingLogic() {

    }

    /**
     * 刷新执行操作
     */
    @Override
    public void onRefresh() {
        // Ignored while a request is in flight; otherwise rewinds to page 1 and marks the request
        // as a refresh.
        if (!loading) {
            pageIndex = 1;
            loading = true;
            refreshing = true;
            loadNews();
        }
    }

    /**
     * 加载更多逻辑处理
     */
    @Override
    public void onLoadMore() {
        // Fetches the next page only when idle and more pages remain. With pageIndex 2 and
        // totalPages 3 it requests page 3; with totalPages still at its initial 0 it does nothing.
        if (!loading && pageIndex < totalPages) {
            pageIndex++;
            loading = true;
            refreshing = false;
            loadNews();
        }
    }

    /**
     * 加载更多完成
     */
    public void OnLoadOver() {
        // Clears the in-flight and refresh flags so that onRefresh and onLoadMore accept their
        // next call, and hides both progress indicators.
        loading = false;
        refreshing = false;
        refreshLayout.setRefreshing(false);
        newsListView.setLoadingMore(false);
        newsListView.notifyMoreFinish(false);
    }
}
