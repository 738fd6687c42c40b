/*
 * Shows one of four detail lists chosen by the title extra: pending salary, paid salary, bills or
 * borrowings. initData derives the endpoint, request parameters and Gson list type from the title
 * and tells PendingRepaymentAdapter which kind it is; initView fills the header and total;
 * processingLogic posts the request and binds the parsed list. initData must run before the other
 * two, which read the values it sets.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.adapter.PendingRepaymentAdapter;
import com.brasatia.qiyiplus.bean.PendingRepaymentDetailForBillsBean;
import com.brasatia.qiyiplus.bean.PendingRepaymentDetailForBondBean;
import com.brasatia.qiyiplus.bean.WaitingToPaydDtailBean;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.ToastHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待发工资 / 已发工资 / 我的账单 / 我的借款 明细（extra title、money）
 */
public class PendingRepaymentAndToPayDetailAty extends BaseActivity {

    private String title;//明细类型
    private String money;//合计
    private ListView detailListView;
    /**
     * Chosen in initData from the title; every title other than the salary and bill ones falls to
     * the borrow list.
     */
    private String url;
    /**
     * Element type Gson parses the list field into, picked together with url so the beans match
     * the endpoint.
     */
    private Type listType;
    private Map<String, String> requestParams = new HashMap<>();

    @Override
    protected void initLayout(Bundle bundle) {
        setContentView(R.layout.activity_pending_repayment_detail);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        money = getIntent().getStringExtra("money");
        requestParams.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        // The title extra is required, since a null title makes this call throw before any request
        // is set up.
        if (title.equals("待发工资") || title.equals("已发工资")) {
            url = "https://api.lending-service.example/qiyijia/payroll/grantlist";
            // 待发工资 sends grantstatus 0 and 已发工资 sends 1; both read the same grant list endpoint.
            requestParams.put("grantstatus", title.equals("待发工资") ? "0" : "1");
            listType = new TypeToken<List<WaitingToPaydDtailBean>>() {
            }.getType();
        } else if (title.equals("我的账单")) {
            url = "https://api.lending-service.example/qiyijia/qiyidai/billlist";
            listType = new TypeToken<List<PendingRepaymentDetailForBillsBean>>() {
            }.getType();
        } else {
            url = "https://api.lending-service.example/qiyijia/qiyidai/borrowlist";
            listType = new TypeToken<List<PendingRepaymentDetailForBondBean>>() {
            }.getType();
        }
        // Set before processingLogic sends the request, so it is in place when onResponse builds
        // the adapter.
        PendingRepaymentAdapter.setLoadingType(title);
    }

    @Override
    public void initView() {
        findViewById(R.id.go_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_txtv)).setText(title);
        ((TextView) findViewById(R.id.money_txtv)).setText("合计：" + money);
        detailListView = (ListView) findViewById(R.id.lv_detail);
    }

    @Override
    public void processingLogic() {
        HttpUtils.postContext(this, requestParams, url, true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.startShortToast("网络请求失败，请稍后重试", PendingRepaymentAndToPayDetailAty.this);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject oj = new JSONObject(response);
                    // Android's JSONObject.getString turns a numeric 0 into "0", so both forms
                    // count as success; any other code shows the server's msg, and a missing msg
                    // falls to the parse-failure toast.
                    if (!oj.getString("code").equals("0")) {
                        ToastHelper.startShortToast(oj.getString("msg"), PendingRepaymentAndToPayDetailAty.this);
                    } else {
                        // The list field is read back as JSON text and reparsed by Gson into
                        // listType; List<?> because the element type depends on the title, and a
                        // missing list ends in the parse-failure toast.
                        List<?> items = JsonUtils.getGson().fromJson(oj.getString("list"), listType);
                        detailListView.setAdapter(new PendingRepaymentAdapter(PendingRepaymentAndToPayDetailAty.this, items));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.startShortToast("数据解析失败，请稍后重试", PendingRepaymentAndToPayDetailAty.this);
                }
            }
        });
    }
}
