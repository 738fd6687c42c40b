/*
 * Edits or deletes one project (type 0) or department (type 1) passed in the launching intent,
 * then returns the server's refreshed list to the caller. The intent's "type" extra picks three
 * things: the title, the noun in the delete prompt, and which update or delete request runs. The
 * "project_bean" or "department_bean" extra supplies the record shown in the two fields and the id
 * sent to the server. Every request posts through HttpUtils and handles its reply the same way:
 * code 0 returns the fresh list with result 1000 for projects or 1001 for departments and
 * finishes, code 101 sends the user to login, and any other code shows the server message.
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
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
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

/**
 * The screen's mode is read again from the "type" extra at each use instead of being stored; only
 * typeLabel keeps a copy of it.
 */
public class EditProjectAty extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private ImageButton rightButton;
    private TextView rightText;
    private TextView titleView;

    private EditText nameEdit,remarkEdit; //名称、备注

    /**
     * initView sets at most one of these two, depending on which extra the intent carries. The
     * type 0 paths read projectBean and the type 1 paths read departmentBean, so the extra passed
     * in must match the "type" extra.
     */
    private DepartmentBean departmentBean;
    private ProjectBean projectBean;

    private TextView deleteView;
    /**
     * Chinese noun for the record kind, spliced into the delete prompt; it stays empty when the
     * type extra is neither 0 nor 1.
     */
    private String typeLabel = "";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_project);
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightText = (TextView) findViewById(R.id.txtv_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // The header shows a text action in place of the right image button; tapping that text
        // saves the edits.
        rightText.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.et_project_name);
        remarkEdit = (EditText) findViewById(R.id.et_project_remark);
        deleteView = (TextView) findViewById(R.id.txtv_delete_project);
        // The "type" extra defaults to -1 when absent; that value matches no case, so the title
        // keeps its layout text.
        switch (getIntent().getIntExtra("type", -1)){
            case 0:
                typeLabel = "项目";
                titleView.setText(getString(R.string.str_txtv_project_edit));
                break;
            case 1:
                typeLabel = "部门";
                titleView.setText(getString(R.string.str_txtv_department_edit));
                break;
        }
        deleteView.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The department extra is checked first, so if both extras were present the department
        // would be the one shown and edited.
        if(getIntent().hasExtra("department_bean")){ //部门编辑
            departmentBean = (DepartmentBean) getIntent().getSerializableExtra("department_bean");
            nameEdit.setText(departmentBean.getDepartment_name());
            remarkEdit.setText(departmentBean.getNotes());
            // Puts the cursor at the end of the name, or at the end of the notes when the name is
            // empty; length() of the text just set is the last valid index for setSelection.
            if(!TextUtils.isEmpty(departmentBean.getDepartment_name())) {
                nameEdit.setSelection(departmentBean.getDepartment_name().length());
            }else if(!TextUtils.isEmpty(departmentBean.getNotes())){
                remarkEdit.setSelection(departmentBean.getNotes().length());
            }
        }else if(getIntent().hasExtra("project_bean")){ //项目编辑
            projectBean = (ProjectBean) getIntent().getSerializableExtra("project_bean");
            nameEdit.setText(projectBean.getProject_name());
            remarkEdit.setText(projectBean.getNotes());
            if(!TextUtils.isEmpty(projectBean.getProject_name())) {
                nameEdit.setSelection(projectBean.getProject_name().length());
            }else if(!TextUtils.isEmpty(projectBean.getNotes())){
                remarkEdit.setSelection(projectBean.getNotes().length());
            }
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
        switch (v.getId()){
            case R.id.imgbtn_left:
                finish();
                break;
            // Deletion is confirmed first; the prompt says the record has never been used and that
            // removal cannot be undone.
            case R.id.txtv_delete_project: //删除部门/项目
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("该"+typeLabel+"没有被使用过。确认要删除？删除后不可恢复！")
                        .setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteItem only starts the request, so the dialog closes right
                                // away and the screen finishes later from the response callback.
                                deleteItem();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();

                break;
            case R.id.txtv_right:
                // Saving switches on the same extra as initLayout; with no valid type nothing is
                // sent.
                switch (getIntent().getIntExtra("type", -1)){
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
     * Sends the edited name and notes for projectBean to the project update endpoint; an empty
     * name stops with a toast and no request.
     */
    private void submitProject(){
        if(TextUtils.isEmpty(nameEdit.getText())){
            Toast.makeText(this, "请填写项目名称", Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String> params = new HashMap<>();
            params.put("project_name", nameEdit.getText().toString());
            // The account book id is sent as the fixed string "1" on every project update.
            params.put("account_book_id","1");
            params.put("project_id",projectBean.getProject_id());
            params.put("notes",remarkEdit.getText().toString());
            String url = "https://api.example/management/project/update";
            HttpUtils.post(EditProjectAty.this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(EditProjectAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // The reply is first read as a Bean_S_Base only for its code and message; the
                    // list payload is pulled out separately below.
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()){
                        case 0:
                            Toast.makeText(EditProjectAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // On success the reply's data object holds projectList, a JSON array
                            // turned into ProjectBean objects through a Gson TypeToken, since a
                            // plain class literal cannot carry the list's element type.
                            String data = JsonUtils.getString(response,"data");
                            String projectList = JsonUtils.getString(data,"projectList");

                            List<ProjectBean> projectBeanList = JsonUtils.getGson().fromJson(projectList,new TypeToken<List<ProjectBean>>(){}.getType());
                            Intent intent = new Intent();
                            // The whole list goes back under the same "project_bean" key that
                            // brought the single record in, and result code 1000 tells the caller
                            // it is a project list.
                            intent.putExtra("project_bean", (Serializable) projectBeanList);
                            setResult(1000,intent);
                            finish();
                            break;
                        // Code 101 means the login has lapsed: the stored token is blanked, the
                        // activities tracked by ActivityStack are finished, and only then is the
                        // login screen opened.
                        case 101:
                            ToastHelper.startShortToast("您已掉线，请重新登录",EditProjectAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");//清空登录凭证
                            Intent intent1 = new Intent(EditProjectAty.this, LoginAty.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent1);
                            break;
                        default:
                            // Prefixing "" turns a null message into the text "null" instead of
                            // passing null to the toast.
                            Toast.makeText(EditProjectAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Same flow as submitProject but for departmentBean and without the account book id; success
     * returns deptList under "department_bean" with result code 1001.
     */
    private void submitDepartment(){
        if(TextUtils.isEmpty(nameEdit.getText())){
            Toast.makeText(this, "请填写部门名称", Toast.LENGTH_SHORT).show();
        }else{
            if(TextUtils.isEmpty(remarkEdit.getText())){
                remarkEdit.setText("");
            }
            Map<String,String> params = new HashMap<>();
            params.put("department_name", nameEdit.getText().toString());
            params.put("department_id",departmentBean.getDepartment_id());
            params.put("notes",remarkEdit.getText().toString());
            String url = "https://api.example/management/department/update";
            HttpUtils.post(EditProjectAty.this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(EditProjectAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()){
                        case 0:
                            Toast.makeText(EditProjectAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            String data = JsonUtils.getString(response,"data");
                            String deptList = JsonUtils.getString(data,"deptList");

                            List<DepartmentBean> departmentBeanList = JsonUtils.getGson().fromJson(deptList,new TypeToken<List<DepartmentBean>>(){}.getType());

                            Intent intent = new Intent();
                            intent.putExtra("department_bean", (Serializable) departmentBeanList);
                            setResult(1001,intent);
                            finish();
                            break;
                        case 101:
                            ToastHelper.startShortToast("您已掉线，请重新登录",EditProjectAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");//清空登录凭证
                            Intent intent1 = new Intent(EditProjectAty.this, LoginAty.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent1);
                            break;
                        default:
                            Toast.makeText(EditProjectAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Posts the id of the shown record to the delete endpoint for its type; the success reply is
     * parsed per type, much as in the submit methods.
     */
    private void deleteItem(){
        Map<String, String> params = new HashMap<>();
        String url = "";
        switch (getIntent().getIntExtra("type", -1)){
            case 0:
                url = "https://api.example/management/project/delete";
                params.put("project_id",projectBean.getProject_id());
                break;
            case 1:
                url = "https://api.example/management/department/delete";
                params.put("department_id",departmentBean.getDepartment_id());
                break;
        }

        HttpUtils.post(EditProjectAty.this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditProjectAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                Intent intent = new Intent();
                switch (bean.getCode()){
                    case 0:
                        Toast.makeText(EditProjectAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        String data;
                        switch (getIntent().getIntExtra("type", -1)){
                            case 0:
                                data = JsonUtils.getString(response, "data");
                                // Project deletion reads its list from dataList, whereas project
                                // update reads projectList; department update and deletion both
                                // read deptList.
                                String dataList = JsonUtils.getString(data, "dataList");
                                intent.putExtra("project_bean", (Serializable) JsonUtils.getGson().fromJson(dataList, new TypeToken<List<ProjectBean>>() {
                                }.getType()));
                                setResult(1000, intent);
                                finish();
                                break;
                            case 1:
                                data = JsonUtils.getString(response,"data");
                                String deptList = JsonUtils.getString(data,"deptList");
                                intent.putExtra("department_bean", (Serializable) JsonUtils.getGson().fromJson(deptList,new TypeToken<List<DepartmentBean>>(){}.getType()));
                                setResult(1001, intent);
                                finish();
                                break;
                            // A type outside 0 and 1 only shows the success toast and leaves the
                            // screen open.
                            default:
                                break;
                        }
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录",EditProjectAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");//清空登录凭证
                        Intent intent1 = new Intent(EditProjectAty.this, LoginAty.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent1);
                        break;
                    default:
                        Toast.makeText(EditProjectAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
