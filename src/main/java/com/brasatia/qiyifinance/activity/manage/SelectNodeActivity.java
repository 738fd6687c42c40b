/*
 * Lets the user pick a first-level income or expense node from the server and returns it to the
 * caller under result code 1005 in the "node_bean" extra. The intent's int "type" extra selects
 * which set is requested, and an optional "node_bean" extra names a node to keep out of the list.
 * initData builds items and the adapter and starts loadNodes. initView attaches that adapter, so
 * initData must have run first. loadNodes serves both the first load and pull-to-refresh, and it
 * fetches the whole list in one request with no paging.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.manage.adapter.IncomeExpandSimpleAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SelectNodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;                 // 返回按钮
    private ImageButton addButton;                  // 添加按钮
    private TextView titleView;                     // 标题
    private SwipeRefreshLayout refreshLayout;       // 下拉刷新控件
    private RecyclerView recyclerView;              // 用于实现多个item view的列表
    private IncomeExpandSimpleAdapter adapter;              // 列表的适配器
    private List<IncomeExpandBean> items;          // 列表的条目数据

    private IncomeExpandBean selectedBean;                // 需从列表中排除的项

    @Override
    protected void initLayout(Bundle savedInanceState) {
        setContentView(R.layout.activity_select_node);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        // The add button stays invisible and gets no listener, so the back button is the only view
        // routed to onClick.
        addButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.txtv_title);

        backButton.setOnClickListener(this);

        titleView.setText(getString(R.string.str_txtv_parent));

        switch (getIntent().getIntExtra("type", -1)) {
            case 0:
                titleView.setText(getString(R.string.str_txtv_parent));
                break;
            case 1:
                titleView.setText(getString(R.string.str_txtv_parent));
                break;
        }

        recyclerView = (RecyclerView) findViewById(R.id.node_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.node_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Any row tap ends the screen with result 1005, and the caller reads the chosen node from
        // "node_bean".
        adapter.setOnItemClickListener(new IncomeExpandSimpleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("node_bean", (Serializable) items.get(position));
                setResult(1005, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNodes();
            }
        });
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("node_bean")) {
            // The incoming bean is kept so that each load can ask the adapter to remove it after
            // the list is filled.
            selectedBean = (IncomeExpandBean) getIntent().getSerializableExtra("node_bean");
        }
        items = new ArrayList<>();
        adapter = new IncomeExpandSimpleAdapter(this, items);

        loadNodes();
    }

    private void loadNodes() {
        // Clears and redraws before the request, so a refresh never shows stale rows and each
        // response starts from an empty list.
        items.clear();
        adapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<>();
        // type 0 sends typeOneLevel "1" and type 1 sends "0"; any other value, including a missing
        // extra (-1), leaves typeOneLevel out, while level "1" is always sent.
        switch (getIntent().getIntExtra("type", -1)) {
            case 0:
                params.put("typeOneLevel", "1");
                break;
            case 1:
                params.put("typeOneLevel", "0");
                break;
        }
        params.put("level", "1");
        String url = "https://app.example/inout/listForMobile";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On error only the exception message is shown and the spinner stopped; the list
                // stays empty from the clear in loadNodes.
                Toast.makeText(SelectNodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0: // 成功
                        String json = JsonUtils.getString(response, "data");
                        String dataList = JsonUtils.getString(json, "dataList");
                        List<IncomeExpandBean> incomeExpandBeanList = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<IncomeExpandBean>>(){}.getType());
                        // An empty or missing dataList leaves the list empty, which the clear at
                        // the start of loadNodes has already redrawn.
                        if (incomeExpandBeanList != null && incomeExpandBeanList.size() > 0) {
                            items.addAll(incomeExpandBeanList);
                            // Removal runs after addAll so it acts on the freshly loaded rows; how
                            // a match is found is left to the adapter's removeBean.
                            if (selectedBean != null) {
                                adapter.removeBean(selectedBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // On an expired login the stored token is blanked, every tracked activity
                    // finished and LoginAty started.
                    case 101:   // 需要重新登陆
                        ToastHelper.startShortToast("您已掉线，请重新登录", SelectNodeActivity.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(SelectNodeActivity.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(SelectNodeActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so a click here just closes the screen
        // without setting a result.
        finish();
    }
}
