/*
 * Form that adds a customer or a supplier, depending on the integer "type" extra (0 or 1) in the
 * starting Intent. initView uses that extra to pick the title and the import type. Tapping the
 * right-hand text checks that a contact is filled in, then posts the form through HttpUtils. The
 * response code decides what happens next: 0 returns the server's list to the caller and closes,
 * 101 clears the saved token and restarts at the login screen, and any other code shows the server
 * message. The activity is registered on the shared EventBus from initLayout until onDestroy, and
 * any ContactPojo event finishes it.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.CustomerBulkImportAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ContactPojo;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.EventBusHolder;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class AddCustomerAty extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack, btnRight;
    private TextView tvTitle, tvRight, tvBulkImport;
    private EditText etPhoneNum, etCompanyName, etContactPerson, etRemark;
    /**
     * The type extra as a string ("0" or "1"), passed to the bulk import screen. It stays null
     * when the extra is missing or holds any other value.
     */
    private String importType;

    /**
     * 做一些布局控件的加载。
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_customer);
        // Paired with the unregister in onDestroy, so the EventBus holds this activity only while
        // it is alive.
        EventBusHolder.eventBus.register(this);
    }

    /**
     * 初始化界面上要使用到的view
     */
    @Override
    public void initView() {
        btnBack = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        tvTitle = (TextView) findViewById(R.id.txtv_title);
        tvRight = (TextView) findViewById(R.id.txtv_right);
        tvRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        tvBulkImport = (TextView) findViewById(R.id.txtv_bulk_import);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etContactPerson = (EditText) findViewById(R.id.et_contact_person);
        etRemark = (EditText) findViewById(R.id.et_remark);

        // With the -1 default, a missing extra matches neither case, which leaves the title unset
        // and importType null.
        switch (getIntent().getIntExtra("type", -1)) {
            case 0: {
                tvTitle.setText(getString(R.string.str_txtv_customer_add));
                importType = "0";
                break;
            }
            case 1: {
                tvTitle.setText(getString(R.string.str_txtv_supplier_add));
                importType = "1";
                break;
            }
        }

        btnBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvBulkImport.setOnClickListener(this);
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
            case R.id.txtv_bulk_import: {
                // The bulk import screen receives the type as a string under the key
                // "IMPORT_TYPE", not as the integer "type".
                Intent bulkImportIntent = new Intent(this, CustomerBulkImportAty.class);
                bulkImportIntent.putExtra("IMPORT_TYPE", importType);
                startActivity(bulkImportIntent);
                break;
            }
            case R.id.imgbtn_left: {
                finish();
                break;
            }
            case R.id.txtv_right: {
                // Re-reads the extra instead of using importType. For any value other than 0 or 1,
                // the tap does nothing.
                switch (getIntent().getIntExtra("type", -1)) {
                    case 0: {
                        saveCustomer(0);
                        break;
                    }
                    case 1: {
                        saveCustomer(1);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the contact person is required. type is posted as a numeric string, so saveCustomer(1)
     * sends "1". Email is always sent empty because this form has no email field.
     */
    private void saveCustomer(final int type) {
        final String url = "https://finance.example/management/customer/add";
        if (TextUtils.isEmpty(etContactPerson.getText())) {
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(etCompanyName.getText())) {
                etCompanyName.setText("");
            }
            if (TextUtils.isEmpty(etPhoneNum.getText())) {
                etPhoneNum.setText("");
            }
            if (TextUtils.isEmpty(etRemark.getText())) {
                etRemark.setText("");
            }
            // Every key is put into the map on each call, with optional fields sent as whatever
            // text they hold, possibly empty, so the request always has the same six keys.
            Map<String, String> params = new HashMap<>();
            params.put("linkman", etContactPerson.getText().toString());
            params.put("type", "" + type);
            params.put("telephone", etPhoneNum.getText().toString());
            params.put("company", etCompanyName.getText().toString());
            params.put("email", "");
            params.put("notes", etRemark.getText().toString());
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    // A transport failure shows only the exception message and leaves the form
                    // open for another try.
                    Toast.makeText(AddCustomerAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // Every branch below depends on the code field parsed from the whole response
                    // body.
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()) {
                        case 0: {
                            Toast.makeText(AddCustomerAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                            // The new list is read from a "customerList" array nested inside the
                            // response's "data" object, then parsed into CustomerBean objects with
                            // Gson.
                            String customerListJson = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                            List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerListJson, new TypeToken<List<CustomerBean>>() {
                            }.getType());
                            Intent intent = new Intent();
                            // Customers go back with result code 1006 under "customer_bean", and
                            // suppliers with 1007 under "supplier_bean". The list is cast to
                            // Serializable so it can travel in the Intent.
                            switch (getIntent().getIntExtra("type", -1)) {
                                case 0: {
                                    intent.putExtra("customer_bean", (Serializable) customerBeanList);
                                    setResult(1006, intent);
                                    finish();
                                    break;
                                }
                                case 1: {
                                    intent.putExtra("supplier_bean", (Serializable) customerBeanList);
                                    setResult(1007, intent);
                                    finish();
                                    break;
                                }
                            }
                            break;
                        }
                        case 101:{
                            // Code 101 blanks the stored token, finishes every activity tracked by
                            // ActivityStack, and then opens the login screen.
                            ToastHelper.startShortToast("您已掉线，请重新登录", AddCustomerAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent = new Intent(AddCustomerAty.this,LoginAty.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent);
                            break;
                        }
                        default: {
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of passing null to the toast.
                            Toast.makeText(AddCustomerAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.eventBus.unregister(this);
    }

    /**
     * EventBus delivers ContactPojo events here on the main thread. Any such event closes the
     * form, whatever its contents.
     */
    public void onEventMainThread(ContactPojo pojo) {
        finish();
    }

}
