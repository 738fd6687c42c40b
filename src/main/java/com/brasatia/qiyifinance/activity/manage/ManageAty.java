/*
 * Shows the management home menu: eight rows for customers, suppliers, projects, departments,
 * employees, income categories, expense categories and currency rate settings, plus a back button.
 * initView binds every row and the back button to this activity as click listener. onClick tells
 * the views apart by id and opens the matching screen with a plain startActivity, so no screen
 * reports a result back here.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;

/**
 *管理首页:客户,供应商,项目,部门,员工,收入类型,支出类型,币种汇率设置
 */
public class ManageAty extends BaseActivity implements View.OnClickListener{

    private ImageButton backButton;
    private TextView titleView;
    /**
     * These fields are used only to attach the listener in initView; onClick works from view ids
     * rather than these references.
     */
    private RelativeLayout customerManageLayout,supplierManageLayout,projectManageLayout,
            departmentManageLayout,employeeManageLayout,incomeTypeLayout,expendTypeLayout,
            parityiesSettingLayout;

    @Override
    protected void initLayout(Bundle savedInanceState) {
        setContentView(R.layout.activity_manage);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.txtv_title);
        customerManageLayout = (RelativeLayout) findViewById(R.id.rl_customer_manage);
        supplierManageLayout = (RelativeLayout) findViewById(R.id.rl_supplier_manage);
        projectManageLayout = (RelativeLayout) findViewById(R.id.rl_project_manage);
        departmentManageLayout = (RelativeLayout) findViewById(R.id.rl_department_manage);
        employeeManageLayout = (RelativeLayout) findViewById(R.id.rl_employee_manage);
        incomeTypeLayout = (RelativeLayout) findViewById(R.id.rl_income_type);
        expendTypeLayout = (RelativeLayout) findViewById(R.id.rl_expend_type);
        parityiesSettingLayout = (RelativeLayout) findViewById(R.id.rl_parities_setting);
        // The title is set once here; initData and processingLogic are empty, so this screen makes
        // no server requests.
        titleView.setText(getString(R.string.str_txtv_manage_title));
        customerManageLayout.setOnClickListener(this);
        supplierManageLayout.setOnClickListener(this);
        projectManageLayout.setOnClickListener(this);
        departmentManageLayout.setOnClickListener(this);
        employeeManageLayout.setOnClickListener(this);
        incomeTypeLayout.setOnClickListener(this);
        expendTypeLayout.setOnClickListener(this);
        parityiesSettingLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        // One Intent is created before the switch and given a target class in each case; the back
        // case finishes without using it.
        Intent intent = new Intent();
        // Ids not listed fall through and do nothing, since the switch has no default branch.
        switch (v.getId()){
            case R.id.rl_customer_manage://客户管理
                intent.setClass(ManageAty.this,CustomerManageAty.class);
                startActivity(intent);
                break;
            case R.id.rl_supplier_manage://供应商管理
                intent.setClass(ManageAty.this,SupplierManageAty.class);
                startActivity(intent);
                break;
            case R.id.rl_project_manage://项目管理
                intent.setClass(ManageAty.this,ProjectManageAty.class);
                startActivity(intent);
                break;
            case R.id.rl_department_manage://部门管理
                intent.setClass(ManageAty.this,DepartmentManageAty.class);
                startActivity(intent);
                break;
            case R.id.rl_employee_manage://员工管理
                intent.setClass(ManageAty.this,EmployeeManageAty.class);
                startActivity(intent);
                break;
            case R.id.rl_income_type://收入类别
                // Started without an "income_bean" extra, so IncomeTypeAty opens in edit mode
                // rather than pick mode.
                intent.setClass(ManageAty.this,IncomeTypeAty.class);
                startActivity(intent);
                break;
            case R.id.rl_expend_type://支出类别
                // No "employee_bean" extra is added, so ExpendTypeAty shows its editing list
                // rather than returning a choice.
                intent.setClass(ManageAty.this,ExpendTypeAty.class);
                startActivity(intent);
                break;
            case R.id.rl_parities_setting://币种汇率设置
                intent.setClass(ManageAty.this,ParitiesSettingAty.class);
                startActivity(intent);
                break;
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }
}
