/*
 * Lists the payment detail rows for one parent entry, named by the "pid" extra, in a
 * pull-to-refresh RecyclerView with a total line. initData creates the shared bill list and
 * adapter and starts the first fetch; initView binds the list and ties the refresh gesture to a
 * second fetch mode. getWriteOffDetailList sends pid, reads the status code and then fills the
 * rows and total, shows the empty view, sends an expired session back to login, or shows the
 * server message.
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
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ReceivablesDetailedAty extends BaseActivity implements View.OnClickListener{
    //顶部工具栏
    private TextView titleText;
    private ImageButton leftButton, rightButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WriteOffDetailAdapter adapter;
    /**
     * Same List instance the adapter was built with; the fetch changes it in place and then
     * notifies the adapter.
     */
    private List<WiteOffDetailBean> bills;
    private TextView sumText;
    private RelativeLayout emptyView;
    /**
     * Parent id from the launching Intent, sent as the only request parameter.
     */
    private String pid;
    private int page = 1;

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
        bills = new ArrayList<>();
        adapter = new WriteOffDetailAdapter(ReceivablesDetailedAty.this, bills);
        // pageType 0 appends to the new, empty list without clearing it.
        getWriteOffDetailList(0);
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.txtv_title);
        titleText.setText("收付款明细");
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightButton.setVisibility(View.INVISIBLE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyView = (RelativeLayout) findViewById(R.id.rl_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme,
                R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageType 1 clears the current rows before adding the new ones, so a refresh
                // replaces the list instead of doubling it.
                getWriteOffDetailList(1);
            }
        });

        sumText = (TextView) findViewById(R.id.txt_sum);
    }

    /**
     * pageType 1 replaces the rows and any other value appends them; the request is asynchronous,
     * so all screen updates happen in the callbacks.
     */
    public void getWriteOffDetailList(final int pageType) {
        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        String url = "https://api.ledger.example/detail/getchildList";
        HttpUtils.get(ReceivablesDetailedAty.this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks stop the refresh spinner first, so it ends on failure as well as
                // on success.
                refreshLayout.setRefreshing(false);
                Toast.makeText(ReceivablesDetailedAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                // The body is parsed twice: first as the base bean to read the status code, then,
                // on code 0, as the list bean for rows and statistics.
                final Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                Log.d("dd", "### response =  = " + response);
                switch (bean.getCode()) {
                    case 0:
                        if (1 == pageType) {
                            bills.clear();
                        }
                        WriteOffDetailListBean writeOffDetailListBean = JsonUtils.getModle(response, WriteOffDetailListBean.class);
                        // A null bean, a null list or an empty list all count as empty: the empty
                        // view replaces the list and the total text is not changed.
                        if (writeOffDetailListBean != null && writeOffDetailListBean.getData().getDataList() != null && writeOffDetailListBean.getData().getDataList().size() > 0) {
                            // The total comes from the response statistics, not from summing rows,
                            // e.g. a balanceSum of 1500.00 shows as 合计：￥ 1500.00.
                            sumText.setText("合计：￥ " + writeOffDetailListBean.getData().getStatistics().getBalanceSum());
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            bills.addAll(writeOffDetailListBean.getData().getDataList());
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 101:
                        // session expired: clear the token and return to login
                        ToastHelper.startShortToast("您已掉线，请重新登录", ReceivablesDetailedAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(ReceivablesDetailedAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        // Concatenating with "" makes a String, so a null message appears as the
                        // text null.
                        Toast.makeText(ReceivablesDetailedAty.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void processingLogic() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
