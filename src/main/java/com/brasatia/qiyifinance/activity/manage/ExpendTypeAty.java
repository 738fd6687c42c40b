/*
 * Shows the expense categories from the server as a paged, pull-to-refresh list of parent
 * categories with their children. A tapped category is opened for editing, or, when the screen is
 * started with an "employee_bean" extra, it is sent back to the caller. initData builds the shared
 * dataList and adapter and requests page 1. initView then attaches click listeners to that
 * adapter, so it relies on initData having run first. loadExpendTypes fills dataList and ends it
 * with a blank bean when more pages exist, and onLoad follows up by fetching pageNum.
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
import com.brasatia.qiyifinance.activity.manage.adapter.IncomeExpandAdapter2;
import com.brasatia.qiyifinance.activity.manage.bean.PageInfo;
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

/**
 * 支出类别
 */
public class ExpendTypeAty extends BaseActivity implements View.OnClickListener, IncomeExpandAdapter2.LoadMoreListener {


    private ImageButton backButton, rightButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter by reference; every change is made in place and
     * followed by notifyDataSetChanged so the adapter redraws from it.
     */
    private List<IncomeExpandBean> dataList;
    private SwipeRefreshLayout refreshLayout;
    private IncomeExpandAdapter2 adapter;
    /**
     * Next page to request on load-more; a page-1 load resets it to 1, and it only rises when the
     * server reports another page.
     */
    private int pageNum = 1;

    @Override
    protected void initLayout(Bundle savedInanceState) {
        setContentView(R.layout.activity_manage_lv);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setBackgroundResource(R.drawable.img_add);
        titleView.setText(getString(R.string.str_txtv_expendtype));
        // The mere presence of the extra switches the screen into pick mode; its value is never
        // read here, only checked again in both click listeners.
        if (getIntent().hasExtra("employee_bean")){
            titleView.setText("选择"+getString(R.string.str_txtv_expendtype));
        }
        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Parent taps: in pick mode the tapped bean goes back with result 1004 and the screen
        // closes; otherwise the editor opens with type 1, where the income screen passes 0.
        adapter.setOnItemClickListener(new IncomeExpandAdapter2.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if(getIntent().hasExtra("employee_bean")){
                    Intent intent = new Intent();
                    intent.putExtra("ecpand_bean", (Serializable) dataList.get(position));
                    setResult(1004, intent);
                    finish();
                }else{
                Intent intent = new Intent(ExpendTypeAty.this, EditIncomeTypeAty.class);
                intent.putExtra("type", 1);
                // childNum is the child count as a string, e.g. a parent holding 3 children sends
                // "3" and a null child list sends "0".
                intent.putExtra("childNum", "" + (dataList.get(position).getChild() == null ? 0 : dataList.get(position).getChild().size()));
                intent.putExtra("ecpand_bean", (Serializable) dataList.get(position));
                // Request code 998 is never read back, because onActivityResult switches on the
                // result code only.
                startActivityForResult(intent, 998);}

            }
        });
        // Child taps report the parent bean plus an index into its child list, so the chosen bean
        // is pBean.getChild().get(position), not an entry of dataList.
        adapter.setOnChildItemClickListener(new IncomeExpandAdapter2.ChildItemClickListener() {

            @Override
            public void onChildItemClick(View view, IncomeExpandBean pBean, int position) {
                if(getIntent().hasExtra("employee_bean")){
                    Intent intent = new Intent();
                    intent.putExtra("ecpand_bean", (Serializable) pBean.getChild().get(position));
                    setResult(1004, intent);
                    finish();
                }else{
                Intent intent = new Intent(ExpendTypeAty.this, EditIncomeTypeAty.class);
                intent.putExtra("type", 1);
                intent.putExtra("childNum", "0"); // 子类别下面没有类别
                intent.putExtra("ecpand_bean", (Serializable) pBean.getChild().get(position));
                // Request 1004 differs from the parent branch's 998, but only the result code
                // decides what happens on return.
                startActivityForResult(intent, 1004);}

            }
        });
        recyclerView.setAdapter(adapter);


        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        // Pull-to-refresh always restarts at page 1, which replaces the list rather than extending
        // it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpendTypes(1);
            }
        });
    }

    @Override
    public void initData() {
        dataList = new ArrayList<IncomeExpandBean>();
        // The activity is passed as the adapter's LoadMoreListener; onLoad is the callback it
        // provides.
        adapter = new IncomeExpandAdapter2(ExpendTypeAty.this, dataList,this);
        loadExpendTypes(1);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // Requests pageNum, which the last successful reply advanced; e.g. after page 1 reported
        // another page, this fetches page 2.
        loadExpendTypes(pageNum);
    }

    /**
     * Posts one page request; page 1 replaces the list and later pages append to it. typeOneLevel
     * "0" is what separates this request from the income screen's "1".
     */
    private void loadExpendTypes(final int page) {
        if(page==1)
            pageNum =1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("typeOneLevel", "0");
        params.put("level", "");
        params.put("currentPage", "" + page);
        String url = "https://finance.example/inout/listForMobile";
        // Both callbacks stop the refresh spinner, so it never keeps spinning after a reply or an
        // error.
        HttpUtils.post(ExpendTypeAty.this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ExpendTypeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base base = JsonUtils.getModle(response, Bean_S_Base.class);
                refreshLayout.setRefreshing(false);
                // Code 0 is success, 101 sends the user to log in again, and any other code shows
                // the server's msg as a toast.
                switch (base.getCode()) {
                    case 0:
                        String json = JsonUtils.getString(response, "data");
                        String data = JsonUtils.getString(json, "dataList");
                        String str = JsonUtils.getString(json, "pageInfo");
                        PageInfo pageInfo = JsonUtils.getModle(str,PageInfo.class);
                        List<IncomeExpandBean> list = JsonUtils.getGson().fromJson(data,
                                new TypeToken<List<IncomeExpandBean>>() {
                                }.getType());
                        // A later page first drops the last entry, the blank placeholder bean
                        // added when the previous page reported more; a page-1 load clears
                        // everything instead.
                        if(page==1)
                            dataList.clear();
                        else
                            dataList.remove(dataList.size()-1);
                        if(list!=null&&list.size()>0)
                            dataList.addAll(list);

                        // Example: page 1 returns 20 categories with hasNextPage true, so dataList
                        // holds 20 rows plus one blank bean and pageNum becomes 2; the page-2
                        // reply removes that blank and appends its own rows. Without a next page
                        // no placeholder is added and pageNum is left as it was.
                        if(pageInfo!=null&&pageInfo.isHasNextPage())
                        {
                            pageNum = page + 1;
                            dataList.add(new IncomeExpandBean());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", ExpendTypeAty.this);

                        // Overwrites the stored token, then calls ActivityStack.finishAll before
                        // opening the login screen with FLAG_ACTIVITY_CLEAR_TOP.
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(ExpendTypeAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(ExpendTypeAty.this, "" + base.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the list untouched.
        if (resultCode != RESULT_CANCELED) {
            // Only result codes 997 to 999 empty the list before the page-1 reload refills it;
            // other codes such as 1004 change nothing.
            if (dataList.size() > 0 && resultCode >= 997 && resultCode <= 999) {
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
            // All three accepted codes trigger the same page-1 reload.
            switch (resultCode) {
                case 997:
                    loadExpendTypes(1);
                    break;
                case 998:
                    loadExpendTypes(1);
                    break;
                case 999:
                    loadExpendTypes(1);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_right:
                // The add screen gets type 1 and request 997, matching the expense type used for
                // the editor.
                Intent intent = new Intent(ExpendTypeAty.this, AddIncomeTypeAty.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 997);
                break;
            case R.id.imgbtn_left:
                finish();
                break;
            default:
                break;
        }
    }


}
