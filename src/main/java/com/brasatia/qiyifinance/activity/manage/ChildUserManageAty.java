/*
 * Lists sub-users in a RecyclerView inside a SwipeRefreshLayout. initData creates the shared
 * userList and its adapter and starts the first fetch. initView needs that adapter to exist
 * already, because it attaches the row-click listener to it and sets it on the RecyclerView.
 * getChildUserList empties userList, posts to the sub-user endpoint and refills the list from
 * data.dataList; pull-to-refresh calls the same method. The add button opens UserAddAty only while
 * fewer than three users are listed, and tapping a row opens UserScanAty for that user.
 * onActivityResult switches on the result code: 1013 replaces the list with the users sent back,
 * and 1014 fetches the list again.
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
import com.brasatia.qiyifinance.adapter.NormalUserAdapter;
import com.brasatia.qiyifinance.activity.my.UserScanAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.NormalUserBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 子用户管理
 */
public class ChildUserManageAty extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton backButton, addButton;
    private TextView titleView;

    /**
     * Built in initData around userList, so changing userList and then calling
     * notifyDataSetChanged is how rows are updated.
     */
    private NormalUserAdapter userAdapter;
    /**
     * Owned by this activity and shared with the adapter; it is cleared and refilled in place
     * rather than replaced.
     */
    private List<NormalUserBean> userList;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manage_child_user);
    }

    @Override
    public void initView() {

        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);

        backButton.setBackgroundResource(R.drawable.img_back);
        addButton.setBackgroundResource(R.drawable.img_add);

        titleView = (TextView) findViewById(R.id.txtv_title);
        titleView.setText("用户管理");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.custom_recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // userAdapter must already be non-null here, so initData has to run before initView.
        userAdapter.setOnItemClickListener(new NormalUserAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(ChildUserManageAty.this, UserScanAty.class);
                // The row position indexes userList directly, which holds only while the adapter
                // shows this same list in the same order.
                intent.putExtra("normalUser", (Serializable) userList.get(position));
                // Request code 1014; UserScanAty can return result 1014 to trigger a reload in
                // onActivityResult.
                startActivityForResult(intent, 1014);
            }
        });

        recyclerView.setAdapter(userAdapter);

        // The refresh spinner cycles through these three colors while a fetch is pending.
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChildUserList();
            }
        });
    }

    @Override
    public void initData() {

        userList = new ArrayList<>();
        userAdapter = new NormalUserAdapter(this, userList);

        getChildUserList();
    }

    @Override
    public void processingLogic() {

    }

    /**
     * 获取子用户列表网络请求
     */
    public void getChildUserList() {

        // The list is emptied and the adapter notified before the request, so a refresh never
        // appends duplicates and the RecyclerView never holds positions that no longer exist.
        if (userList.size() > 0) {
            userList.clear();
            userAdapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();

        String url = "https://app-server.example/user/subUser/select";

        // The request sends no parameters; the server identifies the caller on its own.
        HttpUtils.post(this, null, url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The spinner is stopped on both the error path and the response path, so a failed
                // pull does not leave it spinning.
                refreshLayout.setRefreshing(false);
                Toast.makeText(ChildUserManageAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

                refreshLayout.setRefreshing(false);
                Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);

                switch (baseBean.getCode()) {
                    case 0:
                        String data = JsonUtils.getString(response, "data");
                        String dataList = JsonUtils.getString(data, "dataList");

                        List<NormalUserBean> normalUserBeanList = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<NormalUserBean>>() {
                        }.getType());

                        // A null or empty list adds nothing, but the adapter is still notified, so
                        // the screen shows an empty list.
                        if (normalUserBeanList != null && normalUserBeanList.size() > 0) {
                            userList.addAll(normalUserBeanList);
                        }

                        userAdapter.notifyDataSetChanged();
                        break;

                    case 101:
                        // 掉线后重新登录
                        ToastHelper.startShortToast("您已掉线，请重新登录", ChildUserManageAty.this);
                        // 将 btoken 清空
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        // 跳转到登录页面，重新登录
                        Intent intent2 = new Intent(ChildUserManageAty.this, LoginAty.class);
                        // Together with ActivityStack.finishAll below, this leaves the login
                        // screen as the screen the user sees.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);

                        break;

                    default:
                        Toast.makeText(ChildUserManageAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_right:
                addUser(v);
                break;
            case R.id.imgbtn_left:
                ChildUserManageAty.this.finish();
                break;
            default:
                break;
        }
    }

    public void addUser(View v) {

        // Caps sub-users at three; for example, with 3 rows listed the hint is shown and the add
        // screen is not opened.
        if (userList.size() >= 3) {
            Toast.makeText(ChildUserManageAty.this, R.string.delete_child_user_message_hint, Toast.LENGTH_SHORT).show();
        } else {
            // 添加用户页面
            Intent intent1 = new Intent(this, UserAddAty.class);
            // Request code 1013; the add screen is expected to return result 1013 with the updated
            // list.
            startActivityForResult(intent1, 1013);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or back-pressed child returns RESULT_CANCELED and is ignored. The switch
        // checks resultCode, not requestCode, so child screens must use the expected codes as
        // their result codes.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                case 1013:
                    if (userList.size() > 0) {
                        userList.clear();
                    }
                    // The child screen sends the complete user list under "NormalUserBean", and it
                    // replaces the current contents instead of being merged with them.
                    List<NormalUserBean> normalUserBeenList = (List<NormalUserBean>) data.getSerializableExtra("NormalUserBean");
                    if (normalUserBeenList != null) {
                        userList.addAll(normalUserBeenList);

                        userAdapter.notifyDataSetChanged();
                    }
                    break;

                case 1014:
                    // After viewing a user, the list is downloaded again instead of being patched
                    // locally.
                    getChildUserList();
                    break;

                default:
                    break;
            }
        }
    }
}
