/*
 * Fetches a report from the server and lists its rows. processingLogic requests reportUrl() and,
 * on code 0, passes the raw "dataList" JSON found inside "data" to showRows. Both are protected
 * hooks, so a subclass such as AccountRetainAty can point at another endpoint and show other row
 * types in the same RecyclerView. Code 101 clears the login token and opens LoginAty; other codes
 * show the server message.
 */
package com.brasatia.qiyifinance.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.AssetDebtAdapter;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AssetDebtBean;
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
 * 资产负债表；账户余额表（AccountRetainAty）是同样的一页，只是请求与列表不同
 */
public class AssetDebtAty extends BaseActivity {

    private ImageButton backButton;
    /**
     * Protected so a subclass's showRows can attach its own adapter to this view.
     */
    protected RecyclerView recyclerView;
    private AssetDebtAdapter adapter;
    private List<AssetDebtBean.DataBean.DataItemBean> items;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_asset_debt);
    }

    @Override
    public void initData() {
        items = new ArrayList<>();
        adapter = new AssetDebtAdapter(this, items);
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
        recyclerView = (RecyclerView) findViewById(R.id.rv_asset_debt);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The base adapter is attached now; a subclass may swap it out later in showRows.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void processingLogic() {
        // reportUrl() is called through the runtime type, so a subclass gets its own endpoint
        // while sharing this request code.
        HttpUtils.get(this, reportUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AssetDebtAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()) {
                    case 0:
                        String dataJson = JsonUtils.getString(response, "data");
                        // Only the raw JSON string is passed on, so the row type is decided by
                        // whichever showRows runs.
                        showRows(JsonUtils.getString(dataJson, "dataList"));
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", AssetDebtAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(AssetDebtAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AssetDebtAty.this, "" + sBase.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    protected String reportUrl() {
        return "https://finance.example/report/assetDebtForMobile";
    }

    protected void showRows(String listJson) {
        List<AssetDebtBean.DataBean.DataItemBean> list = JsonUtils.getGson().fromJson(listJson, new TypeToken<List<AssetDebtBean.DataBean.DataItemBean>>() {
        }.getType());
        if (list != null) {
            // Appends to items without clearing first. A null parse adds nothing, but the adapter
            // is still told to refresh.
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}
