/*
 * Lists employees from the customer endpoint page by page, either for managing them or, when the
 * intent carries an "employee_bean" extra, for picking one to return. getEmployeeList fetches one
 * page: page 1 replaces the shared customerList, and later pages append to it. An empty
 * CustomerBean at the end serves as the load indicator, which the adapter's onLoad callback turns
 * into the next request. Pull to refresh, a 1002 result from a started screen and any ContactPojo
 * event from the bus all reload page 1.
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
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 员工管理
 */
public class EmployeeManageAty extends BaseActivity implements View.OnClickListener,CustomerAdapter.CustomerLoadListener{

    private ImageButton backButton; //返回

    private ImageButton addButton; //新增
    private TextView titleView; //标题

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CustomerAdapter adapter; //适配器
    private List<CustomerBean> customerList; //数据集

    /**
     * Id of an employee to lift to the top of the list; null when the intent has no "KEY_EXIT_ID"
     * extra.
     */
    private String exitId;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_lv);
        // Registered here and unregistered in onDestroy, so the bus stops delivering ContactPojo
        // events once the screen is gone.
        EventBusHolder.eventBus.register(this); //注册
    }

    @Override
    public void initView() {
        exitId = getIntent().getStringExtra("KEY_EXIT_ID");
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addButton.setBackgroundResource(R.drawable.img_add);
        titleView.setText(getString(R.string.str_txtv_employee));

        // The presence of the "employee_bean" extra switches the screen into picking mode; its
        // value is never read.
        if(getIntent().hasExtra("employee_bean")){
            titleView.setText(getString(R.string.str_txtv_select_employee));
        }

        recyclerView = (RecyclerView)findViewById(R.id.custom_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // adapter is created in initData, so this line relies on initData having run before
        // initView.
        adapter.setOnItemClickListener(new CustomerAdapter.CustomerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In picking mode the tapped entry is returned with result 1002, and it may be the
                // "不选择" placeholder whose id is "-1"; otherwise the entry opens in
                // EditEmployeeAty.
                if(getIntent().hasExtra("employee_bean")){
                    Intent intent = new Intent();
                    intent.putExtra("employee_bean", (Serializable) customerList.get(position));
                    setResult(1002,intent);
                    finish();
                }else{
                    Intent intent = new Intent(EmployeeManageAty.this, EditEmployeeAty.class);
                    intent.putExtra("employee_bean", (Serializable) customerList.get(position));
                    startActivityForResult(intent, 1002);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme,R.color.green_theme,R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so pages already loaded are dropped once
                // the reply arrives.
                getEmployeeList(1);
            }
        });
    }

    @Override
    public void initData() {
        customerList = new ArrayList<>();
        adapter = new CustomerAdapter(this, customerList, this);
        // pageNum is already 1 here, because field initializers run when the object is built,
        // whatever their position in the class.
        getEmployeeList(pageNum);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_CANCELED){
            switch (resultCode){
                case 1002: //刷新员工管理数据
                    // Emptying the list before the reload shows a blank list while page 1 is
                    // fetched.
                    if(customerList.size() > 0){
                        customerList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    getEmployeeList(1);
                    break;
            }
        }
    }

    @Override
    public void onLoad() {
        // Called by the adapter to load more; pageNum already holds the next page, set when the
        // previous reply reported hasNextPage.
        getEmployeeList(pageNum);
    }

    /**
     * Next page to request. The parameter of getEmployeeList shadows it, so the method writes the
     * field through this or the class name.
     */
    private int pageNum = 1; //判断页数
    public void getEmployeeList(final int pageNum){
        // Resetting before the request means a page 1 call restarts paging even if its reply then
        // fails.
        if(pageNum == 1){ //如果是第一页，重置页码
            this.pageNum = 1;
        }
        Map<String,String> params = new HashMap<>();
        params.put("type","2");
        params.put("linkman","");
        params.put("currentPage", "" + pageNum);
        String url = "https://api.example/management/customer/select";
        HttpUtils.post(EmployeeManageAty.this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EmployeeManageAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                // On failure only the refresh spinner stops; the list and any load indicator stay
                // as they were.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()){
                    case 0:
                        String data = JsonUtils.getString(response, "data");
                        String customerList = JsonUtils.getString(data, "customerList");
                        String pageJson  = JsonUtils.getString(data,"pageInfo");
                        PageInfo pageInfo = JsonUtils.getModle(pageJson,PageInfo.class); //判断有没有下一页
                        List<CustomerBean> employeeBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>(){}.getType());
                        if(pageNum == 1){
                            EmployeeManageAty.this.customerList.clear();
                        }else{
                            // A later page first drops the empty load indicator appended after the
                            // previous page; that indicator exists only when the previous page
                            // reported a next page.
                            EmployeeManageAty.this.customerList.remove(EmployeeManageAty.this.customerList.size()-1); //先移除load指示器
                        }
                        if(employeeBeanList != null && employeeBeanList.size() > 0){
                            CustomerBean lastBean = null;
                            for (CustomerBean employee:employeeBeanList) {
                                // The employee matching exitId is held out and inserted after the
                                // loop: at index 0 for page 1, or at index 1 of the whole list for
                                // later pages. If several match, only the last one is reinserted.
                                if(exitId != null && employee.getCustomer_supplier_id().equals(exitId)){
                                    lastBean = employee;
                                    continue;
                                }
                                EmployeeManageAty.this.customerList.add(employee);
                            }

                            if(lastBean != null){
                                EmployeeManageAty.this.customerList.add(pageNum == 1 ? 0 : 1,lastBean);
                            }
                            // In picking mode, page 1 gets a "不选择" entry with id "-1" at the top,
                            // which pushes the exitId employee to index 1; it is added only when
                            // the page returned employees.
                            if(pageNum == 1 && getIntent().hasExtra("employee_bean")){ //选择时第一页加"不选择"
                                CustomerBean noBean = new CustomerBean();
                                noBean.setCustomer_supplier_id("-1");
                                noBean.setLinkman("不选择");
                                EmployeeManageAty.this.customerList.add(0,noBean);
                            }


                        }
                        // Example: page 1 with 10 employees and a next page leaves 11 items, the
                        // last being the indicator, and pageNum becomes 2. The next onLoad
                        // requests page 2, removes the indicator and appends.
                        if(pageInfo != null && pageInfo.isHasNextPage()){ //有下一页
                            EmployeeManageAty.this.pageNum = pageNum + 1;
                            EmployeeManageAty.this.customerList.add(new CustomerBean()); //数据集加载指示器
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录",EmployeeManageAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");//清空登录凭证
                        Intent intent1 = new Intent(EmployeeManageAty.this, LoginAty.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent1);
                        break;
                    default:
                        Toast.makeText(EmployeeManageAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.eventBus.unregister(this); //注销
    }

    /**
     * Any ContactPojo posted on the bus reloads page 1; the event's contents are not read.
     */
    public void onEventMainThread(ContactPojo pojo){
        getEmployeeList(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Adding an employee uses the same request code 1002; onActivityResult checks only the
            // result code, not the request code.
            case R.id.imgbtn_right: //新增员工
                Intent intent = new Intent(this, AddEmployeeAty.class);
                startActivityForResult(intent, 1002);
                break;
            case R.id.imgbtn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
