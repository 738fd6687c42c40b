/*
 * Form that adds an employee by posting to the same add endpoint as the customer form, with the
 * type fixed at "2". Unlike the customer form, every view lookup and listener is wired in
 * initLayout, and initView stays empty. Tapping the right-hand text requires a name and, if an
 * email is entered, requires it to pass ValidateUtils.isEmail before posting. On code 0 the
 * server's list goes back under "employee_bean" with result code 1002; code 101 sends the user to
 * login, and any other code shows the server message. The activity is on the EventBus from
 * initLayout to onDestroy, and a ContactPojo event closes it.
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
import com.brasatia.qiyifinance.utils.ValidateUtils;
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

public class AddEmployeeAty extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack, btnRight;
    private TextView tvTitle, tvRight, tvBulkImport;
    /**
     * etNickname holds the required name, which is posted as "linkman".
     */
    private EditText etPhoneNum, etEmail, etNickname, etRemark;

    /**
     * 做一些布局控件的加载，并初始化界面上要使用到的view
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_employee);
        // Registered here and released in onDestroy.
        EventBusHolder.eventBus.register(this);
        btnBack = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        tvRight = (TextView) findViewById(R.id.txtv_right);
        tvTitle = (TextView) findViewById(R.id.txtv_title);
        btnBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        tvBulkImport = (TextView) findViewById(R.id.txtv_bulk_import);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etEmail = (EditText) findViewById(R.id.et_email);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvTitle.setText(this.getString(R.string.str_txtv_employee_add));
        btnBack.setOnClickListener(this);
        tvBulkImport.setOnClickListener(this);
    }

    @Override
    public void initView() {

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
                Intent intent = new Intent(this, CustomerBulkImportAty.class);
                // The bulk import screen gets the fixed "2", the same type saveEmployee posts.
                intent.putExtra("IMPORT_TYPE", "2");
                startActivity(intent);
                break;
            }
            case R.id.imgbtn_left: {
                finish();
                break;
            }
            case R.id.txtv_right: {
                saveEmployee();
                break;
            }
        }
    }

    /**
     * Two checks can stop the request. An empty name shows a toast and posts nothing. A non-empty
     * email that fails validation also stops it.
     */
    private void saveEmployee() {
        final String url = "https://finance.example/management/customer/add";
        if (TextUtils.isEmpty(etNickname.getText())) {
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(etPhoneNum.getText())) {
                etPhoneNum.setText("");
            }
            if (TextUtils.isEmpty(etEmail.getText())) {
                etEmail.setText("");
            }
            // An empty email skips validation entirely: "" is posted as-is, while "abc" is
            // rejected with a toast.
            if (!TextUtils.isEmpty(etEmail.getText())
                    && !ValidateUtils.isEmail(etEmail.getText().toString())) {
                Toast.makeText(this, "请填写正确的email地址", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(etRemark.getText())) {
                    etRemark.setText("");
                }
                // company is always posted empty because this form has no company field.
                Map<String, String> params = new HashMap<>();
                params.put("linkman", etNickname.getText().toString());
                params.put("type", "2");
                params.put("telephone", etPhoneNum.getText().toString());
                params.put("company", "");
                params.put("email", etEmail.getText().toString());
                params.put("notes", etRemark.getText().toString());
                HttpUtils.post(this, params, url, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(AddEmployeeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // As in the customer form, the outcome depends only on the code parsed
                        // from the response.
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                        switch (bean.getCode()) {
                            case 0: {
                                Toast.makeText(AddEmployeeAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                                // Same nested shape as the customer form: the "customerList" array
                                // inside the "data" object, parsed into CustomerBean objects.
                                String customerListJson = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                                List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerListJson, new TypeToken<List<CustomerBean>>() {
                                }.getType());
                                Intent intent = new Intent();
                                intent.putExtra("employee_bean", (Serializable) customerBeanList);
                                // The caller receives result code 1002 with the list under
                                // "employee_bean"; the list is cast to Serializable to fit in the
                                // Intent.
                                setResult(1002, intent);
                                finish();
                                break;
                            }
                            case 101:{
                                ToastHelper.startShortToast("您已掉线，请重新登录", AddEmployeeAty.this);
                                // The token is cleared before the tracked activities are finished
                                // and the login screen is started.
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent = new Intent(AddEmployeeAty.this,LoginAty.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent);
                                break;
                            }
                            default:
                                Toast.makeText(AddEmployeeAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.eventBus.unregister(this);
    }

    /**
     * Any ContactPojo event posted on the shared EventBus closes this form on the main thread.
     */
    public void onEventMainThread(ContactPojo pojo) {
        finish();
    }
}
