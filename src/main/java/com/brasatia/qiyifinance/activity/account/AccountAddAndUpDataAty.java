/*
 * Form that adds a ledger account or edits one, chosen by the "ShowType" extra (1 edits; 0, the
 * default, adds). In edit mode the fields are filled from the AccountListMsgBean passed as "bean",
 * and a delete button appears. In add mode the type row opens SelectAccountTypeAty. Type and
 * currency picks come back through onActivityResult, which tells them apart by result code. save
 * and the delete dialog both build parameter maps and hand them to send, which posts them and
 * closes the page on success.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountListMsgBean;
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
 * 添加账户（ShowType 0）/ 编辑账户（ShowType 1，Bundle "bean" = AccountListMsgBean）
 */
public class AccountAddAndUpDataAty extends BaseActivity implements View.OnClickListener {

    // typeTwoLevel 1..7 的名称，同 SelectAccountTypeAty
    private static final String[] TYPE_NAMES = {"", "现金", "银行", "支付平台", "应收款", "其他资产", "应付款", "其他负债"};

    private ImageButton backButton;
    private TextView titleView, saveView, typeView, currencyView, deleteView;
    private EditText nameEdit, remarkEdit;

    private int showType;
    /**
     * Set only when showType is 1. In add mode it stays null, which is why the listeners that read
     * it (delete) are attached only in the edit branch.
     */
    private AccountListMsgBean account;
    /**
     * Filled only by the type picker's result. save refuses to add while typeTwoLevel is empty;
     * the update request never sends these fields.
     */
    private String typeOneLevel = "", typeTwoLevel = "";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_update_account);
    }

    @Override
    public void initData() {
        showType = getIntent().getIntExtra("ShowType", 0);
        if (showType == 1) {
            account = (AccountListMsgBean) getIntent().getExtras().getSerializable("bean");
        }
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        titleView = (TextView) findViewById(R.id.txtv_title);
        saveView = (TextView) findViewById(R.id.txtv_right);
        nameEdit = (EditText) findViewById(R.id.et_account_name);
        typeView = (TextView) findViewById(R.id.txtv_account_type);
        currencyView = (TextView) findViewById(R.id.txtv_account_currency);
        remarkEdit = (EditText) findViewById(R.id.et_account_remark);
        deleteView = (TextView) findViewById(R.id.txtv_delete_account);

        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
        currencyView.setOnClickListener(this);

        if (showType == 1) {
            // 编辑时账户类型不可改
            titleView.setText("编辑账户");
            nameEdit.setText(account.getName());
            currencyView.setText(account.getCurrencyType());
            remarkEdit.setText(account.getRemark());
            // 账户列表（AccountMsgAdapter）已按数字读过 typeTwoLevel
            int level = Integer.valueOf(account.getTypeTwoLevel());
            // Indexes TYPE_NAMES with the numeric level. Example: "3" gives index 3, "支付平台". A
            // level of 8 or more shows empty text, and level 0 maps to the empty first entry.
            typeView.setText(level < TYPE_NAMES.length ? TYPE_NAMES[level] : "");
            deleteView.setVisibility(View.VISIBLE);
            // The delete click is wired only here, so the delete case in onClick runs only when
            // account is set.
            deleteView.setOnClickListener(this);
        } else {
            titleView.setText("添加账户");
            typeView.setOnClickListener(this);
        }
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
            case R.id.txtv_account_type:
                // 请求码只能用低 16 位；所选类型以结果码 90001 返回
                startActivityForResult(new Intent(this, SelectAccountTypeAty.class), 9001);
                break;
            case R.id.txtv_account_currency:
                // Uses CURRENCY_TYPE_CODE as the request code. onActivityResult recognises the
                // reply by the same constant as its result code.
                startActivityForResult(new Intent(this, SelectCurrencyAty.class), SelectCurrencyAty.CURRENCY_TYPE_CODE);
                break;
            case R.id.txtv_right:
                save();
                break;
            case R.id.txtv_delete_account:
                // The delete request goes out only from the positive button, and with deleted =
                // true so send also raises AccountMsgAty's flag.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认删除？删除后不可恢复！")
                        .setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, String> params = new HashMap<>();
                                params.put("accountId", account.getAccountId());
                                send("https://api.example/account/delete", params, "删除成功", true);
                            }
                        })
                        .setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    private void save() {
        // Checks run in order, and the first failure shows a toast and sends nothing. Type and
        // currency are required only when showType is 0. Example: an edit with an empty currency
        // still saves and sends an empty "currencyType".
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
        } else if (showType == 0 && TextUtils.isEmpty(typeTwoLevel)) {
            Toast.makeText(this, "请选择账户类型", Toast.LENGTH_SHORT).show();
        } else if (showType == 0 && TextUtils.isEmpty(currencyView.getText())) {
            Toast.makeText(this, "请选择币种", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("name", nameEdit.getText().toString());
            params.put("currencyType", currencyView.getText().toString());
            params.put("remark", remarkEdit.getText().toString());
            // An update identifies the account by accountId and sends no type levels. An add sends
            // both levels and no id.
            if (showType == 1) {
                params.put("accountId", account.getAccountId());
                send("https://api.example/account/update", params, "修改成功", false);
            } else {
                params.put("typeOneLevel", typeOneLevel);
                params.put("typeTwoLevel", typeTwoLevel);
                send("https://api.example/account/add", params, "添加成功", false);
            }
        }
    }

    /**
     * 添加、修改、删除共用：成功后关闭本页；删除后账户详情页也随之关闭
     */
    private void send(String url, Map<String, String> params, final String okText, final boolean deleted) {
        // A network error only toasts and keeps the page open, so the user can retry with the same
        // inputs.
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AccountAddAndUpDataAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        Toast.makeText(AccountAddAndUpDataAty.this, okText, Toast.LENGTH_SHORT).show();
                        if (deleted) {
                            // Static flag on AccountMsgAty, set just before this page finishes.
                            AccountMsgAty.shouldFinish = true;
                        }
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", AccountAddAndUpDataAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(AccountAddAndUpDataAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Every activity in ActivityStack is finished before LoginAty starts, and
                        // the stored token has already been cleared.
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AccountAddAndUpDataAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on result code, not request code. 90001 comes from the type picker with
        // typeOneLevel, typeTwoLevel and a display name.
        if (resultCode == 90001) {
            typeOneLevel = data.getStringExtra("typeOneLevel");
            typeTwoLevel = data.getStringExtra("typeTwoLevel");
            typeView.setText(data.getStringExtra("typeName"));
        } else if (resultCode == SelectCurrencyAty.CURRENCY_TYPE_CODE) {
            // The currency reply carries a MoneyTypeBean under KEY_CURRENCY. Only its name is
            // kept, in the text view, and save later sends that text as "currencyType".
            MoneyTypeBean moneyType = (MoneyTypeBean) data.getSerializableExtra(SelectCurrencyAty.KEY_CURRENCY);
            currencyView.setText(moneyType.getName());
        }
    }
}
