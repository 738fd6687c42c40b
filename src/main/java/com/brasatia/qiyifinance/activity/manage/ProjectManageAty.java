/*
 * Shows the server's project list in a paged, pull-to-refresh RecyclerView and works in two modes.
 * As a manager, tapping a row opens EditProjectAty and the add button opens AddProjectAty. As a
 * picker, used when the launching intent has a "project_bean" extra, it returns the tapped
 * ProjectBean with result code 1000. initData builds the shared items list and adapter and
 * requests page 1, and initView wires that adapter into the view, so the adapter must exist before
 * initView runs. getProjectList is the only loader: refresh, the adapter's onLoad and a 1000
 * result all go through it, and its callback rewrites items in place before notifying the adapter.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.manage.adapter.ProjectAdapter;
import com.brasatia.qiyifinance.activity.manage.bean.PageInfo;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ProjectBean;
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

public class ProjectManageAty extends BaseActivity implements View.OnClickListener, ProjectAdapter.LoadMoreListener{

    private ImageButton backButton;                 // 返回按钮
    private ImageButton addButton;                  // 添加按钮
    private TextView titleView;                     // 标题

    private SwipeRefreshLayout refreshLayout;       // 下拉刷新控件
    private RecyclerView recyclerView;              // 用于实现多个item view的列表
    private ProjectAdapter adapter;                 // 列表的适配器
    private List<ProjectBean> items;                  // 列表的条目数据

    /**
     * Id of a project to pull out of each loaded page and re-insert near the top of the list; it
     * is null when the KEY_EXIT_ID extra is absent, and then page order is kept.
     */
    private String exitId;

    /**
     * Next page that onLoad will request; it is reset to 1 on any page-1 load and advanced to
     * page+1 only when a response reports a next page.
     */
    private int pageNum = 1;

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

        titleView.setText(getString(R.string.str_txtv_project));

        // The presence of the "project_bean" extra, not its value, switches the screen into picker
        // mode; the same check decides item clicks and whether the extra "不选择" row is added.
        if (getIntent().hasExtra("project_bean")) {
            titleView.setText(R.string.str_txtv_select_project);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Relies on initData having already created adapter, since it is assigned there and used
        // here.
        adapter.setOnItemClickListener(new ProjectAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getIntent().hasExtra("project_bean")) {
                    Intent intent = new Intent();
                    // Items are cast to Serializable to travel in the intent; in picker mode the
                    // synthetic "不选择" row can be returned too, carrying project_id "-1".
                    intent.putExtra("project_bean", (Serializable) items.get(position));
                    setResult(1000, intent);
                    finish();
                } else {
                    // 打开编辑页面
                    Intent intent = new Intent(ProjectManageAty.this, EditProjectAty.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("project_bean", (Serializable) items.get(position));
                    // The edit screen's result comes back through onActivityResult, where result
                    // code 1000 reloads page 1.
                    startActivityForResult(intent, 1000);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getProjectList(1);
            }
        });
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        // The adapter receives this activity twice: as the context and as the LoadMoreListener
        // whose onLoad pulls the next page.
        adapter = new ProjectAdapter(this, items, this);

        // pageNum is still 1 here, so the first response clears the list instead of removing a
        // placeholder.
        getProjectList(pageNum);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onLoad() {
        // Called by the adapter to fetch the page stored in pageNum, which the last response set
        // to one past the page it returned.
        getProjectList(pageNum);
    }

    /**
     * 获取项目的列表接口
     */
    public void getProjectList(final int pageNum) {
        // The parameter shadows the field; a page-1 request resets the field so a refresh restarts
        // paging, while other pages leave it for the response to advance.
        if (pageNum == 1) {
            this.pageNum = 1;
        }
        Map<String, String> params = new HashMap<>();
        // status is always sent as "0", and currentPage is the page number as decimal text.
        params.put("status", "0");
        params.put("currentPage", "" + pageNum);
        String url = "https://app.example/management/project/getAllList";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ProjectManageAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Log.d("dd", "### response = " + response);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                // The envelope's code picks the branch: 0 is success, 101 is an expired login, and
                // anything else shows the server message.
                switch (bean.getCode()) {
                    case 0:
                        String json = JsonUtils.getString(response, "data");
                        String projectListJson = JsonUtils.getString(json, "dataList");
                        String pageJson = JsonUtils.getString(json, "pageInfo");

                        PageInfo pageInfo = JsonUtils.getModle(pageJson, PageInfo.class);
                        List<ProjectBean> projectBeanList = JsonUtils.getGson().fromJson(projectListJson, new TypeToken<List<ProjectBean>>(){}.getType());
                        // Page 1 replaces the whole list; later pages first drop the trailing
                        // empty ProjectBean that the previous response appended as the load-more
                        // row.
                        if (pageNum == 1) {
                            items.clear();                                          // 如果是第一页, 则清除列表
                        } else {
                            items.remove(items.size()-1);                           // 去除loading图标
                        }

                        if (projectBeanList != null && projectBeanList.size() > 0) {
                            ProjectBean lastBean = null;
                            for (ProjectBean sbean : projectBeanList) {
                                // With exitId set, a matching project is held back instead of
                                // being added in page order; if several match, only the last one
                                // is kept.
                                if (exitId != null) {
                                    if (sbean.getProject_id().equals(exitId)) {
                                        lastBean = sbean;
                                        continue;
                                    }
                                }
                                items.add(sbean);
                            }
                            if (lastBean != null) {
                                // Re-inserts the held project at index 0 on page 1, or at index 1
                                // on later pages. Example: page 1 returning A, B, C with exitId
                                // equal to B's id gives B, A, C.
                                items.add(pageNum == 1 ? 0 : 1, lastBean);
                            }

                            // In picker mode page 1 gets a synthetic first row, so the example
                            // above becomes 不选择, B, A, C; the row is added only when the page
                            // returned at least one project.
                            if (pageNum == 1 && getIntent().hasExtra("project_bean")) { // 选择时第一页加"不选择"
                                ProjectBean noBean = new ProjectBean();
                                noBean.setProject_id("-1");
                                noBean.setProject_name("不选择");
                                items.add(0, noBean);
                            }
                        }

                        // A next page advances the field and appends an empty ProjectBean as the
                        // load-more row. Example: page 2 reporting a next page sets pageNum to 3
                        // and ends the list with the placeholder.
                        if (pageInfo != null && pageInfo.isHasNextPage()) {         // 如果有下一页
                            ProjectManageAty.this.pageNum = pageNum + 1;
                            items.add(new ProjectBean());           // 添加加载更多图标
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Code 101 blanks the stored token, finishes every activity tracked by
                    // ActivityStack and opens LoginAty.
                    case 101:
                        // 需要重新登陆
                        ToastHelper.startShortToast("您已掉线，请重新登录", ProjectManageAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(ProjectManageAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(ProjectManageAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decides on resultCode alone, not requestCode, so a 1000 from either child screen reloads
        // from page 1.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                case 1000:
                    getProjectList(1);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button opens AddProjectAty with type 0 under request 1000, the same code
            // used for editing.
            case R.id.imgbtn_right:
                Intent intent = new Intent(ProjectManageAty.this, AddProjectAty.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 1000);
                break;
            case R.id.imgbtn_left:
                finish();
                break;

        }
    }
}
