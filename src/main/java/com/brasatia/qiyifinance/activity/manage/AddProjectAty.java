/*
 * Shows a form that creates either a project or a department, chosen by the int extra "type": 0
 * means project and 1 means department. Any other value leaves the layout's title and makes the
 * submit button do nothing. Views are bound in initLayout. The right text button re-reads type and
 * posts the name and remark to the matching endpoint through HttpUtils.post. When the reply's code
 * is 0, the nested list is parsed with Gson and returned to the caller with setResult (1000 for
 * projects, 1001 for departments), and the screen finishes. Code 101 clears the stored btoken,
 * calls ActivityStack.finishAll and opens the login screen. Any other code shows the server's
 * message.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新建项目/部门
 */
public class AddProjectAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton, rightButton;
    private TextView rightTextView, titleView;
    private EditText remarkEdit, nameEdit;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_project);

        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightTextView = (TextView) findViewById(R.id.txtv_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        // The text view on the right acts as the submit control, so the image button in the same
        // place is hidden.
        rightTextView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.et_project_name);
        remarkEdit = (EditText) findViewById(R.id.et_project_remark);

        // -1 is the default when the extra is absent; it matches neither case, so the title keeps
        // whatever the layout set.
        int type = getIntent().getIntExtra("type", -1);

        switch (type) {
            case 0:
                titleView.setText(getString(R.string.str_txtv_project_add));
                break;
            case 1:
                titleView.setText(getString(R.string.str_txtv_department_add));
                break;
        }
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
            case R.id.imgbtn_left:
                AddProjectAty.this.finish();
                break;
            case R.id.txtv_right:
                // The type is read again from the intent instead of being stored, so initLayout
                // and this method use the same source.
                int type = getIntent().getIntExtra("type", -1);
                switch (type) {
                    case 0:
                        submitProject();
                        break;
                    case 1:
                        submitDepartment();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加项目网络请求
     */
    private void submitProject() {

        // TextUtils.isEmpty is true only for null or zero length, so a name made only of spaces is
        // still sent.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(AddProjectAty.this, "请填写项目名称", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            // An empty remark is sent as an empty "notes" value rather than being left out.
            params.put("project_name", nameEdit.getText().toString());
            params.put("notes", remarkEdit.getText().toString());
            String url = "https://app-server.example/management/project/add";

            // Writes the endpoint and the full parameter map to the debug log under the tag "dd".
            Log.d("dd", "### url = " + url);
            Log.d("dd", "### params = " + params.toString());

            HttpUtils.post(this, params, url, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Network or HTTP failures only show the exception message; the form stays
                    // open so the user can retry.
                    Toast.makeText(AddProjectAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {

                    // Only the envelope is parsed at first, to read code and msg; the payload is
                    // extracted separately below.
                    Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);

                    switch (baseBean.getCode()) {
                        case 0:
                            Toast.makeText(AddProjectAty.this, "添加成功", Toast.LENGTH_SHORT).show();

                            // Two nested lookups: the "data" object is taken first, then its
                            // "dataList" string is parsed by Gson into a list of ProjectBean.
                            String data = JsonUtils.getString(response, "data");
                            String dataList = JsonUtils.getString(data, "dataList");

                            List<ProjectBean> projectBeanList = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<ProjectBean>>() {
                            }.getType());

                            Intent intent = new Intent();
                            // The caller must read key "project_bean" for result code 1000; the
                            // list is cast to Serializable so it can travel in the Intent.
                            intent.putExtra("project_bean", (Serializable) projectBeanList);
                            setResult(1000, intent);
                            finish();

                            break;

                        case 101:
                            // 掉线后重新登录
                            ToastHelper.startShortToast("您已掉线，请重新登录", AddProjectAty.this);
                            // 将 btoken 清空
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            // 跳转到登录页面，重新登录
                            Intent intent0 = new Intent(AddProjectAty.this, LoginAty.class);
                            intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent0);
                            break;

                        default:
                            // Concatenating with "" keeps the toast from receiving null; a missing
                            // msg is shown as the text "null".
                            Toast.makeText(AddProjectAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 添加部门网络请求
     */
    private void submitDepartment() {

        // Same validation as for projects: only a null or zero-length department name is rejected.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(AddProjectAty.this, "请填写部门名称", Toast.LENGTH_SHORT).show();
        } else {

            if (TextUtils.isEmpty(remarkEdit.getText())) {
                remarkEdit.setText("");
            }

            Map<String, String> params = new HashMap<>();
            params.put("department_name", nameEdit.getText().toString());
            params.put("notes", remarkEdit.getText().toString());
            String url = "https://app-server.example/management/department/add";

            HttpUtils.post(this, params, url, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failure handling is the same as for projects: a toast with the exception
                    // message, and the screen stays open.
                    Toast.makeText(AddProjectAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {

                    Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);

                    switch (baseBean.getCode()) {
                        case 0:
                            Toast.makeText(AddProjectAty.this, "添加成功", Toast.LENGTH_SHORT).show();

                            String data = JsonUtils.getString(response, "data");
                            // The department reply keeps its list under "deptList", not
                            // "dataList", so the two branches cannot share this step.
                            String deptList = JsonUtils.getString(data, "deptList");

                            List<DepartmentBean> departmentBeanList = JsonUtils.getGson().fromJson(deptList, new TypeToken<List<DepartmentBean>>() {
                            }.getType());

                            Intent intent = new Intent();
                            // The caller must read key "department_bean" for result code 1001,
                            // which is distinct from the project result 1000.
                            intent.putExtra("department_bean", (Serializable) departmentBeanList);
                            setResult(1001, intent);
                            finish();

                            break;

                        case 101:
                            // 掉线后重新登录
                            ToastHelper.startShortToast("您已掉线，请重新登录", AddProjectAty.this);
                            // 将 btoken 清空
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            // 跳转到登录页面，重新登录
                            Intent intent0 = new Intent(AddProjectAty.this, LoginAty.class);
                            intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent0);
                            break;

                        default:
                            // Any code other than 0 or 101 shows the server's message, with null
                            // shown as the text "null".
                            Toast.makeText(AddProjectAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }
}
