/*
 * Lets the user edit or delete one customer or supplier record passed in by the calling screen,
 * choosing which by the integer "type" extra (0 for a customer, 1 for a supplier). initView reads
 * that extra, sets the title, loads the CustomerBean from the matching extra key and fills the
 * four input fields. onClick then routes the delete text through a confirmation dialog to
 * deleteCustomer and the right-hand title text to saveCustomer. Both requests post the record's
 * customer_supplier_id and the type. On code 0 the server's customerList goes back to the caller
 * as the activity result and the screen finishes; code 101 clears the stored token and sends the
 * user to login. The "type" extra is read again at each step rather than kept in a field, so every
 * branch relies on it staying the same for the activity's life.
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

public class EditCustomerAty extends BaseActivity implements View.OnClickListener {
    private ImageButton btnLeft;
    private ImageButton btnRight;
    /**
     * Right-hand title text that acts as the save button; initView makes it visible and hides the
     * right image button in its place.
     */
    private TextView txtRight;
    private TextView tvTitle;
    private TextView tvDelete;
    private EditText etContact;
    private EditText etCompany;
    private EditText etPhone;
    private EditText etRemark;

    /**
     * The record being edited; it is assigned only in initView from the extra that matches the
     * type, and its customer_supplier_id identifies the record in both the save and the delete
     * requests.
     */
    private CustomerBean customer = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_customer);
    }

    @Override
    public void initView() {
        btnLeft = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        txtRight = (TextView) findViewById(R.id.txtv_right);
        tvTitle = (TextView) findViewById(R.id.txtv_title);

        btnLeft.setOnClickListener(this);
        txtRight.setOnClickListener(this);
        txtRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        tvDelete = (TextView) findViewById(R.id.txtv_delete_customer);
        etPhone = (EditText) findViewById(R.id.et_phone_num);
        etCompany = (EditText) findViewById(R.id.et_company_name);
        etContact = (EditText) findViewById(R.id.et_contact_person);
        etRemark = (EditText) findViewById(R.id.et_remark);

        btnLeft.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        //根据不同类型，设置标题并取出要编辑的数据
        switch (getIntent().getIntExtra("type", -1)) {
            // Type 0 reads the record from the "customer_bean" extra and type 1 from
            // "supplier_bean"; the same keys carry the refreshed list back to the caller.
            case 0:
                tvTitle.setText(getString(R.string.str_txtv_customer_edit));
                customer = (CustomerBean) getIntent().getSerializableExtra("customer_bean");
                break;
            case 1:
                tvTitle.setText(getString(R.string.str_txtv_supplier_edit));
                customer = (CustomerBean) getIntent().getSerializableExtra("supplier_bean");
                break;
            // Any other type, including the -1 default when the extra is absent, leaves the title
            // unchanged and customer null.
            default:
                break;
        }

        // Each field is filled only when the stored value is non-empty, and the cursor is moved to
        // the end of the text so typing appends; for example, a 5-character linkman puts the
        // selection at 5.
        if (!TextUtils.isEmpty(customer.getLinkman())) {
            etContact.setText(customer.getLinkman());
            etContact.setSelection(customer.getLinkman().length());
        }

        if (!TextUtils.isEmpty(customer.getCompany())) {
            etCompany.setText(customer.getCompany());
            etCompany.setSelection(customer.getCompany().length());
        }

        if (!TextUtils.isEmpty(customer.getTelephone())) {
            etPhone.setText(customer.getTelephone());
            etPhone.setSelection(customer.getTelephone().length());
        }

        if (!TextUtils.isEmpty(customer.getNotes())) {
            etRemark.setText(customer.getNotes());
            etRemark.setSelection(customer.getNotes().length());
        }

    }

    /**
     * Nothing to load here; the record is read in initView.
     */
    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }


    @Override
    public void onClick(View v) {
        // Routes the three clickable views: delete asks for confirmation first, the left button
        // closes without saving, and the right text saves.
        switch (v.getId()) {
            case R.id.txtv_delete_customer:
                //删除客户事件
                switch (getIntent().getIntExtra("type", -1)) {
                    case 0:
                        // The server is called only from the positive button, and the negative
                        // button just closes the dialog. dismiss runs as soon as the request has
                        // been started, without waiting for its response.
                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("该客户没有被使用过。确认要删除？" +
                                "删除后不可恢复！").setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCustomer(0);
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
                    case 1:
                        // Same flow as the customer case, but with supplier wording in the message
                        // and type 1 passed to the delete.
                        AlertDialog dialogSupller = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("该供应商没有被使用过。确认要删除？" +
                                "删除后不可恢复！").setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCustomer(1);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialogSupller.show();
                        break;
                    // With an unrecognised type, the delete text does nothing.
                    default:
                        break;
                }

                break;
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_right:
                //保存客户事件
                switch (getIntent().getIntExtra("type", -1)) {
                    // Save passes the screen's type straight through; an unrecognised type makes
                    // no request.
                    case 0:
                        saveCustomer(0);
                        break;
                    case 1:
                        saveCustomer(1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 编辑客户或供应商
     *
     * @param type 0:客户   1：供应商
     */
    private void saveCustomer(int type) {
        // The contact name is the only required field; if it is empty, a toast is shown and no
        // request is made.
        if (TextUtils.isEmpty(etContact.getText())) {
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
        } else {
            String url;
            // Optional fields are reset to empty text, so the company, telephone and notes
            // parameters go out as empty strings when not filled in.
            if (TextUtils.isEmpty(etCompany.getText())) {
                etCompany.setText("");
            }
            if (TextUtils.isEmpty(etPhone.getText())) {
                etPhone.setText("");
            }
            if (TextUtils.isEmpty(etRemark.getText())) {
                etRemark.setText("");
            }
            // Every field is included in the request. Email is always sent empty because this
            // screen has no email input, and type is the decimal string of the argument, for
            // example "1" for a supplier.
            Map<String, String> params = new HashMap<>();
            params.put("linkman", etContact.getText().toString());
            params.put("customer_supplier_id", customer.getCustomer_supplier_id());
            //客户为0，供应商为1
            params.put("type", type + "");
            params.put("telephone", etPhone.getText().toString());
            params.put("email", "");
            params.put("notes", etRemark.getText().toString());
            params.put("company", etCompany.getText().toString());
            url = "https://finance.example/management/customer/update";
            // The outcome is delivered to this StringCallback: onError for a failed call,
            // onResponse with the raw body otherwise.
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed call only shows the exception message; the screen stays open with
                    // the user's edits intact.
                    Toast.makeText(EditCustomerAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // The body is first read as a base bean to get its code; only code 0 goes on
                    // to parse the payload.
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()) {
                        case 0:
                            //请求成功，返回请求的数据，进行下一步操作
                            String customerList = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                            // The list is taken from data.customerList and decoded with Gson into
                            // CustomerBean objects; the TypeToken supplies the generic List type,
                            // which a plain class literal cannot express.
                            List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>() {
                            }.getType());
                            Intent intent = new Intent();
                            // The key and result code follow the screen's type: customers return
                            // under "customer_bean" with 1006 and suppliers under "supplier_bean"
                            // with 1007. The caller therefore receives the server's whole list,
                            // not the single edited record.
                            switch (getIntent().getIntExtra("type", -1)) {
                                case 0:
                                    //客户更改成功
                                    intent.putExtra("customer_bean", (Serializable) customerBeanList);
                                    setResult(1006, intent);
                                    finish();
                                    break;
                                case 1:
                                    //供应商更改成功
                                    intent.putExtra("supplier_bean", (Serializable) customerBeanList);
                                    setResult(1007, intent);
                                    finish();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 101:
                            // Code 101 is treated as an ended session: the stored token is
                            // blanked, every activity tracked by ActivityStack is finished, and
                            // the login screen is started with FLAG_ACTIVITY_CLEAR_TOP.
                            ToastHelper.startShortToast("您已掉线，请重新登录", EditCustomerAty.this);
                            LoginPreferences.getInstance(EditCustomerAty.this.getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(EditCustomerAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            // Any other code shows the server's msg; appending "" turns a null msg
                            // into the text "null" rather than passing null to the toast.
                            Toast.makeText(EditCustomerAty.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 删除客户或供应商
     *
     * @param type 0:客户   1：供应商
     */
    private void deleteCustomer(int type) {
        // Only the id and type are sent, so edits typed into the fields are not saved by a delete.
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("customer_supplier_id", customer.getCustomer_supplier_id());
        //客户为0，供应商为1
        params.put("type", type + "");
        url = "https://finance.example/management/customer/delete";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditCustomerAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        //请求成功，返回请求的数据，进行下一步操作
                        String customerList = JsonUtils.getString(JsonUtils.getString(response, "data"), "customerList");
                        // On success the server's updated list is decoded and returned in the same
                        // way as after a save, with a confirmation toast shown first.
                        List<CustomerBean> customerBeanList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<CustomerBean>>() {
                        }.getType());
                        Intent intent = new Intent();
                        switch (getIntent().getIntExtra("type", -1)) {
                            case 0:
                                //客户删除成功
                                Toast.makeText(EditCustomerAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                                intent.putExtra("customer_bean", (Serializable) customerBeanList);
                                setResult(1006, intent);
                                finish();
                                break;
                            case 1:
                                //供应商删除成功
                                Toast.makeText(EditCustomerAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                                intent.putExtra("supplier_bean", (Serializable) customerBeanList);
                                setResult(1007, intent);
                                finish();
                                break;
                            default:
                                break;
                        }
                        break;
                    // Same ended-session handling as in saveCustomer.
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", EditCustomerAty.this);
                        LoginPreferences.getInstance(EditCustomerAty.this.getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(EditCustomerAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(EditCustomerAty.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
