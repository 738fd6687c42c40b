/*
 * Shows suppliers, which are customer records queried with type "1", in a paged, pull-to-refresh
 * list. A tapped row opens EditCustomerAty and the add button opens AddCustomerAty, both with type
 * 1 under request 1007. getSupplierList is the single loader: the first load in initData,
 * pull-to-refresh, the adapter's onLoad callback, a 1007 result and a ContactPojo event all go
 * through it. The pageNum field and the items list are shared between those callers and the
 * network callback, which appends each page and, while more pages exist, keeps an empty
 * CustomerBean at the end as the load-more row. The activity subscribes to the event bus in
 * initLayout and unsubscribes in onDestroy.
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
import com.brasatia.qiyifinance.activity.manage.adapter.CustomerAdapter;
import com.brasatia.qiyifinance.activity.manage.bean.PageInfo;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ContactPojo;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.EventBusHolder;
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

public class SupplierManageAty extends BaseActivity implements View.OnClickListener, CustomerAdapter.CustomerLoadListener{

    private ImageButton backButton;                 // 返回按钮
    private ImageButton addButton;                  // 添加按钮
    private TextView titleView;                     // 标题

    private SwipeRefreshLayout refreshLayout;       // 下拉刷新控件
    private RecyclerView recyclerView;              // 用于实现多个item view的列表
    private CustomerAdapter adapter;                 // 列表的适配器
    private List<CustomerBean> items;                  // 列表的条目数据

    /**
     * Next page that onLoad will request; it is set to 1 on page-1 loads and to page+1 when the
     * server reports another page.
     */
    private int pageNum = 1;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_lv);
        // Registering here, before the views exist, lets onEventMainThread receive ContactPojo
        // events for the screen's whole life until onDestroy unregisters.
        EventBusHolder.eventBus.register(this);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        addButton.setBackgroundResource(R.drawable.img_add);

        titleView.setText(getString(R.string.str_txtv_supplier));

        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Needs adapter from initData. The tapped CustomerBean is passed as "supplier_bean", and
        // edits come back as result 1007.
        adapter.setOnItemClickListener(new CustomerAdapter.CustomerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SupplierManageAty.this, EditCustomerAty.class);
                intent.putExtra("type", 1);
                intent.putExtra("supplier_bean", (Serializable) items.get(position));
                startActivityForResult(intent, 1007);
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSupplierList(1);
            }
        });
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        // This activity is also the CustomerLoadListener, so the adapter's onLoad calls drive
        // paging.
        adapter = new CustomerAdapter(this, items, this);

        getSupplierList(pageNum);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // Requests the page stored in pageNum, which the previous response set to one past the
        // page it returned.
        getSupplierList(pageNum);
    }

    public void getSupplierList(final int pageNum) {
        // The final parameter is the page this request asks for and is captured by the callback;
        // only page 1 resets the shared field.
        if (pageNum == 1) {
            this.pageNum = 1;
        }
        Map<String, String> params = new HashMap<>();
        // type "1" restricts the query, linkman is sent as an empty string, and currentPage
        // carries the page number as text.
        params.put("type", "1");
        params.put("linkman", "");
        params.put("currentPage", "" + pageNum);
        String url = "https://app.example/management/customer/select";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(SupplierManageAty.this, e.toString(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        String json = JsonUtils.getString(response, "data");
                        // Rows come from data.customerList and paging state from data.pageInfo.
                        String customerList = JsonUtils.getString(json, "customerList");
                        String pageJson = JsonUtils.getString(json, "pageInfo");

                        PageInfo pageInfo = JsonUtils.getModle(pageJson, PageInfo.class);

                        List<CustomerBean> supplierBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>(){}.getType());
                        // Page 1 replaces the list; a later page first removes the trailing
                        // placeholder row added by the previous response, then appends its own
                        // rows.
                        if (pageNum == 1) {
                            items.clear();                                          // 如果是第一页, 则清除列表
                        } else {
                            items.remove(items.size()-1);                           // 去除loading图标
                        }

                        if (supplierBeanList != null && supplierBeanList.size() > 0) {
                            items.addAll(supplierBeanList);
                        }

                        // Example: page 1 with a next page sets pageNum to 2 and appends an empty
                        // CustomerBean; when page 2 arrives, that placeholder is removed before
                        // its rows are added. A last page appends no placeholder.
                        if (pageInfo != null && pageInfo.isHasNextPage()) {         // 如果有下一页
                            SupplierManageAty.this.pageNum = pageNum + 1;
                            items.add(new CustomerBean());           // 添加加载更多图标
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Code 101 clears the stored token, finishes all tracked activities and opens
                    // LoginAty.
                    case 101:
                        // 需要重新登陆
                        ToastHelper.startShortToast("您已掉线，请重新登录", SupplierManageAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(SupplierManageAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(SupplierManageAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. On 1007 the list is cleared and redrawn at once, then page 1
        // is fetched again, and a successful response clears it once more before filling it.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                case 1007:
                    if (items.size() > 0) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    getSupplierList(1);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initLayout, so no event reaches this screen after it is
        // destroyed.
        EventBusHolder.eventBus.unregister(this);
    }

    /**
     * 收到 ContactPojo 事件时刷新第一页
     */
    public void onEventMainThread(ContactPojo pojo) {
        // Any ContactPojo triggers the reload, whatever its content; the argument itself is not
        // read.
        getSupplierList(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Add opens AddCustomerAty with type 1 under the same request code 1007 as editing, so
            // a 1007 result from either screen reloads the list.
            case R.id.imgbtn_right:
                Intent intent = new Intent(SupplierManageAty.this, AddCustomerAty.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1007);
                break;
            case R.id.imgbtn_left:
                finish();
                break;

        }
    }
}
