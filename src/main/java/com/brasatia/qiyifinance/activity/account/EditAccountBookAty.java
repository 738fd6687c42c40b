/*
 * Lets the user edit or delete one account book passed in through the launching Intent under
 * "KEY_EDIT_ACCOUNT". initView fills the name, remark and currency fields from that bean. Clicks
 * drive the rest: the right header text posts an update, the delete text posts a deletion after a
 * confirmation dialog, and the currency text opens SelectCurrencyAty, whose pick replaces the
 * currency label. Both requests handle the response the same way: code 0 sets a result (999 for
 * update, 998 for delete) and closes the screen, code 101 clears the stored token and goes to the
 * login screen, and any other code shows the server message.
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

import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountBookBean;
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
 * 编辑账本
 */
public class EditAccountBookAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText, rightText;
    private EditText accountTitleEdit, remarkEdit;
    private TextView moneyTypeText, deleteText;
    /**
     * Set only in onActivityResult, which copies its name into moneyTypeText; updateAccountBook
     * reads the label text, not this field.
     */
    private MoneyTypeBean selectedMoneyType = null;

    /**
     * Read from the Intent in initView, then used by both requests for account_book_id, so
     * initView must run before any click is handled.
     */
    private AccountBookBean accountBook = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_account_book);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightText = (TextView) findViewById(R.id.txtv_right);
        titleText = (TextView) findViewById(R.id.txtv_title);
        // Hides the right image button so the header shows only the text action.
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);


        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);

        accountTitleEdit = (EditText) findViewById(R.id.et_account_title);
        moneyTypeText = (TextView) findViewById(R.id.txtv_money_type);
        remarkEdit = (EditText) findViewById(R.id.et_account_remark);

        deleteText = (TextView) findViewById(R.id.delete_account_book);

        moneyTypeText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        titleText.setText(getString(R.string.str_txtv_edit_account));
        // The Intent must carry an AccountBookBean under this key, because the next lines call its
        // getters directly.
        accountBook = (AccountBookBean) getIntent().getSerializableExtra("KEY_EDIT_ACCOUNT");
        moneyTypeText.setText(accountBook.getCurrency_name());
        accountTitleEdit.setText(accountBook.getName());
        remarkEdit.setText(accountBook.getRemark());

        moneyTypeText.setText(accountBook.getCurrency_name());


        // Puts the cursor after the prefilled name, e.g. a name of 6 characters gives selection 6;
        // empty or null values are skipped, so length() is only called on real text.
        if (!TextUtils.isEmpty(accountBook.getName())) {
            accountTitleEdit.setSelection(accountBook.getName().length());
        }
        if (!TextUtils.isEmpty(accountBook.getRemark())) {
            remarkEdit.setSelection(accountBook.getRemark().length());
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_account_book:
                // The delete request is only sent from the positive button; the negative button
                // just dismisses, and nothing is sent.
                AlertDialog dialogs = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认删除？删除后不可恢复！")
                        .setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() { //设置确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteAccountBook();
                            }
                        }).setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialogs.show();
                break;
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_right:
                // updateAccountBook checks the fields before it builds any request.
                updateAccountBook();
                break;
            case R.id.txtv_money_type:
                // 1020 is the request code; the chosen currency comes back through
                // onActivityResult.
                startActivityForResult(new Intent(this, SelectCurrencyAty.class), 1020);
                break;
        }
    }

    /**
     * Posts only the book id. The callback parses the reply and decides between closing with a
     * result, forcing a new login, or showing the server message.
     */
    private void deleteAccountBook() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_book_id", accountBook.getAccount_book_id());
        String url = "https://ledger.example/accountbook/delete";

        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure shows the exception message and leaves the screen open, so the
                // user can try again.
                Toast.makeText(EditAccountBookAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        Toast.makeText(EditAccountBookAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // 998 tells the caller the book was removed, which keeps it apart from the
                        // 999 that updateAccountBook returns.
                        setResult(998, new Intent());
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", EditAccountBookAty.this);
                        // The stored token is reset to an empty string before
                        // ActivityStack.finishAll() runs and LoginAty is started with
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(EditAccountBookAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // 关闭所以页面
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        // The empty-string concatenation turns a null message into the text "null"
                        // instead of throwing.
                        Toast.makeText(EditAccountBookAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * The checks run in order, name first and then currency, so only the first missing field is
     * reported. A name made only of spaces passes, because TextUtils.isEmpty checks length only.
     */
    private void updateAccountBook() {
        if (TextUtils.isEmpty(accountTitleEdit.getText())) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(moneyTypeText.getText())) {
            Toast.makeText(this, "请选择币种", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account_book_id", accountBook.getAccount_book_id());
            params.put("name", accountTitleEdit.getText().toString());
            params.put("remark", remarkEdit.getText().toString());
            // The currency is sent as the label text: either the book's original currency_name or
            // the name of the last MoneyTypeBean picked.
            params.put("currency_name", moneyTypeText.getText().toString());

            String url = "https://ledger.example/accountbook/update";

            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(EditAccountBookAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()) {
                        case 0:
                            // 999 marks a successful edit for the caller, as opposed to 998 for a
                            // deletion.
                            setResult(999, new Intent());
                            finish();
                            break;
                        case 101:
                            ToastHelper.startShortToast("您已掉线，请重新登录", EditAccountBookAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(EditAccountBookAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // 关闭所以页面
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            Toast.makeText(EditAccountBookAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on resultCode, so the label only changes when the picker finishes
        // with result 1020; any other result leaves it as it was.
        switch (resultCode) {
            case 1020:
                selectedMoneyType = (MoneyTypeBean) data.getSerializableExtra("KEY_CURRENCY");
                moneyTypeText.setText(selectedMoneyType.getName());
                break;
            default:
        }
    }
}
