/*
 * Shows the child entries of one parent record, identified by the "pid" intent extra, with a
 * balance total. initData creates the list and adapter and starts the first request. initView
 * attaches that adapter and binds the views, and processingLogic wires the back button.
 * Pull-to-refresh repeats the same request, and each successful response refills detailList in
 * place and notifies the adapter.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.adapter.WriteOffDetailAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.WiteOffDetailBean;
import com.brasatia.qiyifinance.bean.WriteOffDetailListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 核销明细
 */
public class WriteOffDetailAty extends BaseActivity implements View.OnClickListener{

    /** 标题栏 */
    private TextView titleView;

    private ImageButton leftButton, rightButton;

    private SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private RelativeLayout emptyLayout;

    private WriteOffDetailAdapter adapter;

    /**
     * Shared with the adapter and only cleared and refilled, never replaced, so the adapter keeps
     * seeing the current rows.
     */
    private List<WiteOffDetailBean> detailList;

    private TextView sumView;

    /**
     * Parent id taken from the intent and appended to the request URL. If the extra is missing,
     * string concatenation appends "null".
     */
    private String pid;

    private int page = 1;

    /**
     * Only delegates, so all setup goes through the BaseActivity hooks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_write_off_detail);
    }

    @Override
    public void initData() {
        pid = getIntent().getStringExtra("pid");
        detailList = new ArrayList<>();
        // The adapter is created here and attached in initView, so initData must run before
        // initView. The request started here answers asynchronously, and its callback uses
        // refreshLayout and sumView, which initView assigns.
        adapter = new WriteOffDetailAdapter(this, detailList);
        getWriteOffDetailList();
    }
    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.txtv_title);
        titleView.setText("核销明细");
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        leftButton.setBackgroundResource(R.drawable.img_back);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        // The right button is hidden and the left one gets the back icon, which processingLogic
        // wires to finish.
        rightButton.setVisibility(View.INVISIBLE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWriteOffDetailList();
            }
        });
        // Row taps are registered but have no effect.
        adapter.setOnItemClickListener(new WriteOffDetailAdapter.WriteOffItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        sumView = (TextView) findViewById(R.id.txt_sum);
    }

    public void getWriteOffDetailList() {
        // The pid is concatenated into the query string without encoding.
        String url = "https://api.ledger.example/detail/getchildList?pid=" + pid;
        Log.d("dd", "### pid pid = " + pid);
        Log.d("dd", "### getWriteOffDetailList url = " + url);
        HttpUtils.get(WriteOffDetailAty.this, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(WriteOffDetailAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dd", "### getWriteOffDetailList response = " + response);
                // The spinner is stopped on every response before parsing, and onError stops it as
                // well, so refreshes never stay spinning.
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response,Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        WriteOffDetailListBean writeOffDetailListBean = JsonUtils.getModle(response,WriteOffDetailListBean.class);
                        // Rows are replaced when new rows arrive. An empty or missing list
                        // clears the rows and total and reveals the empty layout.
                        if (writeOffDetailListBean != null
                                && writeOffDetailListBean.getData().getDataList() != null
                                && writeOffDetailListBean.getData().getDataList().size() > 0) {
                            detailList.clear();
                            emptyLayout.setVisibility(View.GONE);
                            // The total shown is the server's statistics balanceSum after a fixed
                            // prefix. For example, "1200.50" is shown with the prefix in front of
                            // it.
                            sumView.setText("合计：￥ "+writeOffDetailListBean.getData().getStatistics().getBalanceSum());
                            detailList.addAll(writeOffDetailListBean.getData().getDataList());
                            adapter.notifyDataSetChanged();

                        } else {
                            detailList.clear();
                            adapter.notifyDataSetChanged();
                            sumView.setText("");
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // An expired session overwrites the stored token with an empty string,
                    // finishes every tracked activity, and opens login with CLEAR_TOP.
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", WriteOffDetailAty.this);

                        LoginPreferences.getInstance(WriteOffDetailAty.this.getApplicationContext()).setBtokenId("");

                        Intent intent2 = new Intent(WriteOffDetailAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        // Any other code only shows the server message and leaves the current rows
                        // untouched.
                        Toast.makeText(WriteOffDetailAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Only delegates; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void processingLogic() {
        // The back button listener is attached here rather than in initView, so it is active only
        // once processingLogic has run.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteOffDetailAty.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Required by View.OnClickListener, but no view in this file registers the activity as its
     * listener, so nothing calls it here.
     */
    @Override
    public void onClick(View v) {

    }


}
