/*
 * Shows a paged, pull-to-refresh list of customers fetched by POST, and opens the add and edit
 * screens for them. initData builds the shared list and adapter and requests page 1. initView
 * attaches that adapter to the RecyclerView, so it depends on initData having run first. Each
 * successful response rewrites the shared list, which ends in one empty CustomerBean while the
 * server reports another page. The adapter's load callback then asks for currentPage. A swipe, a
 * ContactPojo on the event bus, or a 1006 result from a child screen reloads the list from page 1.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CustomerManageAty extends BaseActivity implements View.OnClickListener, CustomerAdapter.CustomerLoadListener {
    private ImageButton backButton;
    private ImageButton addButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CustomerAdapter adapter;
    /**
     * Passed to the adapter in initData and afterwards only changed in place (clear, add, remove),
     * never reassigned, so the adapter and this activity keep working on one list.
     */
    private List<CustomerBean> customerList;
    /**
     * Next page to request. It is reset to 1 whenever page 1 is requested and increases only after
     * a response whose pageInfo reports another page.
     */
    private int currentPage = 1;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_lv);
        // Registered here and unregistered in onDestroy, so ContactPojo events reach
        // onEventMainThread only while this activity exists.
        EventBusHolder.eventBus.register(this);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addButton.setBackground(getResources().getDrawable(R.drawable.img_add));
        titleView.setText(getString(R.string.str_txtv_customer));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is created in initData, so this call needs initData to have run before initView.
        adapter.setOnItemClickListener(new CustomerAdapter.CustomerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CustomerManageAty.this, EditCustomerAty.class);
                intent.putExtra("type", 0);
                // Sends the tapped bean with type 0 and request code 1006. A 1006 result code from
                // the editor triggers a reload in onActivityResult.
                intent.putExtra("customer_bean", (Serializable) customerList.get(position));
                startActivityForResult(intent, 1006);
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts from page 1, which resets currentPage and replaces the
                // whole list once the response arrives.
                getCustomerList(1);
            }
        });
    }

    @Override
    public void initData() {
        customerList = new ArrayList<>();
        adapter = new CustomerAdapter(this, customerList, this);
        getCustomerList(currentPage);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // Called by the adapter through CustomerLoadListener. currentPage already points past the
        // last loaded page, so this fetches the next one.
        getCustomerList(currentPage);
    }

    /**
     * 获取客户列表
     */
    public void getCustomerList(final int pageNum) {
        // Resetting before the request means paging restarts even if this request fails.
        if (pageNum == 1) {
            currentPage = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("linkman", "");
        // Only the page number varies between calls; type and linkman are always the same.
        params.put("currentPage", "" + pageNum);
        String url = "https://api.example/management/customer/select";
        HttpUtils.post(this, params, url, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(CustomerManageAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                // On failure only the spinner stops; the list and currentPage stay as they were.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                // Code 0 fills the list, 101 ends the session, and any other code shows the
                // server's msg.
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        String json = JsonUtils.getString(response, "data");
                        // This local String shadows the customerList field, which is why the field
                        // is reached through CustomerManageAty.this below.
                        String customerList = JsonUtils.getString(json, "customerList");
                        String pageJson = JsonUtils.getString(json, "pageInfo");
                        final PageInfo pageInfo = JsonUtils.getModle(pageJson, PageInfo.class);
                        List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>() {
                        }.getType());
                        // This is decided by pageNum, not currentPage. Page 1 replaces the list. A
                        // later page first drops the trailing placeholder added by the previous
                        // response.
                        if (pageNum == 1) {
                            currentPage = 1;
                            CustomerManageAty.this.customerList.clear();
                        } else {
                            CustomerManageAty.this.customerList.remove(CustomerManageAty.this.customerList.size() - 1);
                        }
                        if (customerBeanList != null && customerBeanList.size() > 0) {
                            CustomerManageAty.this.customerList.addAll(customerBeanList);
                        }
                        // Example: page 1 returns 10 customers with hasNextPage true, so the list
                        // holds 11 entries, the last an empty CustomerBean, and currentPage
                        // becomes 2 for the next onLoad.
                        if (pageInfo != null && pageInfo.isHasNextPage()) {
                            currentPage++;
                            CustomerManageAty.this.customerList.add(new CustomerBean());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", CustomerManageAty.this);
                        // Clears the stored token and finishes the activities tracked by
                        // ActivityStack before opening LoginAty, so the screens of the ended
                        // session are closed.
                        LoginPreferences.getInstance(CustomerManageAty.this.getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(CustomerManageAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(CustomerManageAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any child that returns 1006 triggers a
        // reload.
        switch (resultCode) {
            case 1006:
                // Emptying and notifying first removes the old rows at once while page 1 loads.
                if(customerList.size()>0){
                    customerList.clear();
                    adapter.notifyDataSetChanged();
                }
                getCustomerList(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.eventBus.unregister(this);
    }

    public void onEventMainThread(ContactPojo pojo) {
        // Any ContactPojo posted on the bus reloads from page 1; the event's fields are not read.
        getCustomerList(1);
    }

    /**
     * Button点击事件的处理再这里
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_right://添加客户信息
                Intent intent = new Intent(this, AddCustomerAty.class);
                intent.putExtra("type", 0);
                // Uses the same request code as editing, so a 1006 result from AddCustomerAty also
                // reloads the list.
                startActivityForResult(intent, 1006);
                break;
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }
}
