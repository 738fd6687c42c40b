/*
 * Account balance report built on AssetDebtAty's page, fetch and response handling, changing only
 * the title, the URL and how rows are shown.
 */
package com.brasatia.qiyifinance.activity.main;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.DebtAdapter;
import com.brasatia.qiyifinance.bean.AccountRetainBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.util.List;

/**
 * 账户余额表：与资产负债表同样的一页，列出各账户的余额
 */
public class AccountRetainAty extends AssetDebtAty {

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.txtv_title)).setText("账户余额表");
    }

    @Override
    protected String reportUrl() {
        return "https://finance.example/report/accountRetainForMobile";
    }

    @Override
    protected void showRows(String listJson) {
        List<AccountRetainBean.DataBean.DataItemBean> list = JsonUtils.getGson().fromJson(listJson, new TypeToken<List<AccountRetainBean.DataBean.DataItemBean>>() {
        }.getType());
        if (list != null) {
            // Installs a new DebtAdapter over the one the base class attached. A null parse leaves
            // the base adapter in place.
            recyclerView.setAdapter(new DebtAdapter(this, list));
        }
    }
}
