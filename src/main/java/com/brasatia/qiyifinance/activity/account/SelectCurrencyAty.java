/*
 * Fetches a currency list from the server and lets the user pick one entry. The returned rows are
 * appended to currencyList, which the adapter also displays. The clicked MoneyTypeBean is returned
 * under KEY_CURRENCY with result code CURRENCY_TYPE_CODE. A server code of 101 logs the user out
 * and restarts at the login screen.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.manage.adapter.MoneyTypeAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.MoneyTypeBean;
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

public class SelectCurrencyAty extends BaseActivity implements View.OnClickListener {

    /**
     * Result code the caller checks to read the chosen currency.
     */
    public static final int CURRENCY_TYPE_CODE = 1020;
    public static final String KEY_CURRENCY = "KEY_CURRENCY";

    //  标题
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    //  列表
    private ListView currencyListView;
    private MoneyTypeAdapter currencyAdapter;
    /**
     * Shared with currencyAdapter. It is filled only by the network response, and item clicks read
     * the clicked position from it.
     */
    private List<MoneyTypeBean> currencyList;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_currency);
    }

    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);

        titleView.setText(getString(R.string.str_txtv_select_currency));
        currencyListView = (ListView) findViewById(R.id.money_typpe_lv);

        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE);

        currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The bean is passed as Serializable, so MoneyTypeBean has to implement it, or the
                // cast fails at runtime.
                intent.putExtra(KEY_CURRENCY, (Serializable) currencyList.get(position));
                SelectCurrencyAty.this.setResult(CURRENCY_TYPE_CODE, intent);
                SelectCurrencyAty.this.finish();
            }
        });

        currencyListView.setAdapter(currencyAdapter);
    }

    /**
     * Creates the list and adapter before the request, so the response can append into the same
     * list the adapter holds.
     */
    @Override
    public void initData() {
        currencyList = new ArrayList<MoneyTypeBean>();
        currencyAdapter = new MoneyTypeAdapter(SelectCurrencyAty.this, currencyList);

        getCurrencyList();
    }

    //  获取币种列表
    public void getCurrencyList() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("linkman", "");
        String url = "https://api.finance.example/common/moneyTypes";
        HttpUtils.post(SelectCurrencyAty.this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure only the exception message is shown, and the list stays
                // empty.
                Toast.makeText(SelectCurrencyAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // The envelope code picks the branch: 0 loads the list, 101 forces a new login,
                // and any other value shows the server message.
                Bean_S_Base bsb = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bsb.getCode()) {
                    case 0:
                        String dataJson = JsonUtils.getString(response, "data");
                        String currencyListJson = JsonUtils.getString(dataJson, "dataList");
                        List<MoneyTypeBean> currencyBeanList = JsonUtils.getGson().fromJson(currencyListJson, new TypeToken<List<MoneyTypeBean>>() {
                        }.getType());
                        // A null or empty list leaves the screen unchanged. Since addAll appends,
                        // a second call would add the rows again.
                        if (currencyBeanList != null && currencyBeanList.size() > 0) {
                            currencyList.addAll(currencyBeanList);
                            currencyAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", SelectCurrencyAty.this);
                        // Clears the stored token and finishes every activity on ActivityStack
                        // before opening LoginAty, so the user returns to login with no screens
                        // left behind.
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(SelectCurrencyAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        // Appending "" turns a null message into the text "null" rather than
                        // passing null to makeText.
                        Toast.makeText(SelectCurrencyAty.this, bsb.getMsg() + "", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is handled; the right button is hidden and has no listener.
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }

}
