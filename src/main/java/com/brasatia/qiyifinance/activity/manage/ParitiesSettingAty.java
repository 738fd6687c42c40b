/*
 * Shows the exchange-rate list with a back button, an add button that opens AddParitiesAty, and
 * rows that open EditParitiesAty. BaseActivity's onCreate calls initData, then initView, then
 * processingLogic. So the adapter and its list exist before the RecyclerView is wired, and the
 * server request goes out last. The reply's rows are appended to paritiesList, which the adapter
 * was built on, and notifyDataSetChanged then redraws the rows. A reply code of 101 clears the
 * stored token, closes every screen in ActivityStack and opens the login screen.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.manage.adapter.ParitiesAdapter;
import com.brasatia.qiyifinance.activity.manage.bean.ParitiesSettingBean;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 币种汇率设置：汇率列表，右上角添加，点一行编辑
 */
public class ParitiesSettingAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton, addButton;
    private RecyclerView recyclerView;
    private ParitiesAdapter paritiesAdapter;
    /**
     * getParitiesList appends to this list, and ParitiesAdapter was constructed with it, so the
     * list must not be replaced by a new one after initData.
     */
    private List<ParitiesSettingBean> paritiesList;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_parities_setting);
    }

    @Override
    public void initData() {
        paritiesList = new ArrayList<>();
        // The adapter is created here because initView, which runs next, registers the item
        // listener on it and would otherwise dereference null.
        paritiesAdapter = new ParitiesAdapter(this, paritiesList);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        backButton.setBackgroundResource(R.drawable.img_back);
        addButton.setBackgroundResource(R.drawable.img_add);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_parities);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        paritiesAdapter.setOnItemClickListener(new ParitiesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped row's position is not passed on, so EditParitiesAty receives a plain
                // Intent with no extras.
                startActivity(new Intent(ParitiesSettingAty.this, EditParitiesAty.class));
            }
        });
        recyclerView.setAdapter(paritiesAdapter);
    }

    @Override
    public void processingLogic() {
        // This runs after initView has attached the adapter, so rows from the asynchronous reply
        // always land in a visible list.
        getParitiesList();
    }

    /**
     * 汇率列表
     */
    private void getParitiesList() {
        HttpUtils.post(this, null, "https://app-server.example/management/parities/select", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(ParitiesSettingAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // Only code and msg are read from the envelope, and the rows are read separately
                // from the raw response string.
                Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (baseBean.getCode()) {
                    case 0:
                        String data = JsonUtils.getString(response, "data");
                        String dataList = JsonUtils.getString(data, "dataList");
                        // The rows sit two levels deep, under data and then dataList. The
                        // TypeToken keeps the element type so Gson builds ParitiesSettingBean
                        // objects instead of generic maps.
                        List<ParitiesSettingBean> list = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<ParitiesSettingBean>>() {
                        }.getType());
                        // A null list, which Gson returns for null input, adds nothing, but the
                        // adapter is still notified.
                        if (list != null) {
                            paritiesList.addAll(list);
                        }
                        paritiesAdapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", ParitiesSettingAty.this);
                        // The token is cleared before the redirect so the login screen starts
                        // without the old session.
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(ParitiesSettingAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // finishAll runs before startActivity, so LoginAty is not yet in
                        // ActivityStack and survives. This activity is in the stack, because
                        // BaseActivity added it, so it closes too.
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        // Prefixing "" turns a null msg into the text "null" rather than passing
                        // null to Toast.
                        Toast.makeText(ParitiesSettingAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.imgbtn_right:
                startActivity(new Intent(this, AddParitiesAty.class));
                break;
        }
    }
}
