/*
 * Screen for entering an account's opening balance. initView builds the form: an amount field that
 * reformats itself as the user types, plus a date chip and a hidden contact chip placed in a
 * FlowLayout. onClick opens the account picker, checks the form and closes the screen.
 * onActivityResult stores the chosen account or contact and shows the contact chip only for
 * account types that need one. Save runs onClick's checks, then submitRecord posts the form and
 * handleResponse acts on the server's code.
 */
package com.brasatia.qiyifinance.activity.main;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountListAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.ui.FlowLayout;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class InitialAty extends BaseActivity implements View.OnClickListener {
    private Button saveButton;
    private TextView dateText;
    private FlowLayout flowLayout;
    private EditText amountEdit;
    private EditText remarkEdit;
    private LinearLayout accountLayout;
    private TextView contactText;
    private ProgressDialog progressDialog;

    private DatePickerDialog datePicker;
    private FlowLayout.LayoutParams layoutParams;
    /**
     * Set only in onActivityResult from the contact picker; null until a contact is chosen, and
     * then sent as an empty customerSupplierId.
     */
    private ContactCompanyBean contact;
    /**
     * Built fresh in onActivityResult from the account picker's extras; save is refused while it
     * is null.
     */
    private AccountBean account;
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;
    private int margin = 0;

    /**
     * 1 << 14 is 16384; onActivityResult uses it to tell the account picker's result apart.
     */
    private final int accountRequestCode = 1 << 14;
    /**
     * 16384 | 2 gives 16386, so the contact request code differs from the account one by a single
     * bit.
     */
    private final int contactRequestCode = 1 << 14 | 1 << 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        saveButton = (Button) findViewById(R.id.btn_record_save);
        saveButton.setOnClickListener(this);
        // The shared record layout also serves other entry screens; delete, back, photo, type and
        // reimbursement rows have no use when setting an opening balance.
        findViewById(R.id.btn_record_delete).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.txtv_title);
        findViewById(R.id.imgbtn_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgbtn_right).setOnClickListener(this);
        title.setText("初始余额");
        findViewById(R.id.take_photo).setVisibility(View.INVISIBLE);
        amountEdit = (EditText) findViewById(R.id.edt_figure);
        remarkEdit = (EditText) findViewById(R.id.edt_remark);
        accountLayout = (LinearLayout) findViewById(R.id.lay_account);
        amountEdit.setTextColor(getResources().getColor(R.color.green_theme));
        amountEdit.setHintTextColor(getResources().getColor(R.color.green_theme));
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Drops a leading zero, limits whole numbers to 12 digits and decimals to 2 places
            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();

                // A leading zero is dropped unless a decimal point follows, so "05" becomes "5"
                // but "0.5" stays; the caret is moved to the end because setText resets it.
                if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
                    amountEdit.setText(num.substring(1));
                    amountEdit.setSelection(amountEdit.getText().length());
                } else {
                    int indexDot = num.indexOf(".");
                    if (indexDot < 0) {
                        // Without a dot, a 13th digit is removed, so "1234567890123" is cut back
                        // to the 12 digits "123456789012".
                        if (num.length() > 12)
                            s.delete(num.length() - 1, num.length());
                    } else {
                        // More than two decimals trims the third one, e.g. "1.234" has a dot at
                        // index 1 and 5 - 1 - 1 = 3 decimals, so index 4 is deleted to give
                        // "1.23".
                        if (num.length() - indexDot - 1 > 2)
                            s.delete(indexDot + 3, indexDot + 4);
                        // The text is read again after the delete above. With two dots, the last
                        // one is removed.
                        String cur = s.toString();
                        if (cur.indexOf(".") != cur.lastIndexOf("."))
                            s.delete(cur.lastIndexOf("."), cur.lastIndexOf(".") + 1);
                    }
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;
        // Padding and margins are given in dp and turned into pixels; at density 2.0 this is 20 px
        // horizontally, 8 px vertically and a 20 px margin.
        paddingHorizontal = (int) (10 * scale);
        paddingVertical = (int) (4 * scale);
        margin = (int) (10 * scale);
        layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Both chips share these params, so each sits 10 dp below and to the right of its
        // neighbour with no right or bottom margin.
        layoutParams.setMargins(margin, margin, 0, 0);
        flowLayout = (FlowLayout) findViewById(R.id.fll_exception);
        Calendar calendar = Calendar.getInstance();
        dateText = new TextView(this);
        // Shows today's date by default; Calendar.MONTH is zero-based, the same as the month the
        // date picker passes back, so both calls give formatDateByInt the same kind of value.
        dateText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        dateText.setTextColor(getResources().getColor(R.color.gray));
        dateText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        dateText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        flowLayout.addView(dateText, layoutParams);
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // datePicker is created further down in initView; this works because the click can
                // only happen once initView has returned.
                datePicker.show();

            }
        });


        contactText = new TextView(this);
        contactText.setText(getString(R.string.record_rela));
        contactText.setTextColor(getResources().getColor(R.color.gray));
        contactText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        contactText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        flowLayout.addView(contactText, layoutParams);
        contactText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InitialAty.this, ContactCompanyAty.class);
                startActivityForResult(intent, contactRequestCode);

            }
        });
        // Hidden until an account of a type that needs a contact is picked in onActivityResult.
        contactText.setVisibility(View.GONE);

        datePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        dateText.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
                        // Redraws the flow layout so the chip's new, possibly wider date text is
                        // laid out again.
                        flowLayout.invalidate();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        findViewById(R.id.lay_account).setOnClickListener(this);
        findViewById(R.id.lay_type).setVisibility(View.GONE);
        findViewById(R.id.lay_tanxiao).setVisibility(View.GONE);
    }

    @Override
    public void processingLogic() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_account:
                Intent goAccount = new Intent(this, AccountListAty.class);
                startActivityForResult(goAccount, accountRequestCode);
                break;
            case R.id.btn_record_save:
                try {
                    String strNum = amountEdit.getText().toString();
                    // Exactly "0" is refused with its own message. Empty or non-numeric text makes
                    // parseDouble throw and show the invalid-amount toast instead. Each break
                    // leaves the switch without saving.
                    if (strNum.equals("0")) {
                        Toast.makeText(this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Double.parseDouble(strNum);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (this.account == null) {
                    Toast.makeText(this, "请选择账户", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Account types 4 and 6 need a contact before saving, matching the rule in
                // onActivityResult that shows the contact chip.
                if ("46".contains(this.account.getTypeTwoLevel()) && this.contact == null) {
                    Toast.makeText(this, "请填写往来单位", Toast.LENGTH_SHORT).show();
                    break;
                }

                submitRecord();

                break;
            case R.id.imgbtn_right:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker keeps the earlier account or contact.
        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == accountRequestCode && data != null) {
            // A new bean replaces the old one on each pick, so a changed account never keeps the
            // previous ID or type.
            this.account = new AccountBean();
            //存储ID
            account.setAccountId((String) data.getSerializableExtra("accountId"));
            //存储名字
            account.setName((String) data.getSerializableExtra("name"));
            //存储类型
            account.setTypeTwoLevel((String) data.getSerializableExtra("type"));
            // The account row's second child is the text that shows the chosen account's name.
            TextView txt = (TextView) accountLayout.getChildAt(1);
            txt.setText(account.getName());

            //联系人
            if ("46".contains(this.account.getTypeTwoLevel())) {
                contactText.setVisibility(View.VISIBLE);
            } else {
                contactText.setVisibility(View.GONE);
            }
        } else if (requestCode == contactRequestCode && data != null) {
            String key = data.getStringExtra("fragment");
            // The contact picker says which tab the choice came from; each tab stores its bean
            // under a different extra key.
            switch (key) {
                case "ClientFragment":
                    contact = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                    break;
                case "ProviderFragment":
                    contact = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                    break;
                case "StaffFragment":
                    contact = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                    break;
            }
            contactText.setText(contact.getLinkman());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitRecord() {
        String url = "https://finance.example/account/initForMobile";
        Map<String, String> params = new HashMap<>();

        // Empty strings stand in for a missing account, contact or text field, so the request map
        // never holds a null value.
        params.put("accountId", this.account != null && this.account.getAccountId() != null ? this.account.getAccountId() : "");
        params.put("amount", amountEdit == null ? "" : amountEdit.getText().toString());
        params.put("remark", remarkEdit == null ? "" : remarkEdit.getText().toString());
        // The date goes in exactly as the chip shows it, so the format comes from
        // DateUtils2.formatDateByInt.
        params.put("detailDate", dateText.getText().toString());
        params.put("customerSupplierId", this.contact == null ? "" : this.contact.getCustomer_supplier_id());

        // The progress dialog is dismissed in both callbacks, on failure and on success.
        progressDialog.show();
        HttpUtils.post(this, params, url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request is passed on as a null response, which handleResponse reports
                // as a network error.
                handleResponse(null);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                progressDialog.dismiss();
                handleResponse(response);

            }
        });
    }

    /**
     * A null response and a body that JsonUtils cannot parse both give the network-error toast.
     * Code 0 closes the screen and shows the server's message. Code 101 is handled as a lost
     * login. Any other code only shows the server's message.
     */
    private void handleResponse(String response) {
        if (response == null) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            Bean_S_Base bean = JsonUtils.getModle(response,
                    Bean_S_Base.class);
            if (bean != null) {
                if (bean.getCode() == 0) {
                    finish();
                    Toast.makeText(this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (bean.getCode() == 101) {
                    ToastHelper.startShortToast("您已掉线，请重新登录", this);
                    // The stored token is cleared first, then every activity on ActivityStack is
                    // finished before the login screen starts, so none of them stays open behind
                    // the login screen.
                    LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(this, LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    startActivity(intent);
                } else {
                    Toast.makeText(this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
