/*
 * Lists departments page by page with pull-to-refresh. It works in two modes, chosen by whether
 * the launching intent carries a department_bean extra. In picking mode, a tap returns the chosen
 * bean with result 1001 and finishes, and a non-empty page 1 gains a leading 不选择 entry. Otherwise,
 * taps open EditProjectAty, the add button opens AddProjectAty, and a 1001 result reloads page 1.
 * initData creates the shared list and adapter that initView attaches. Each response rewrites the
 * list and keeps a trailing empty bean while more pages exist. currentPage drives the adapter's
 * load-more callback and filters out stale responses.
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
import com.brasatia.qiyifinance.activity.manage.adapter.DepartmentAdapter;
import com.brasatia.qiyifinance.activity.manage.bean.PageInfo;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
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

public class DepartmentManageAty extends BaseActivity implements View.OnClickListener, DepartmentAdapter.DepartmentLoadListener {
    private ImageButton backButton;
    private ImageButton addButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DepartmentAdapter adapter;
    private List<DepartmentBean> departmentList;
    /**
     * Id taken from KEY_EXIT_ID. When set, the department with that id is pulled out of its page
     * and reinserted near the top. When null, the order from the server is kept.
     */
    private String exitId;
    /**
     * Next page to request. A response whose pageNum no longer equals it is discarded.
     */
    private int currentPage = 1;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_lv);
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
        titleView.setText(getString(R.string.str_txtv_department));
        // The presence of department_bean alone selects picking mode; its value is not read.
        if (getIntent().hasExtra("department_bean")) {
            titleView.setText(R.string.str_txtv_select_department);
        }
        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DepartmentManageAty.this);
        recyclerView.setLayoutManager(layoutManager);
        // adapter comes from initData, so initData must run before initView for this call.
        adapter.setOnItemClickListener(new DepartmentAdapter.DepartmentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getIntent().hasExtra("department_bean")) {
                    Intent intent = new Intent();
                    intent.putExtra("department_bean", (Serializable) departmentList.get(position));
                    // Result code 1001 hands the tapped bean back to the caller. In picking mode
                    // this may be the 不选择 entry with id -1.
                    setResult(1001, intent);
                    finish();
                } else {
                    Intent intent = new Intent(DepartmentManageAty.this, EditProjectAty.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("department_bean", (Serializable) departmentList.get(position));
                    // Opens the editor with type 1 and request code 1001. A 1001 result code
                    // reloads page 1 in onActivityResult.
                    startActivityForResult(intent, 1001);
                }

            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getDepartmentsList(1);
            }
        });
    }

    @Override
    public void initData() {
        departmentList = new ArrayList<>();
        adapter = new DepartmentAdapter(this, departmentList, this);
        getDepartmentsList(currentPage);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // The adapter's load-more hook. currentPage was advanced by the last response that
        // reported a next page.
        getDepartmentsList(currentPage);
    }

    /**
     * 获取部门列表
     */
    public void getDepartmentsList(final int pageNum) {
        // Setting currentPage to 1 immediately makes any response still pending for a higher page
        // fail the pageNum check and be dropped.
        if (pageNum == 1) {
            currentPage = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "" + pageNum);
        params.put("department_name", "");
        String url = "https://api.example/management/department/selectAll";
        HttpUtils.post(this, params, url, new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(DepartmentManageAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        // Example: pages 1 and 2 are loaded, so currentPage is 3, and onLoad
                        // requests page 3. A swipe then requests page 1 and resets currentPage.
                        // When the page 3 response arrives, it sees 3 != 1 and is ignored.
                        if (pageNum != currentPage) {
                            break;
                        }
                        String json = JsonUtils.getString(response, "data");
                        String deptList = JsonUtils.getString(json, "dataList");
                        String pageJson = JsonUtils.getString(json, "pageInfo");
                        final PageInfo pageInfo = JsonUtils.getModle(pageJson, PageInfo.class);
                        List<DepartmentBean> departmentBeanList = JsonUtils.getGson().fromJson(deptList, new TypeToken<List<DepartmentBean>>() {
                        }.getType());
                        // After the check above, currentPage equals pageNum, so this tests for
                        // page 1. Later pages first drop the trailing empty bean left by the
                        // previous response.
                        if (currentPage == 1) {
                            departmentList.clear();
                        } else {
                            departmentList.remove(departmentList.size() - 1);
                        }
                        DepartmentBean lastBean = null;
                        if (departmentBeanList != null && departmentBeanList.size() > 0) {
                            for (DepartmentBean sbean : departmentBeanList) {
                                // If several departments on a page share exitId, lastBean keeps
                                // only the last of them; the earlier matches are left out of the
                                // list.
                                if (exitId != null) {
                                    if (sbean.getDepartment_id().equals(exitId)) {
                                        lastBean = sbean;
                                    } else {
                                        departmentList.add(sbean);
                                    }
                                } else {
                                    departmentList.add(sbean);
                                }
                            }
                            if (lastBean != null) {
                                // On page 1 the match goes to index 0. On later pages it goes to
                                // index 1 of the whole list, not of the page just received.
                                departmentList.add(currentPage == 1 ? 0 : 1, lastBean);
                            }
                            // When picking, a first page with at least one item gets a "不选择" entry
                            // with id "-1" at index 0, ahead of the exitId match. Example: received
                            // [A, B, C] with exitId equal to B's id gives [不选择, B, A, C]. An empty
                            // page adds neither entry.
                            if (currentPage == 1 && getIntent().hasExtra("department_bean")) {
                                DepartmentBean noBean = new DepartmentBean();
                                noBean.setDepartment_id("-1");
                                noBean.setDepartment_name("不选择");
                                departmentList.add(0, noBean);
                            }
                        }
                        // This also runs when the page was empty, so an empty page with
                        // hasNextPage still leaves a placeholder for the next onLoad.
                        if (pageInfo != null && pageInfo.isHasNextPage()) {
                            currentPage++;
                            // The empty bean marks that more pages exist. Example: picking, page 1
                            // with 5 departments and a next page gives 7 entries including "不选择",
                            // and currentPage becomes 2.
                            departmentList.add(new DepartmentBean());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", DepartmentManageAty.this);
                        // Clears the stored token and finishes the activities tracked by
                        // ActivityStack before opening LoginAty.
                        LoginPreferences.getInstance(DepartmentManageAty.this.getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(DepartmentManageAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(DepartmentManageAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, so a 1001 from the edit or add screen reloads page 1. That
        // reload reruns the exitId reordering and, in picking mode, the 不选择 entry.
        switch (resultCode) {
            case 1001:
                getDepartmentsList(1);
                break;
        }
    }


    /**
     * Button点击事件的处理再这里
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_right://添加部门信息
                Intent intent = new Intent(DepartmentManageAty.this, AddProjectAty.class);
                intent.putExtra("type", 1);
                // Uses the same request code as editing, so a 1001 result from AddProjectAty also
                // reloads the list.
                startActivityForResult(intent, 1001);
                break;
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }
}
