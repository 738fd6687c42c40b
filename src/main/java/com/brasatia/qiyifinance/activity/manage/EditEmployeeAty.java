/*
 * Lets the user edit or delete one employee record, which the calling screen passes as a
 * CustomerBean under the "employee_bean" extra. initData reads that bean, and initView fills the
 * nickname, email, telephone and remark fields from it. onClick sends the right-hand title text to
 * saveEmployee and the delete text through a confirmation dialog to deleteEmployee. Both requests
 * use the same update and delete endpoints as customers and suppliers, with type fixed at "2". On
 * code 0 the server's customerList is returned to the caller under "employee_bean" with result
 * code 1002; code 101 clears the stored token and restarts at the login screen.
 */
package com.brasatia.qiyifinance.activity.manage;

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

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.ValidateUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EditEmployeeAty extends BaseActivity implements View.OnClickListener {

    private ImageButton btnLeft;
    private ImageButton btnRight;
    private TextView txtRight;
    private TextView tvTitle;
    private TextView tvDelete;
    private EditText etNickname;
    private EditText etPhone;
    private EditText etEmail;
    private EditText etRemark;

    /**
     * The record being edited. It is assigned only in initData and read by initView, so filling
     * the fields requires initData to have run first.
     */
    private CustomerBean employee = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_employee);
    }

    @Override
    public void initView() {
        btnLeft = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        txtRight = (TextView) findViewById(R.id.txtv_right);
        tvTitle = (TextView) findViewById(R.id.txtv_title);
        // The title is set unconditionally, because this screen has no type switch and always
        // edits an employee.
        tvTitle.setText(getString(R.string.str_txtv_employee_edit));

        btnLeft.setOnClickListener(this);
        txtRight.setOnClickListener(this);
        txtRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        tvDelete = (TextView) findViewById(R.id.txtv_delete_employee);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhone = (EditText) findViewById(R.id.et_phone_num);
        etEmail = (EditText) findViewById(R.id.et_email);
        etRemark = (EditText) findViewById(R.id.et_remark);

        tvDelete.setOnClickListener(this);

        // The nickname field shows the bean's linkman, the same property the save sends back as
        // "linkman". Each field is set only when its value is non-empty, with the cursor placed at
        // the end.
        if (!TextUtils.isEmpty(employee.getLinkman())) {
            etNickname.setText(employee.getLinkman());
            etNickname.setSelection(employee.getLinkman().length());
        }

        if (!TextUtils.isEmpty(employee.getEmail())) {
            etEmail.setText(employee.getEmail());
            etEmail.setSelection(employee.getEmail().length());
        }

        if (!TextUtils.isEmpty(employee.getTelephone())) {
            etPhone.setText(employee.getTelephone());
            etPhone.setSelection(employee.getTelephone().length());
        }

        if (!TextUtils.isEmpty(employee.getNotes())) {
            etRemark.setText(employee.getNotes());
            etRemark.setSelection(employee.getNotes().length());
        }
    }

    /**
     * Loads the employee passed in by the previous screen; the cast expects the extra to be a
     * CustomerBean.
     */
    @Override
    public void initData() {
        //获取上个页面传进来的数据
        employee = (CustomerBean) getIntent().getSerializableExtra("employee_bean");
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        // Delete asks for confirmation, the left button leaves without saving, and the right text
        // saves.
        switch (v.getId()) {
            case R.id.txtv_delete_employee:
                //删除职员事件

                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("该职员没有被使用过。确认要删除？" +
                        "删除后不可恢复！").setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request starts only after confirmation, and the dialog closes
                        // without waiting for the response.
                        deleteEmployee();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();

                break;
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_right:
                //保存职员事件
                saveEmployee();
                break;
            default:
                break;
        }


    }

    /**
     * 保存编辑后的职员
     */
    private void saveEmployee() {
        // The nickname is required; if it is empty, the save stops with a toast and sends nothing.
        if (TextUtils.isEmpty(etNickname.getText())) {
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
        } else {
            String url;
            if (TextUtils.isEmpty(etPhone.getText())) {
                etPhone.setText("");
            }
            if (TextUtils.isEmpty(etEmail.getText())) {
                etEmail.setText("");
            }
            // Email is optional, but when given it must pass ValidateUtils.isEmail. A failing
            // address returns before the parameters are built, so no request is sent.
            if (!TextUtils.isEmpty(etEmail.getText())) {
                if (!ValidateUtils.isEmail(etEmail.getText().toString())) {
                    Toast.makeText(this, "请填写正确的email地址", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (TextUtils.isEmpty(etRemark.getText())) {
                etRemark.setText("");
            }
            // Company is always sent empty because this screen has no company input, while email
            // carries the typed value, the reverse of the customer screen.
            Map<String, String> params = new HashMap<>();
            params.put("linkman", etNickname.getText().toString());
            params.put("customer_supplier_id", employee.getCustomer_supplier_id());
            //职员为2
            params.put("type", "2");
            params.put("telephone", etPhone.getText().toString());
            params.put("email", etEmail.getText().toString());
            params.put("notes", etRemark.getText().toString());
            params.put("company", "");
            url = "https://finance.example/management/customer/update";
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(EditEmployeeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    // Only codes 0 and 101 are acted on; for any other code the callback does
                    // nothing, so the screen stays open with no message.
                    switch (bean.getCode()) {
                        case 0:
                            //请求成功，返回请求的数据，进行下一步操作
                            String customerList = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                            // data.customerList is decoded into a list and returned whole under
                            // "employee_bean" with result code 1002, then the screen finishes.
                            List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>() {
                            }.getType());
                            Intent intent = new Intent();
                            intent.putExtra("employee_bean", (Serializable) customerBeanList);
                            setResult(1002, intent);
                            finish();
                            break;
                        case 101:
                            // Ended-session handling: blank the stored token, finish every tracked
                            // activity and open the login screen with FLAG_ACTIVITY_CLEAR_TOP.
                            ToastHelper.startShortToast("您已掉线，请重新登录", EditEmployeeAty.this);
                            LoginPreferences.getInstance(EditEmployeeAty.this.getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(EditEmployeeAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 删除员工
     */
    private void deleteEmployee() {
        // Only the id and the fixed type 2 are sent, so edits in the fields are not saved by a
        // delete.
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("customer_supplier_id", employee.getCustomer_supplier_id());
        //职员为2
        params.put("type", "2");
        url = "https://finance.example/management/customer/delete";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditEmployeeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    // A toast confirms the deletion before the refreshed list is returned with
                    // 1002, the same result a save produces.
                    case 0:
                        //成功
                        Toast.makeText(EditEmployeeAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        //请求成功，返回请求的数据，进行下一步操作
                        String customerList = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                        List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>() {
                        }.getType());
                        Intent intent = new Intent();
                        intent.putExtra("employee_bean", (Serializable) customerBeanList);
                        setResult(1002, intent);
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", EditEmployeeAty.this);
                        LoginPreferences.getInstance(EditEmployeeAty.this.getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(EditEmployeeAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    // Other codes are ignored here, as in saveEmployee, with no message shown.
                    default:
                        break;
                }
            }
        });
    }
}
