/*
 * Lists the user's accounts, optionally narrowed to the type levels suited to the caller's
 * purpose, and returns the one tapped. initData turns the "KEY_ACCOUNT_TYPE" extra into a string
 * of allowed typeTwoLevel digits taken from TYPE_LEVELS. getAccountList fetches the whole list and
 * adds only matching accounts to the list the adapter shows. A tap arrives in onClick, which
 * returns the bean under "data" with RESULT_OK and closes.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.AccountPickAdapter;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBean;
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
 * 选择账户：点中的账户以 "data" (AccountBean) 返回
 */
public class AccountPickAty extends BaseActivity implements AccountPickAdapter.AccountPickListener {

    /**
     * KEY_ACCOUNT_TYPE → 可选账户的 typeTwoLevel（1 现金 2 银行 3 支付平台 4 应收款 5 其他资产 6 应付款 7 其他负债）：
     * 2 应付款，3 应收款，4 资金账户，5 支出（应收款除外），6 收入（应付款除外）；没有或其他值则不筛选
     */
    private static final String[] TYPE_LEVELS = {null, null, "6", "4", "12357", "123567", "123457"};

    private ImageButton backButton;
    private RecyclerView recyclerView;
    private AccountPickAdapter adapter;
    private List<AccountBean> accountList;
    /**
     * Null means no filtering. It stays null when the extra is missing, 0, 1, or outside 1 to 6.
     */
    private String typeLevels;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pick_account);
    }

    @Override
    public void initData() {
        int accountType = getIntent().getIntExtra("KEY_ACCOUNT_TYPE", 0);
        // The bounds check keeps a value such as 7 or -1 from indexing past the table; such values
        // leave the list unfiltered.
        if (accountType > 0 && accountType < TYPE_LEVELS.length) {
            typeLevels = TYPE_LEVELS[accountType];
        }
        accountList = new ArrayList<>();
        adapter = new AccountPickAdapter(this, accountList, this);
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
        recyclerView = (RecyclerView) findViewById(R.id.rv_account_pick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void processingLogic() {
        getAccountList();
    }

    /**
     * 账户列表（一次取全，不分页）
     */
    private void getAccountList() {
        HttpUtils.get(this, "https://ledger.example/account/list", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AccountPickAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()) {
                    case 0:
                        String dataJson = JsonUtils.getString(response, "data");
                        String listJson = JsonUtils.getString(dataJson, "dataList");
                        // The accounts sit in data.dataList. Gson needs the TypeToken to keep the
                        // List<AccountBean> element type.
                        List<AccountBean> accounts = JsonUtils.getGson().fromJson(listJson, new TypeToken<List<AccountBean>>() {
                        }.getType());
                        if (accounts != null) {
                            for (AccountBean account : accounts) {
                                // An account is kept when there is no filter, or when its
                                // non-empty typeTwoLevel occurs in the allowed string. Example:
                                // extra 4 gives "12357", so a bank account ("2") is kept and a
                                // payable ("6") is dropped. An account with no level is dropped
                                // whenever a filter is set.
                                if (typeLevels == null || (!JsonUtils.isStringNull(account.getTypeTwoLevel()) && typeLevels.contains(account.getTypeTwoLevel()))) {
                                    accountList.add(account);
                                }
                            }
                        }
                        // Refreshes even when parsing gave null, in which case the list simply
                        // stays as it was.
                        adapter.notifyDataSetChanged();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", AccountPickAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(AccountPickAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AccountPickAty.this, "" + sBase.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 列表不分页，没有页脚
     */
    @Override
    public void onLoad() {
    }

    @Override
    public void onClick(AccountBean bean) {
        Intent intent = new Intent();
        intent.putExtra("data", bean);
        // The picked bean goes back under "data" with RESULT_OK. Pressing back instead returns no
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }
}
