/*
 * Form that creates an account book from a name, a currency chosen in SelectCurrencyAty and an
 * optional remark. addAccountBook checks the name and currency, posts the three fields, and on
 * success sets result code 997 and closes. A code-101 reply clears the token and sends the user to
 * login; other failures only show a toast and keep the form open.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.MoneyTypeBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 新建账本，成功后返回 997
 */
public class AddAccountBookAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView saveView, currencyView;
    private EditText nameEdit, remarkEdit;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_book);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        saveView = (TextView) findViewById(R.id.txtv_right);
        nameEdit = (EditText) findViewById(R.id.et_book_name);
        currencyView = (TextView) findViewById(R.id.txtv_book_currency);
        remarkEdit = (EditText) findViewById(R.id.et_book_remark);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // The currency field's text is set only from the picker's result, so tapping it is how a
        // currency gets chosen.
        currencyView.setOnClickListener(this);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_book_currency:
                startActivityForResult(new Intent(this, SelectCurrencyAty.class), SelectCurrencyAty.CURRENCY_TYPE_CODE);
                break;
            case R.id.txtv_right:
                addAccountBook();
                break;
        }
    }

    private void addAccountBook() {
        // Name is checked before currency. Example: a blank name with a currency chosen shows only
        // the name prompt.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty until a currency pick returns through onActivityResult.
        if (TextUtils.isEmpty(currencyView.getText())) {
            Toast.makeText(this, "请选择币种", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", nameEdit.getText().toString());
        // The currency is sent under "currency_name", a different key from the account form's
        // "currencyType".
        params.put("currency_name", currencyView.getText().toString());
        // The remark may be empty and is sent as an empty string.
        params.put("remark", remarkEdit.getText().toString());
        HttpUtils.post(this, params, "https://books.example/accountbook/add", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error keeps the form open with its inputs for another try.
                Toast.makeText(AddAccountBookAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        Toast.makeText(AddAccountBookAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // The result code alone signals success; the Intent carries no extras.
                        setResult(997, new Intent());
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", AddAccountBookAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(AddAccountBookAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AddAccountBookAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The currency reply is matched by result code, and only the MoneyTypeBean's name is shown
        // and later sent.
        if (resultCode == SelectCurrencyAty.CURRENCY_TYPE_CODE) {
            MoneyTypeBean moneyType = (MoneyTypeBean) data.getSerializableExtra(SelectCurrencyAty.KEY_CURRENCY);
            currencyView.setText(moneyType.getName());
        }
    }
}
