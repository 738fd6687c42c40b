package com.brasatia.qiyifinance.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.DebtAdapter;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountRetainBean;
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
 * 账户余额表
 */
public class AccountRetainAty extends BaseActivity {

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private DebtAdapter adapter;
    private List<AccountRetainBean.DataBean.DataItemBean> items;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_retain);
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        adapter = new DebtAdapter(this, items);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_account_retain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void processingLogic() {
        HttpUtils.get(this, "http://finance.example/report/accountRetainForMobile", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AccountRetainAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()) {
                    case 0:
                        String dataJson = JsonUtils.getString(response, "data");
                        String listJson = JsonUtils.getString(dataJson, "dataList");
                        List<AccountRetainBean.DataBean.DataItemBean> list = JsonUtils.getGson().fromJson(listJson, new TypeToken<List<AccountRetainBean.DataBean.DataItemBean>>() {
                        }.getType());
                        if (list != null) {
                            items.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", AccountRetainAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(AccountRetainAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AccountRetainAty.this, "" + sBase.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
