/*
 * Provides one screen for entering a new ledger record or editing an existing one, where the
 * record kind is an integer `outInType` that drives almost every branch. `initData` reads that
 * kind, and the optional existing `AccountDetailBean`, from the launching intent. `initView` then
 * builds the form: amount and remark fields, chips for date, counterparty, staff, department and
 * project, account and category rows, an amortization row and a photo button. Each row or chip
 * opens a picker with `startActivityForResult`, and `onActivityResult` stores the returned bean in
 * a field that the save step later reads. Saving validates the form and calls `submitRecord` for
 * new records or `updateRecord` for edits, and both report through `handleSaveResponse`. The photo
 * flow passes paths through `photoFileName`, `cropPath` and `picPath` across several activity
 * results.
 */
package com.brasatia.qiyifinance.activity.main;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.adapter.PayGainAdapter;
import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ExpendTypeAty;
import com.brasatia.qiyifinance.activity.manage.IncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.callback.ImageUtils;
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import okhttp3.Call;

/**
 * 记账新增/编辑页面
 */
public class RecordAty extends BaseActivity implements View.OnClickListener {

    //账户实体类
    private AccountBean account;
    //收支费用项实体类
    private IncomeExpandBean incomeExpand;
    //往来、单位
    private ContactCompanyBean contactCompany;
    //职员
    private CustomerBean employee;
    //部门
    private DepartmentBean department;
    //项目
    private ProjectBean project;
    /** 核销页面返回json */
    private String verificationJson;
    /** 已核销金额合计 */
    private double verifiedTotal;
    /** 收入账户 */
    private AccountBean incomeAccount;
    /** 支出账户 */
    private AccountBean payAccount;

    //时间控件
    private DatePickerDialog datePicker;
    //日期view
    private TextView dateView;
    //联系单位
    private TextView linkmanView;

    //员工view
    private TextView staffView;

    //部门view
    private TextView sectionView;

    //项目view
    private TextView projectView;

    //等待框
    private ProgressDialog progressDialog;

    //保存按钮
    private Button saveButton;

    //删除按钮
    private Button deleteButton;

    //编辑界面进入时数据实体类
    private AccountDetailBean detail;

    /**
     * Delete and view entries of the photo popup; `showPop` hides both while `picPath` is null or
     * empty, so they only appear once a photo is attached or loaded from an existing record.
     */
    private TextView deletePhotoView, showPhotoView;

    //选择照片弹出层
    private PopupWindow photoPopup;

    //半透明背景
    private View shadowView;

    //layout实例化
    private LayoutInflater layoutInflater;

    //相对布局
    private RelativeLayout contentLayout;

    //流布局
    private FlowLayout flowLayout;

    //流布局LayoutParams
    private FlowLayout.LayoutParams flowParams;

    //进入记账类型区分
    private int outInType;

    //账户layout
    private LinearLayout accountLayout;
    /**
     * Second picker row whose meaning depends on the record kind: it opens a category list for
     * kinds 1, 27, 15, 2 and 14 and an account picker for kinds 3 to 7, and `onActivityResult`
     * writes the chosen name into its child at index 1.
     */
    private LinearLayout typeLayout;
    //摊销layout
    private LinearLayout amortizeLayout;

    //照片按钮
    private ImageButton photoButton;

    /**
     * File name handed to the camera app in `onClick` before capture; the 12290 branch of
     * `onActivityResult` rebuilds the same path from it, so it must not change between the two.
     */
    private String photoFileName;

    //金额输入
    private EditText figureEdit;

    //备注输入
    private EditText remarkEdit;

    //已核销金额
    private TextView hexiaoView;

    //流布局子控件padding
    private int horizontalPadding = 0, verticalPadding = 0, margin = 0;

    //返回照片地址
    private String picPath = null;
    /**
     * Output path of the crop step, set by the 12289 and 12290 branches and copied into `picPath`
     * only when the 12291 result arrives.
     */
    private String cropPath;

    /**
     * 账户requestCode
     */
    private final int REQUEST_ACCOUNT = 16384;

    /**
     * 类别requestCode
     */
    private final int REQUEST_TYPE = 16385;

    /**
     * 联系单位requestCode
     */
    private final int REQUEST_CONTACT = 16386;

    /**
     * 员工requestCode
     */
    private final int REQUEST_EMPLOYEE = 16387;

    /**
     * 部门requestCode
     */
    private final int REQUEST_DEPARTMENT = 16388;

    /**
     * 项目requestCode
     */
    private final int REQUEST_PROJECT = 16389;

    /**
     * 核销requestCode
     */
    private final int REQUEST_VERIFICATION = 16390;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
    }

    /**
     * Decides the record kind, then asks for storage and camera permissions in one batch. An
     * intent carrying `KEY_DETAIL_DATA` puts the screen into edit mode, and the detail's own type
     * then replaces `KEY_OUTIN_TYPE`, so an edited record always keeps its stored kind.
     */
    @Override
    public void initData() {
        outInType = getIntent().getIntExtra("KEY_OUTIN_TYPE", 0);
        detail = (AccountDetailBean) getIntent().getSerializableExtra("KEY_DETAIL_DATA");
        if (detail != null) {
            // `detailType` must be a numeric string here, since `Integer.valueOf` throws
            // `NumberFormatException` for anything else, such as an empty string.
            outInType = Integer.valueOf(detail.getDetailType());
        }
        // 动态申请权限
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            missing.add(Manifest.permission.CAMERA);
        }
        // A request is made only when at least one permission is missing; if all three are already
        // granted, `onRequestPermissionsResult` is never called and the folders it creates are not
        // made from this screen.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missing.toArray(new String[missing.size()]),
                    0);
        }


    }

    /**
     * Builds and wires every view, reading the `outInType` and `detail` that `initData` must
     * already have set. Chips are added to the flow layout in a fixed order: date, then
     * counterparty (only for some kinds), staff, department and project. In edit mode it then
     * fills every field from the detail and locks the account row; in new mode it only sets titles
     * and relabels rows per kind.
     */
    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));

        saveButton = (Button) findViewById(R.id.btn_record_save);
        saveButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_record_delete);
        deleteButton.setOnClickListener(this);
        // The delete button exists only for records that already have a detail; this is what lets
        // `confirmDelete` read `detail.getDetailId()` without a null check.
        if (detail == null) {
            deleteButton.setVisibility(View.GONE);
        }

        //layout实例化
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        //选择照片菜单初始化
        initPopup();

        //相对布局layout
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);

        //半透明背景
        shadowView = findViewById(R.id.v_shadow);

        TextView title = (TextView) findViewById(R.id.txtv_title);
        // The left header button is hidden, and the right one closes the screen through the
        // `imgbtn_right` case of `onClick`.
        findViewById(R.id.imgbtn_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgbtn_right).setOnClickListener(this);

        photoButton = (ImageButton) findViewById(R.id.take_photo);
        photoButton.setOnClickListener(this);

        figureEdit = (EditText) findViewById(R.id.edt_figure);
        // Amount text for kinds 2, 14, 7, 4 and 19 is shown in the green theme color and every
        // other kind in red; only the colour changes, not the value sent.
        if (outInType == 2 || outInType == 14 || outInType == 7 || outInType == 4 || outInType == 19) {
            figureEdit.setTextColor(getResources().getColor(R.color.green_theme));
            figureEdit.setHintTextColor(getResources().getColor(R.color.green_theme));
        } else {
            figureEdit.setTextColor(getResources().getColor(R.color.red_theme));
            figureEdit.setHintTextColor(getResources().getColor(R.color.red_theme));
        }

        remarkEdit = (EditText) findViewById(R.id.edt_remark);

        // Keeps the amount field in a shape that `Double.parseDouble` accepts on save. Each edit
        // made inside the watcher triggers `afterTextChanged` again, so the rules are applied one
        // step at a time until the text settles.
        figureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 去掉开头多余的0，整数最多12位，小数最多两位且只保留一个小数点
                String num = s.toString();
                // Strips one leading zero per pass: "007" becomes "07", which re-enters the
                // watcher and becomes "7". A lone "0" (length 1) and anything starting with "0."
                // are left alone, so "0.5" stays.
                if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
                    figureEdit.setText(num.substring(1));
                    figureEdit.setSelection(figureEdit.getText().length());
                } else {
                    int indexDot = num.indexOf(".");
                    if (indexDot < 0) {
                        // Without a dot, the integer part is capped at 12 digits; typing a 13th
                        // digit removes the last character, bringing the length back to 12.
                        if (num.length() > 12) {
                            s.delete(num.length() - 1, num.length());
                        }
                    } else {
                        // Only two decimals are kept: for "1.234", `indexDot` is 1 and 5 - 1 - 1 =
                        // 3 > 2, so the character at index 4 is deleted to give "1.23". The return
                        // is needed because the delete already re-ran the watcher on the new text.
                        if (num.length() - indexDot - 1 > 2) {
                            s.delete(indexDot + 3, indexDot + 4);
                            return;
                        }
                        // With two dots, the last dot is removed, so "1.2." becomes "1.2".
                        if (num.indexOf(".") != num.lastIndexOf(".")) {
                            s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                        }
                    }
                }
            }
        });

        hexiaoView = (TextView) findViewById(R.id.txtv_hexiao);

        // Converts dp-style sizes to pixels from screen density; at a density of 2.0 the chips get
        // 20 px horizontal padding, 8 px vertical padding and 20 px margins.
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕密度
        float scale = dm.density;
        //流布局子控件padding
        horizontalPadding = (int) (10 * scale);
        verticalPadding = (int) (4 * scale);
        margin = (int) (10 * scale);

        // One `LayoutParams` instance is shared by every chip, giving each a left and top margin
        // only, so chips are spaced from the previous one and the row above.
        flowParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flowParams.setMargins(margin, margin, 0, 0);

        flowLayout = (FlowLayout) findViewById(R.id.fll_exception);
        // The same `Calendar` snapshot sets the initial chip text and the date picker's initial
        // date, so both start on today.
        Calendar calendar = Calendar.getInstance();
        dateView = new TextView(this);
        // `Calendar.MONTH` is zero-based, like `DatePicker`'s `monthOfYear`, so this call and the
        // one in `onDateSet` give `formatDateByInt` the same month convention.
        dateView.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
        dateView.setTextColor(getResources().getColor(R.color.gray));
        dateView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        dateView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        flowLayout.addView(dateView, flowParams);
        // `datePicker` is only assigned further down in this method, but the click can only happen
        // after `initView` returns, so it is set by then.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        // Kinds 6, 7, 4 and 5 get no counterparty chip, and `linkmanView` stays null for them;
        // their counterparty instead comes from the launching intent in the else branch.
        if (outInType != 6 && outInType != 7 && outInType != 4 && outInType != 5) {
            linkmanView = new TextView(this);
            linkmanView.setText(getString(R.string.record_rela));
            linkmanView.setTextColor(getResources().getColor(R.color.gray));
            linkmanView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
            linkmanView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            flowLayout.addView(linkmanView, flowParams);
            linkmanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For existing records of kind 15 or 14, the counterparty is locked once part
                    // of the amount is verified. Amount and balance are compared as text: "100"
                    // and "100" allow the change, while "100" and "60" show the toast.
                    if (detail != null && (outInType == 15 || outInType == 14)) {
                        if (!detail.getAmount().equals(detail.getBalance())) {
                            Toast.makeText(RecordAty.this, "已有核销金额，不能修改往来明细", Toast.LENGTH_SHORT).show();
                        } else {
                            //联系单位
                            Intent intent = new Intent();
                            intent.setClass(RecordAty.this, ContactCompanyAty.class);
                            // `KEY_EXIT_ID` tells the picker what is currently chosen: the stored
                            // id is put first and then overwritten by the current selection when
                            // there is one. In edit mode both usually agree, because
                            // `contactCompany` is pre-filled from the stored id.
                            if (detail != null) {
                                intent.putExtra("KEY_EXIT_ID", detail.getCustomerSupplierId() == null ? "" : detail.getCustomerSupplierId());
                            }
                            if (contactCompany != null) {
                                intent.putExtra("KEY_EXIT_ID", contactCompany.getCustomer_supplier_id() == null ? "" : contactCompany.getCustomer_supplier_id());
                            }
                            startActivityForResult(intent, REQUEST_CONTACT);
                        }
                    } else {
                        //联系单位
                        Intent intent = new Intent();
                        intent.setClass(RecordAty.this, ContactCompanyAty.class);
                        if (detail != null) {
                            intent.putExtra("KEY_EXIT_ID", detail.getCustomerSupplierId() == null ? "" : detail.getCustomerSupplierId());
                        }
                        if (contactCompany != null) {
                            intent.putExtra("KEY_EXIT_ID", contactCompany.getCustomer_supplier_id() == null ? "" : contactCompany.getCustomer_supplier_id());
                        }
                        startActivityForResult(intent, REQUEST_CONTACT);
                    }
                }
            });
        } else {
            // In new mode, the "fragment" extra names which serializable extra holds the
            // counterparty. A name matching none of the three cases leaves `contactCompany` null,
            // and the verification launch in `onActivityResult` dereferences it for kinds 4 and 5.
            if (detail == null) {
                String fragments = getIntent().getStringExtra("fragment");
                switch (fragments) {
                    case "ClientFragment":
                        contactCompany = (ContactCompanyBean) getIntent().getSerializableExtra("ClientBean");
                        break;
                    case "ProviderFragment":
                        contactCompany = (ContactCompanyBean) getIntent().getSerializableExtra("ProviderBean");
                        break;
                    case "StaffFragment":
                        contactCompany = (ContactCompanyBean) getIntent().getSerializableExtra("StaffBean");
                        break;
                }
            }


        }

        staffView = new TextView(this);
        staffView.setText(getString(R.string.record_staff));
        staffView.setTextColor(getResources().getColor(R.color.gray));
        staffView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        staffView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        flowLayout.addView(staffView, flowParams);
        // Opens the staff picker with the current staff id as `KEY_EXIT_ID`, resolved the same way
        // as for the counterparty chip; the reply arrives as `REQUEST_EMPLOYEE`.
        staffView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //职员
                Intent intent = new Intent();
                intent.setClass(RecordAty.this, EmployeeManageAty.class);
                if (detail != null) {
                    intent.putExtra("KEY_EXIT_ID", detail.getStaffId() == null ? "" : detail.getStaffId());
                }
                if (employee != null) {
                    intent.putExtra("KEY_EXIT_ID", employee.getCustomer_supplier_id() == null ? "" : employee.getCustomer_supplier_id());
                }
                intent.putExtra("employee_bean", true);
                startActivityForResult(intent, REQUEST_EMPLOYEE);
            }
        });


        sectionView = new TextView(this);
        sectionView.setText(getString(R.string.record_section));
        sectionView.setTextColor(getResources().getColor(R.color.gray));
        sectionView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        sectionView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        flowLayout.addView(sectionView, flowParams);
        // Opens the department picker with the current department id; the result is handled under
        // `REQUEST_DEPARTMENT`.
        sectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //部门
                Intent intent = new Intent();
                intent.setClass(RecordAty.this, DepartmentManageAty.class);
                if (detail != null) {
                    intent.putExtra("KEY_EXIT_ID", detail.getDepartmentId() == null ? "" : detail.getDepartmentId());
                }
                if (department != null) {
                    intent.putExtra("KEY_EXIT_ID", department.getDepartment_id() == null ? "" : department.getDepartment_id());
                }
                intent.putExtra("department_bean", true);
                startActivityForResult(intent, REQUEST_DEPARTMENT);
            }
        });

        projectView = new TextView(this);
        projectView.setText(getString(R.string.record_project));
        projectView.setTextColor(getResources().getColor(R.color.gray));
        projectView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        projectView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        flowLayout.addView(projectView, flowParams);
        // Opens the project picker with the current project id; the result is handled under
        // `REQUEST_PROJECT`.
        projectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //项目
                Intent intent = new Intent();
                intent.setClass(RecordAty.this, ProjectManageAty.class);
                if (detail != null) {
                    intent.putExtra("KEY_EXIT_ID", detail.getProjectId() == null ? "" : detail.getProjectId());
                }
                if (project != null) {
                    intent.putExtra("KEY_EXIT_ID", project.getProject_id() == null ? "" : project.getProject_id());
                }
                intent.putExtra("project_bean", true);
                startActivityForResult(intent, REQUEST_PROJECT);
            }
        });

        // The picked date is written into the chip text, and that text is exactly what
        // `submitRecord` and `updateRecord` send as `detailDate`.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateView.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
                flowLayout.invalidate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        //账户
        accountLayout = (LinearLayout) findViewById(R.id.lay_account);
        //类别layout
        typeLayout = (LinearLayout) findViewById(R.id.lay_type);
        //摊销layout
        amortizeLayout = (LinearLayout) findViewById(R.id.lay_tanxiao);
        // Both rows go through this activity's `onClick`; in edit mode the account row's listener
        // is removed again further down, so only the type row stays active.
        accountLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        final TextView tanxiaoTxt = (TextView) findViewById(R.id.tanxiao_title2);
        // The amortization input is the third child (index 2) of `amortizeLayout`; `submitRecord`
        // reads the same index for `amortizeMonth`, so the layout's child order must not change.
        EditText tanxiao = (EditText) amortizeLayout.getChildAt(2);
        tanxiao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact texts "0" and "" count as no amortization and get the longer
                // suffix; "3" or even "03" get the plain suffix.
                if (s.toString().equals("0") || s.toString().equals("")) {
                    tanxiaoTxt.setText("个月（不摊销）");
                } else {
                    tanxiaoTxt.setText("个月");
                }
            }
        });

        // Edit mode: copies the detail's values into the form and turns its ids into selections,
        // so an untouched save resends what was stored.
        if (detail != null) {
            //编辑界面进入时情况
            //是否有照片
            String url = detail.getImgUrl();
            // A stored image is shown and kept in `picPath`. If the stored value starts with
            // "http", both save methods treat it as already uploaded and send no file.
            if (url != null) {
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoButton, url);
                picPath = url;
            }

            //金额
            figureEdit.setText(detail.getAmount());

            //日期
            dateView.setText(detail.getDetailDate().substring(0, 10));

            //账户
            TextView txt = (TextView) accountLayout.getChildAt(1);
            txt.setText(detail.getAccountName());
            // While editing, the amortization row stays visible only for kind 27.
            if (outInType != 27) {
                amortizeLayout.setVisibility(View.GONE);
            }

            //备注
            remarkEdit.setText(detail.getRemark());

            //项目
            projectView.setText("".equals(detail.getProjectName()) ? getString(R.string.record_project) : detail.getProjectName());

            //部门
            sectionView.setText("".equals(detail.getDepartmentName()) ? getString(R.string.record_section) : detail.getDepartmentName());

            //职员
            staffView.setText("".equals(detail.getStaffor()) ? getString(R.string.record_staff) : detail.getStaffor());

            // 未重新选择的往来单位、职员、部门、项目按原值提交，选“不选择”才清空
            if (!JsonUtils.isStringNull(detail.getCustomerSupplierId())) {
                // These stub beans carry only the id, which is all that `updateRecord` and the
                // pickers' `KEY_EXIT_ID` read from them.
                contactCompany = new ContactCompanyBean();
                contactCompany.setCustomer_supplier_id(detail.getCustomerSupplierId());
            }
            if (!JsonUtils.isStringNull(detail.getStaffId())) {
                employee = new CustomerBean();
                employee.setCustomer_supplier_id(detail.getStaffId());
            }
            if (!JsonUtils.isStringNull(detail.getDepartmentId())) {
                department = new DepartmentBean();
                department.setDepartment_id(detail.getDepartmentId());
            }
            if (!JsonUtils.isStringNull(detail.getProjectId())) {
                project = new ProjectBean();
                project.setProject_id(detail.getProjectId());
            }

            //类别
            TextView txt1 = (TextView) typeLayout.getChildAt(1);

            // Edit titles per kind. Kinds 1, 2, 27, 14, 15, 16 and 19 fill the counterparty chip
            // and category; none of them is 4 to 7, so `linkmanView` exists for each. Kinds 4 to 7
            // put the counterparty in the title and hide the type row.
            switch (outInType) {
                case 1:
                    //支出
                    title.setText(getString(R.string.record_edit_out));
                    //单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 2:
                    //收入
                    title.setText(getString(R.string.record_edit_in));
                    //单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 27:
                    title.setText(getString(R.string.record_edit_out));
                    //联系单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 4:
                    title.setText(getString(R.string.record_cach_in) + "-" + detail.getLinkman());
                    typeLayout.setVisibility(View.GONE);
                    // Shows the amount already verified as amount minus balance, with two
                    // decimals: amount "100" and balance "30" give "核销合计:70.00". A parse failure
                    // is only printed, and the label stays hidden.
                    try {
                        DecimalFormat df = new DecimalFormat("######0.00");
                        double amount = Double.parseDouble(detail.getAmount());
                        double balance = Double.parseDouble(detail.getBalance());
                        hexiaoView.setText("核销合计:" + df.format(amount - balance));
                        hexiaoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    title.setText(getString(R.string.record_cach_out) + "-" + detail.getLinkman());
                    typeLayout.setVisibility(View.GONE);
                    try {
                        DecimalFormat df = new DecimalFormat("######0.00");
                        double amount = Double.parseDouble(detail.getAmount());
                        double balance = Double.parseDouble(detail.getBalance());
                        hexiaoView.setText("核销合计:" + df.format(amount - balance));
                        hexiaoView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    title.setText(getString(R.string.record_lend_in) + "-" + detail.getLinkman());
                    typeLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    title.setText(getString(R.string.record_lend_out) + "-" + detail.getLinkman());
                    typeLayout.setVisibility(View.GONE);
                    break;
                case 14:
                    title.setText(getString(R.string.record_edit_in));
                    //往来单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 15:
                    title.setText(getString(R.string.record_edit_out));
                    //往来单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 16:
                    title.setText(getString(R.string.record_edit_out));
                    //往来单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
                case 19:
                    title.setText(getString(R.string.record_edit_in));
                    //往来单位
                    linkmanView.setText("".equals(detail.getLinkman()) ? "往来单位" : detail.getLinkman());
                    //类别
                    txt1.setText(detail.getCategoryName());
                    break;
            }

            // The account cannot be changed when editing: the click is removed and the row's third
            // child is hidden; consistent with this, `updateRecord` sends no `accountId`.
            accountLayout.setOnClickListener(null);
            accountLayout.getChildAt(2).setVisibility(View.GONE);
        } else {
            // New mode: sets the title and relabels rows. For kinds 4 to 7 the type row becomes a
            // second account row, and for kinds 14 and 15 the account row gets a receive or pay
            // label.
            switch (outInType) {
                case 1:
                    //支出
                    title.setText(getString(R.string.record_out));
                    break;
                case 2:
                    //收入
                    title.setText(getString(R.string.record_in));
                    amortizeLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    //转账
                    title.setText(getString(R.string.record_item_1_title));
                    amortizeLayout.setVisibility(View.GONE);
                    // For transfers, the account row is the outgoing account and the type row is
                    // the incoming one, which is why its icon switches to the account image.
                    typeLayout.getChildAt(0).setBackgroundResource(R.drawable.img_record_account);
                    TextView accountIn = (TextView) typeLayout.getChildAt(1);
                    accountIn.setText(getString(R.string.record_item_1_in));
                    TextView accountOut = (TextView) accountLayout.getChildAt(1);
                    accountOut.setText(getString(R.string.record_item_1_out));
                    break;
                case 4:
                    //收款
                    title.setText(getString(R.string.verification_title_gain));
                    //账户
                    TextView toGain = (TextView) typeLayout.getChildAt(1);
                    toGain.setText(getString(R.string.record_account_gain));
                    amortizeLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    //付款
                    title.setText(getString(R.string.verification_title_pay));
                    //账户
                    TextView toPay = (TextView) typeLayout.getChildAt(1);
                    toPay.setText(getString(R.string.record_account_pay));
                    amortizeLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    title.setText(getString(R.string.record_lend_in));
                    //账户
                    TextView lenIn = (TextView) typeLayout.getChildAt(1);
                    lenIn.setText(getString(R.string.record_account_pay));
                    amortizeLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    title.setText(getString(R.string.record_lend_out));
                    //账户
                    TextView lendOut = (TextView) typeLayout.getChildAt(1);
                    lendOut.setText(getString(R.string.record_account_gain));
                    amortizeLayout.setVisibility(View.GONE);
                    break;
                case 14:
                    title.setText(getString(R.string.record_item_4_title));
                    amortizeLayout.setVisibility(View.GONE);
                    //账户
                    TextView gainAccount = (TextView) accountLayout.getChildAt(1);
                    gainAccount.setText(getString(R.string.record_account_gain));
                    break;
                case 15:
                    title.setText(getString(R.string.record_item_5_title));
                    amortizeLayout.setVisibility(View.GONE);
                    //账户
                    TextView payAccount = (TextView) accountLayout.getChildAt(1);
                    payAccount.setText(getString(R.string.record_account_pay));
                    break;
                case 16:
                    title.setText(getString(R.string.record_yingshou_out_title));
                    break;
                case 19:
                    title.setText(getString(R.string.record_yingfu_out_in_title));
                    break;
            }
        }
    }

    @Override
    public void processingLogic() {

    }

    /**
     * On a full grant, creates the app's storage folder and then its "qyc" subfolder. When any
     * permission is refused, a long toast is shown and nothing is created.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initData makes a single request with code 0 for all missing permissions. This callback
        // only checks that every permission in that request was granted.
        int requestLen = permissions.length;
        int grantedLen = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedLen++;
            }
        }

        if (requestLen == grantedLen) {
            //sd卡存储文件夹
            File file = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/");
            // `mkdir` creates just one level, so the parent folder must be created before the
            // "qyc" subfolder below it.
            if (!file.exists()) {
                file.mkdir();
            }

            file = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/qyc");
            if (!file.exists()) {
                file.mkdir();
            }
        } else {
            Toast.makeText(this, getString(R.string.app_permission_deny), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the photo menu as a full-screen, focusable popup. It uses `layoutInflater`, so it
     * must run after `initView` sets that field, as it does just before this call.
     */
    private void initPopup() {
        View popupView = layoutInflater.inflate(R.layout.layout_photo, null, false);
        photoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // The `v_space` area fills the popup outside the menu entries, so tapping it closes the
        // popup.
        View spaceView = popupView.findViewById(R.id.v_space);
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
        photoPopup.setAnimationStyle(R.style.popup_anim_style);
        // Fades the shadow out on every dismissal, whether from a tap outside, a menu choice or
        // `showPop`. `shadowView` is assigned after `initPopup` returns, but this listener only
        // runs later.
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(RecordAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        // All four menu entries route to this activity's `onClick`, where each case dismisses the
        // popup after acting.
        View picPhoto = popupView.findViewById(R.id.txtv_pic_photo);
        picPhoto.setOnClickListener(this);
        View takePhoto = popupView.findViewById(R.id.txtv_take_photo);
        takePhoto.setOnClickListener(this);
        View deletePhoto = popupView.findViewById(R.id.txtv_delete_photo);
        deletePhoto.setOnClickListener(this);

        View showPhoto = popupView.findViewById(R.id.txtv_show_photo);
        showPhoto.setOnClickListener(this);

        deletePhotoView = (TextView) popupView.findViewById(R.id.txtv_delete_photo);
        showPhotoView = (TextView) popupView.findViewById(R.id.txtv_show_photo);
    }

    /**
     * Refreshes which menu entries apply, then toggles the popup: an open popup closes, and a
     * closed one fades the shadow in and opens anchored to the bottom of the content layout.
     */
    public void showPop() {
        if (picPath == null || picPath.equals("")) {
            deletePhotoView.setVisibility(View.GONE);
            showPhotoView.setVisibility(View.GONE);
        } else {
            deletePhotoView.setVisibility(View.VISIBLE);
            showPhotoView.setVisibility(View.VISIBLE);
        }
        if (photoPopup != null) {
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(RecordAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                photoPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * Single click dispatcher for the header button, photo button, account and type rows, save and
     * delete buttons, and the popup entries; request codes started here come back in
     * `onActivityResult`.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.take_photo:
                showPop();
                break;
            case R.id.lay_account:
                //账户
                Intent accountAty = new Intent(this, AccountPickAty.class);
                // `KEY_ACCOUNT_TYPE` filters the account picker per record kind: 1 sends 5, 2
                // sends 6, 14 sends 3, 15 sends 2, and every other kind, including the transfer
                // kind 3, sends 4.
                if (outInType == 1) {
                    accountAty.putExtra("KEY_ACCOUNT_TYPE", 5);
                } else if (outInType == 2) {
                    accountAty.putExtra("KEY_ACCOUNT_TYPE", 6);
                } else if (outInType == 14) {
                    accountAty.putExtra("KEY_ACCOUNT_TYPE", 3);
                } else if (outInType == 15) {
                    accountAty.putExtra("KEY_ACCOUNT_TYPE", 2);
                } else {
                    accountAty.putExtra("KEY_ACCOUNT_TYPE", 4);
                }
                startActivityForResult(accountAty, REQUEST_ACCOUNT);
                break;
            case R.id.lay_type:
                // Kinds that have no entry in these branches, such as 16 and 19, return without
                // opening anything, so tapping the type row does nothing for them.
                if (outInType == 1 || outInType == 27 || outInType == 15) {
                    //支出类型
                    intent = new Intent(this, ExpendTypeAty.class);
                    intent.putExtra("employee_bean", true);
                } else if (outInType == 2 || outInType == 14) {
                    //收入类型
                    intent = new Intent(this, IncomeTypeAty.class);
                    intent.putExtra("income_bean", true);
                } else if (outInType == 3 || outInType == 6 || outInType == 7 || outInType == 4 || outInType == 5) {
                    //账户
                    intent = new Intent(this, AccountPickAty.class);
                    // Kinds 5 and 6 ask the account picker for filter 2, kinds 4 and 7 for filter
                    // 3, and the transfer kind 3 for filter 4; the choice returns under
                    // `REQUEST_TYPE`, not `REQUEST_ACCOUNT`.
                    if (outInType == 5 || outInType == 6) {
                        intent.putExtra("KEY_ACCOUNT_TYPE", 2);
                    } else if (outInType == 4 || outInType == 7) {
                        intent.putExtra("KEY_ACCOUNT_TYPE", 3);
                    } else {
                        intent.putExtra("KEY_ACCOUNT_TYPE", 4);
                    }
                } else {
                    return;
                }
                startActivityForResult(intent, REQUEST_TYPE);
                break;
            case R.id.btn_record_save:
                // The amount must parse as a double and must not be exactly "0". An empty field or
                // "." throws `NumberFormatException` and shows the format toast, while "12.5"
                // passes on.
                try {
                    String strNum = figureEdit.getText().toString();
                    if (strNum.equals("0")) {
                        Toast.makeText(RecordAty.this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Double.parseDouble(strNum);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(RecordAty.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Edit path: the new amount may not fall below what is already verified. With
                // amount 100 and balance 30, entering 60 is refused because 60 < 70. Any parse
                // exception is only printed and the save still goes ahead; the return keeps the
                // new-record checks below from running.
                if (detail != null) {
                    try {
                        if (outInType == 17 || outInType == 20 || outInType == 18 || outInType == 21) {
                            if (Double.parseDouble(figureEdit.getText().toString()) < Double.parseDouble(detail.getAmount()) - Double.parseDouble(detail.getBalance())) {
                                Toast.makeText(RecordAty.this, "金额需不小于已核销金额", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (outInType == 14 || outInType == 15 || outInType == 4 || outInType == 5) {
                            if (Double.parseDouble(figureEdit.getText().toString()) < Double.parseDouble(detail.getAmount()) - Double.parseDouble(detail.getBalance())) {
                                Toast.makeText(RecordAty.this, "金额需不小于已核销金额", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.show();
                    updateRecord();
                    return;
                }

                // New records always need an account from the account row; for transfers this is
                // the outgoing side, hence the different message.
                if (account == null) {
                    if (outInType == 3) {
                        Toast.makeText(RecordAty.this, "请选择转出账户", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RecordAty.this, "请选择账户", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // Kinds that use the type row as a category (1, 27, 15, 2 and 14) need a category
                // chosen there before saving.
                if (outInType == 1 || outInType == 27 || outInType == 15
                        || outInType == 2 || outInType == 14) {
                    if (incomeExpand == null) {
                        Toast.makeText(RecordAty.this, "请选择类别", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (outInType == 3) {
                    if (incomeAccount == null) {
                        Toast.makeText(RecordAty.this, "请选择转入账户", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (outInType == 5 || outInType == 6) {
                    if (payAccount == null) {
                        Toast.makeText(RecordAty.this, "请选择账户类别", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (verifiedTotal > Double.parseDouble(figureEdit.getText().toString())) {
                        Toast.makeText(RecordAty.this, "付款金额不能小于销账金额之和", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (outInType == 4 || outInType == 7) {
                    if (incomeAccount == null) {
                        Toast.makeText(RecordAty.this, "请选择账户类别", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (verifiedTotal > Double.parseDouble(figureEdit.getText().toString())) {
                        Toast.makeText(RecordAty.this, "收款金额不能小于销账金额之和", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Kinds 15 and 14 always need a counterparty before saving.
                if (contactCompany == null && (outInType == 15 || outInType == 14)) {
                    Toast.makeText(RecordAty.this, "请填写往来单位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The required counterparty depends on the account's `typeTwoLevel`: "6" for kind
                // 1 and "4" for kind 2.
                if (outInType == 1 && "6".equals(account.getTypeTwoLevel()) && contactCompany == null) {
                    //该类账户支出时，必须填写往来单位
                    Toast.makeText(RecordAty.this, "请填写往来单位", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (outInType == 2 && "4".equals(account.getTypeTwoLevel()) && contactCompany == null) {
                    //该类账户收入时，必须填写往来单位
                    Toast.makeText(RecordAty.this, "请填写往来单位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both account slots are filled only for kinds 3 to 7, one from each row, so this
                // rejects choosing the same account on both rows, for example moving money from an
                // account into itself.
                if (payAccount != null && incomeAccount != null) {
                    if (payAccount.getAccountId().equals(incomeAccount.getAccountId())) {
                        Toast.makeText(RecordAty.this, "相同的账户间不能转账", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The progress dialog is shown before the asynchronous post, and every callback in
                // `submitRecord` and `updateRecord` dismisses it.
                progressDialog.show();
                submitRecord();
                break;
            case R.id.btn_record_delete:
                confirmDelete();
                break;
            case R.id.imgbtn_right:
                finish();
                break;
            case R.id.txtv_delete_photo:
                // Deletes the local file at `picPath` and clears the preview. For an existing
                // record with a stored "http" image, its URL is then replaced by the marker "1",
                // which `updateRecord` turns into `deleteImage`=1.
                if (picPath != null) {
                    File f = new File(picPath);
                    f.delete();
                    photoButton.setImageBitmap(null);
                    picPath = null;
                }
                if (detail != null) {
                    // 标记网络图片已删除
                    if (detail.getImgUrl() != null && detail.getImgUrl().startsWith("http")) {
                        detail.setImgUrl("1");
                    }
                }
                photoPopup.dismiss();
                break;
            case R.id.txtv_show_photo:
                // `picPath` may be a local path or a stored URL; whichever it holds is handed to
                // `ShowPicAty` unchanged.
                if (picPath != null) {
                    Intent showIntent = new Intent(this, ShowPicAty.class);
                    showIntent.putExtra("KEY_SHOW_PIC", picPath);
                    startActivity(showIntent);
                }
                photoPopup.dismiss();
                break;
            case R.id.txtv_take_photo:
                // Asks the camera app to write the photo to a file under
                // `ImageUtils.imageDirectory` and waits for result 12290.
                Intent starCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A timestamped name makes each capture a new file under ImageUtils.imageDirectory.
                photoFileName = System.currentTimeMillis() + ".jpg";
                String mPicPath = ImageUtils.imageDirectory + photoFileName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
                startActivityForResult(starCameraIntent, 12290);
                photoPopup.dismiss();
                break;
            case R.id.txtv_pic_photo:
                // Lets the user pick any image through a chooser; the selection returns under
                // request code 12289.
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "Select Pic");
                startActivityForResult(wrapperIntent, 12289);
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * Routes every picker and photo result into the form state. Cancelled results are ignored
     * entirely, and `super.onActivityResult` is reached only for results that are not cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 12289) {
                // A gallery result without data shows a read-failure toast and stops; `picPath`
                // keeps its previous value.
                if (data != null) {
                    final String strPicturePath = ImageUtils.getLocalChoosePicName(this, data);
                    // The picked image is processed by ImageUtils.progressCutPic with 1024 and 768
                    // into a new timestamped file in imageDirectory. picPath points at that output, not at
                    // the source, once the crop finishes.
                    cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                    ImageUtils.progressCutPic(this, strPicturePath, cropPath, 1024, 768);
                } else {
                    Toast.makeText(this, "读取文件失败~~", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (requestCode == 12290) {
                // Reads the same imageDirectory + photoFileName path the camera intent was given in
                // onClick. The two must stay in step.
                String strfilePath = ImageUtils.imageDirectory + photoFileName;
                // A fresh timestamped crop target is used for each capture, so a new crop never
                // overwrites the previous cropped file.
                cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                ImageUtils.progressCutPic(this, strfilePath, cropPath, 1024, 768);
            } else if (requestCode == 12291) {
                picPath = cropPath;
                ImageUtils.compressPic(this, picPath, 90);
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoButton, picPath);
            } else if (requestCode == REQUEST_ACCOUNT) {
                if (data != null) {
                    //账户
                    account = (AccountBean) data.getSerializableExtra("data");
                    if (outInType == 1 || outInType == 27) {
                        // This is a substring test on "12357": the values "1", "2", "3", "5" and
                        // "7" show the row, while "4" or "6" hide it.
                        if ("12357".contains(account.getTypeTwoLevel())) {
                            amortizeLayout.setVisibility(View.VISIBLE);
                        } else {
                            amortizeLayout.setVisibility(View.GONE);
                        }
                    }
                    TextView txt = (TextView) accountLayout.getChildAt(1);
                    txt.setText(account.getName());
                    // Stores the account row's choice in the matching slot: the pay side for kinds
                    // 4, 7 and 3, and the income side for kinds 6 and 5. The type row fills the
                    // opposite slot, which the same-account check on save relies on.
                    if (outInType == 4 || outInType == 7) {
                        payAccount = account;
                    } else if (outInType == 6 || outInType == 5) {
                        incomeAccount = account;
                    } else if (outInType == 3) {
                        payAccount = account;
                    }
                }
            } else if (requestCode == REQUEST_TYPE) {
                if (data != null) {
                    TextView txt = (TextView) typeLayout.getChildAt(1);
                    // Each picker returns its bean under a different extra name: "ecpand_bean" for
                    // expense categories, "income_bean" for income categories, and "data" for
                    // accounts.
                    if (outInType == 1 || outInType == 27 || outInType == 15) {
                        //收支费用项
                        incomeExpand = (IncomeExpandBean) data.getSerializableExtra("ecpand_bean");
                        txt.setText(incomeExpand.getName());
                    } else if (outInType == 2 || outInType == 14) {
                        //收支费用项
                        incomeExpand = (IncomeExpandBean) data.getSerializableExtra("income_bean");
                        txt.setText(incomeExpand.getName());
                    } else if (outInType == 3) {
                        incomeAccount = (AccountBean) data.getSerializableExtra("data");
                        txt.setText(incomeAccount.getName());
                    } else if (outInType == 5) {
                        payAccount = (AccountBean) data.getSerializableExtra("data");
                        Intent verIntent = new Intent();
                        verIntent.setClass(this, VerificationAty.class);
                        verIntent.putExtra("KEY_OUTIN_TYPE", outInType);
                        verIntent.putExtra("KEY_RELA_ID", contactCompany.getCustomer_supplier_id());
                        verIntent.putExtra("KEY_ACCOUNT_ID", payAccount.getAccountId());
                        startActivityForResult(verIntent, REQUEST_VERIFICATION);
                        txt = (TextView) typeLayout.getChildAt(1);
                        txt.setText(payAccount.getName());
                    } else if (outInType == 4) {
                        // Kind 4 mirrors kind 5 but stores the choice as `incomeAccount` and
                        // passes that account's id to the verification screen.
                        incomeAccount = (AccountBean) data.getSerializableExtra("data");
                        Intent verIntent = new Intent();
                        verIntent.setClass(this, VerificationAty.class);
                        verIntent.putExtra("KEY_OUTIN_TYPE", outInType);
                        verIntent.putExtra("KEY_RELA_ID", contactCompany.getCustomer_supplier_id());
                        verIntent.putExtra("KEY_ACCOUNT_ID", incomeAccount.getAccountId());
                        startActivityForResult(verIntent, REQUEST_VERIFICATION);
                        txt = (TextView) typeLayout.getChildAt(1);
                        txt.setText(incomeAccount.getName());
                    } else if (outInType == 7) {
                        incomeAccount = (AccountBean) data.getSerializableExtra("data");
                        txt.setText(incomeAccount.getName());
                    } else if (outInType == 6) {
                        payAccount = (AccountBean) data.getSerializableExtra("data");
                        txt.setText(payAccount.getName());
                    }
                }
            } else if (requestCode == REQUEST_CONTACT) {
                if (data != null) {
                    String fragments = data.getStringExtra("fragment");
                    // As in `initView`, the "fragment" extra names which extra holds the chosen
                    // counterparty.
                    switch (fragments) {
                        case "ClientFragment":
                            contactCompany = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                            break;
                        case "ProviderFragment":
                            contactCompany = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                            break;
                        case "StaffFragment":
                            contactCompany = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                            break;
                    }

                    // An id of "-1" means "no selection": the chip returns to its placeholder and
                    // the field is cleared, so the save sends an empty `customerSupplierId`. A
                    // real id shows the counterparty's name instead.
                    if (contactCompany.getCustomer_supplier_id().equals("-1")) {
                        linkmanView.setText("往来单位");
                        contactCompany = null;
                    } else {
                        linkmanView.setText(contactCompany.getLinkman());
                    }
                }
            } else if (requestCode == REQUEST_EMPLOYEE) {
                if (data != null) {
                    //职员
                    employee = (CustomerBean) data.getSerializableExtra("employee_bean");
                    // The staff, department and project pickers use the same "-1" id to clear the
                    // selection and restore the placeholder.
                    if (employee.getCustomer_supplier_id().equals("-1")) {
                        staffView.setText("职员");
                        employee = null;
                    } else {
                        staffView.setText(employee.getLinkman());
                    }
                }
            } else if (requestCode == REQUEST_DEPARTMENT) {
                if (data != null) {
                    //部门
                    department = (DepartmentBean) data.getSerializableExtra("department_bean");
                    if (department.getDepartment_id().equals("-1")) {
                        sectionView.setText("部门");
                        department = null;
                    } else {
                        sectionView.setText(department.getDepartment_name());
                    }
                }
            } else if (requestCode == REQUEST_PROJECT) {
                if (data != null) {
                    //项目
                    project = (ProjectBean) data.getSerializableExtra("project_bean");
                    if (project.getProject_id().equals("-1")) {
                        projectView.setText("项目");
                        project = null;
                    } else {
                        projectView.setText(project.getProject_name());
                    }
                }
            } else if (requestCode == REQUEST_VERIFICATION) {
                if (data != null) {
                    verificationJson = data.getStringExtra("KEY_VERIFICATION");
                    // An empty or missing verification string keeps the previous
                    // `verificationJson` state and total untouched.
                    if (verificationJson == null || verificationJson.equals("")) {
                        return;
                    }
                    // Resetting before summing means that reopening the verification screen
                    // replaces the total instead of adding to it. Items with amounts "20.5" and
                    // "30" give 50.5, shown as 50.50.
                    verifiedTotal = 0D;
                    PayGainAdapter.PayGainItem[] subList = JsonUtils.getModle(verificationJson, PayGainAdapter.PayGainItem[].class);
                    for (PayGainAdapter.PayGainItem bean : subList) {
                        verifiedTotal += Double.parseDouble(bean.getAmount());
                    }
                    DecimalFormat df = new DecimalFormat("######0.00");
                    // The label appears only for a positive total; a zero total leaves it as it
                    // was.
                    if (verifiedTotal > 0 && (outInType == 5 || outInType == 6)) {
                        hexiaoView.setText(getString(R.string.record_item_3_hexiao) + df.format(verifiedTotal));
                        hexiaoView.setVisibility(View.VISIBLE);
                    } else if (verifiedTotal > 0 && (outInType == 4 || outInType == 7)) {
                        hexiaoView.setText(getString(R.string.record_item_2_hexiao) + df.format(verifiedTotal));
                        hexiaoView.setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 提交记录
     */
    private void submitRecord() {
        String url;
        File file = null;
        // The choice of endpoint follows the presence of a local file: null or an "http" path uses
        // the form-only endpoint, and anything else is treated as a local path to upload.
        if (picPath == null || picPath.startsWith("http")) {
            url = "https://api.ledger.example/detail/saveForMobile";
        } else {
            url = "https://api.ledger.example/detail/save";
            file = new File(picPath);
        }
        Map<String, String> params = new HashMap<>();
        //金额
        params.put("amount", figureEdit.getText().toString());
        //收支类别
        params.put("inoutCategoryId", incomeExpand == null || incomeExpand.getInout_category_id() == null ? "" : incomeExpand.getInout_category_id());
        //账户
        params.put("accountId", account == null || account.getAccountId() == null ? "" : account.getAccountId());
        //日期
        params.put("detailDate", dateView.getText().toString());
        //摊销
        params.put("amortizeMonth", ((EditText) amortizeLayout.getChildAt(2)).getText().toString());
        // Kinds 14 and 15 are sent to the server as detail types 2 and 1; every other kind is sent
        // unchanged.
        if (outInType == 14) {
            params.put("detailType", String.valueOf(2));
        } else if (outInType == 15) {
            params.put("detailType", String.valueOf(1));
        } else {
            params.put("detailType", String.valueOf(outInType));
        }
        params.put("remark", remarkEdit.getText().toString());
        params.put("customerSupplierId", contactCompany == null || contactCompany.getCustomer_supplier_id() == null ? "" : contactCompany.getCustomer_supplier_id());
        params.put("projectId", project == null || project.getProject_id() == null ? "" : project.getProject_id());
        params.put("staffId", employee == null || employee.getCustomer_supplier_id() == null ? "" : employee.getCustomer_supplier_id());
        params.put("departmentId", department == null || department.getDepartment_id() == null ? "" : department.getDepartment_id());
        params.put("payAccount", payAccount == null || payAccount.getAccountId() == null ? "" : payAccount.getAccountId());
        params.put("incomeAccount", incomeAccount == null || incomeAccount.getAccountId() == null ? "" : incomeAccount.getAccountId());

        // The verification JSON is added only when it is longer than three characters, so an empty
        // array "[]" (two characters) is left out.
        if (verificationJson != null && !verificationJson.equals("") && verificationJson.length() > 3) {
            params.put("verification", verificationJson);
        }
        if (file == null) {
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleSaveResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    // On success, the dialog is dismissed first so it is already gone if
                    // `handleSaveResponse` finishes the activity or switches to login.
                    progressDialog.dismiss();
                    handleSaveResponse(response);
                }
            });
        } else {
            HttpUtils.postParamAndFile(this, params, "imgFile", file, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleSaveResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    handleSaveResponse(response);
                }
            });
        }
    }

    /**
     * 删除确认
     */
    private void confirmDelete() {
        // Asks for confirmation before deleting, since the dialog warns the removal cannot be
        // undone. Confirming sends a GET with the record's `detailId`.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确认删除？删除后不可恢复！")
                .setPositiveButton(getString(R.string.str_text_dialog_commit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Map<String, String> params = new HashMap<>();
                                params.put("detailId", detail.getDetailId());

                                HttpUtils.get(RecordAty.this, params, "https://api.ledger.example/detail/delete", new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(RecordAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                                        // Code 0 finishes the screen, and code 101 clears the
                                        // stored token, closes every activity in `ActivityStack`
                                        // and opens login. The server message toast below is shown
                                        // for every code, including after those two.
                                        switch (bean.getCode()) {
                                            case 0:
                                                finish();
                                                break;
                                            case 101:
                                                // 登录失效，重新登录
                                                ToastHelper.startShortToast(
                                                        "您已掉线，请重新登录",
                                                        RecordAty.this);
                                                LoginPreferences
                                                        .getInstance(getApplicationContext())
                                                        .setBtokenId("");
                                                Intent intent1 = new Intent(
                                                        RecordAty.this,
                                                        LoginAty.class);
                                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                ActivityStack.finishAll();
                                                startActivity(intent1);
                                                break;
                                            default:
                                                break;
                                        }
                                        Toast.makeText(RecordAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                .setNegativeButton(getString(R.string.str_text_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        dialog.show();
    }

    /**
     * 更新记录
     */
    private void updateRecord() {
        String url;
        File file = null;
        // An empty `picPath` also counts as having no file, as does the null left behind after the
        // photo is deleted.
        if (picPath == null || picPath.equals("") || picPath.startsWith("http")) {
            url = "https://api.ledger.example/detail/updateForMobile";
        } else {
            url = "https://api.ledger.example/detail/multiUpdate";
            file = new File(picPath);
        }
        Map<String, String> params = new HashMap<>();
        //明细id
        params.put("detailId", detail.getDetailId());
        //金额
        params.put("amount", figureEdit == null ? "" : figureEdit.getText().toString());
        //收支类别
        params.put("inoutCategoryId", incomeExpand == null || incomeExpand.getInout_category_id() == null ? "" : incomeExpand.getInout_category_id());
        //日期
        params.put("detailDate", dateView.getText().toString());
        //备注
        params.put("remark", remarkEdit.getText().toString());
        //往来单位
        params.put("customerSupplierId", contactCompany == null || contactCompany.getCustomer_supplier_id() == null ? "" : contactCompany.getCustomer_supplier_id());
        //项目
        params.put("projectId", project == null || project.getProject_id() == null ? "" : project.getProject_id());
        //员工
        params.put("staffId", employee == null || employee.getCustomer_supplier_id() == null ? "" : employee.getCustomer_supplier_id());
        //部门
        params.put("departmentId", department == null || department.getDepartment_id() == null ? "" : department.getDepartment_id());

        // The "1" marker set when a stored image is deleted becomes `deleteImage`=1; in every
        // other case 0 is sent, so the stored image is kept unless it was explicitly removed.
        if (detail != null && detail.getImgUrl() != null && detail.getImgUrl().equals("1")) {
            params.put("deleteImage", "1");
        } else {
            params.put("deleteImage", "0");
        }

        if (file == null) {
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleSaveResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    handleSaveResponse(response);
                }
            });
        } else {
            HttpUtils.postParamAndFile(this, params, "imgFile", file, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleSaveResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    handleSaveResponse(response);
                }
            });
        }
    }

    /**
     * 保存回调处理
     *
     * @param response
     */
    private void handleSaveResponse(String response) {
        if (response == null) {
            Toast.makeText(RecordAty.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
            if (bean != null) {
                if (bean.getCode() == 0) {
                    finish();
                    Toast.makeText(RecordAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (bean.getCode() == 101) {
                    // 登录失效，重新登录
                    ToastHelper.startShortToast(
                            "您已掉线，请重新登录",
                            RecordAty.this);
                    LoginPreferences.getInstance(
                            getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(RecordAty.this, LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    startActivity(intent);
                } else {
                    Toast.makeText(RecordAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
