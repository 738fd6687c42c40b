/*
 * Collects the filters for an account-flow query and returns them to the screen that opened it.
 * The period row opens a wheel popup and the start and end rows open date-picker popups; all of
 * them write straight into the row TextViews and share one popupWindow field and one shadowView.
 * The employee, project, department and related-party rows start list screens for a result, and
 * onActivityResult stores the returned names and ids. Tapping 完成 reads the dates and remark,
 * checks a custom range, then returns every filter as extras and finishes. For the wheel,
 * showRangePicker must run before loadTimeOptions and showWhleePop, because it creates the views
 * they use.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.Pickers;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.ui.PickerScrollView;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 流水查询条件
 */
public class SchAccountConditionAty extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult together with the query extras when 完成 succeeds.
     */
    private static final int QUERY_CALLBACK_CODE = 10001;

    /**
     * Request codes for the list screens. onActivityResult matches these values against
     * resultCode, so the result code each list screen returns decides which filter is updated.
     */
    private static final int MANAGE_PROJECT = 1000;                         //  项目
    private static final int MANAGE_DEPARTMENT = 1001;                      //  部门
    private static final int MANAGE_EMPLOYEE = 1002;                        //  员工
    private static final int MANAGE_CLIENT = 1008;                          //  利益相关


    //  标题
    private ImageButton leftButton;                     //  标题引用
    /**
     * Hidden in initView; rightTextView takes its place as the submit button.
     */
    private ImageButton rightButton;
    private TextView titleView;                         //  标题
    private TextView rightTextView;


    //  每个布局
    private RelativeLayout dateLayout;                  //  日期
    private RelativeLayout startDateLayout;             //  开始日期
    private RelativeLayout endDateLayout;               //  结束日期
    private RelativeLayout employeesLayout;             //  查询人员
    private RelativeLayout projectLayout;               //  项目
    private RelativeLayout departmentLayout;            //  部门
    private RelativeLayout themLayout;                  //  利益相关
    private TextView dateView;                         //  日期
    private TextView startDateView;                     //  开始日期
    private TextView endDateView;                       //  结束日期
    private TextView employeesView;                     //  人员
    private TextView projectView;
    private TextView departmentView;
    private TextView themView;


    //  备注
    private EditText remarkEdit;


    //  查询参数
    private String queryType = "4";                     //  查询类型
    /**
     * Sent as an extra on submit, where it is re-read from startDateView, so the value set by the
     * date picker callback is replaced at that point.
     */
    private String beginDate;                           //  开始时间
    private String endDate;                             //  结束时间
    private String remark;                              //  备注
    /**
     * Each id stays null until its list screen returns a selection; an unset id is still put into
     * the result intent as null.
     */
    private String staffId;                             //  员工id
    private String projectId;                           //  项目id
    private String departmentId;                        //  部门id
    private String customerSupplierId;                   //客户id

    //PopupWindow
    private PopupWindow popupWindow;
    /**
     * Wheel container inside the range popup; showWhleePop makes it visible before showing the
     * popup.
     */
    private RelativeLayout pickerLayout;
    /**
     * Dimming layer: it fades in when a popup is shown and fades out in each popup's dismiss
     * listener.
     */
    private android.view.View shadowView;
    private RelativeLayout rootLayout;
    private PickerScrollView pickerScrollView;
    private Button pickerOkButton;
    private Button pickerCancelButton;
    /**
     * Empty means the wheel has not been scrolled since the range popup was last closed with OK or
     * Cancel. The OK handler reads it and then clears it; Cancel clears it.
     */
    private String selectedContent = "";

    /**
     * Rebuilt on every loadTimeOptions call, so each popup gets a fresh list.
     */
    private List<Pickers> pickerItems;
    private String[] timeCodes;
    private String[] timeLabels;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sch_account_condition);
    }

    @Override
    public void initView() {
        //      titles
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        rightTextView=(TextView)findViewById(R.id.txtv_right);

        //      timeLayouts
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        startDateLayout = (RelativeLayout) findViewById(R.id.rl_star_date);
        endDateLayout = (RelativeLayout) findViewById(R.id.rl_end_date);

        //    every infoLayout
        employeesLayout = (RelativeLayout) findViewById(R.id.rl_employees);
        projectLayout = (RelativeLayout) findViewById(R.id.rl_project);
        departmentLayout = (RelativeLayout) findViewById(R.id.rl_department);
        themLayout =(RelativeLayout)findViewById(R.id.rl_them);

        //    remark info
        remarkEdit = (EditText) findViewById(R.id.edt_remarks);

        // textviews
        dateView = (TextView) findViewById(R.id.txtv_date);
        startDateView = (TextView) findViewById(R.id.txtv_star_date);
        endDateView = (TextView) findViewById(R.id.txtv_end_date);
        employeesView = (TextView) findViewById(R.id.txtv_employees);
        projectView = (TextView) findViewById(R.id.txtv_project);
        departmentView = (TextView) findViewById(R.id.txtv_department);
        themView = (TextView)findViewById(R.id.txtv_them);

        shadowView = (android.view.View) findViewById(R.id.v_shadow);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // The 完成 text replaces the right image button, and its click is handled by the txtv_right
        // case in onClick.
        rightButton.setVisibility(android.view.View.GONE);
        rightTextView.setVisibility(android.view.View.VISIBLE);
        rightTextView.setText("完成");

        titleView.setText("查询");
        // Both date rows start with DateUtils2.getThisYMD(), so a submit without touching them
        // sends equal begin and end values.
        startDateView.setText(DateUtils2.getThisYMD());
        endDateView.setText(DateUtils2.getThisYMD());

        //  click

        dateLayout.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);

        employeesLayout.setOnClickListener(this);
        projectLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        themLayout.setOnClickListener(this);

        leftButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    /**
     * Pairs each label with the code at the same index and loads them into the wheel. It needs
     * pickerScrollView, which showRangePicker assigns from the newly inflated popup, so it must be
     * called after that method.
     */
    private void loadTimeOptions()
    {
        pickerItems = new ArrayList<>();
        // Parallel arrays of equal length: index i of timeLabels is shown and index i of timeCodes
        // becomes queryType. For example, index 4 pairs 今年 with "6". The initial queryType "4"
        // matches the label 本月.
        timeCodes = new String[]{"1","2","3","4","6"};
        timeLabels = new String[]{"自定义","今日","本周","本月","今年"};

        for(int i=0;i<timeLabels.length;i++)
        {
            pickerItems.add(new Pickers(timeLabels[i], timeCodes[i]));
        }
        pickerScrollView.setData(pickerItems);
        pickerScrollView.setSelected(0);

    }

    /**
     * Inflates a new range popup on each call and stores it in popupWindow, replacing any earlier
     * popup. It only builds and wires the popup; showWhleePop displays it. Tapping the space
     * outside the panel dismisses it, and dismissal fades the shadow out.
     */
    private void showRangePicker(final TextView dateTv) {
        int width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        int height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        LayoutInflater inflater =
                (LayoutInflater)this.getSystemService(SchAccountConditionAty.this.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View dialog = inflater.inflate(R.layout.activity_choose_dialog, null, false);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(dialog, width, height, true);

        dialog.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(SchAccountConditionAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(android.view.View.GONE);
            }
        });

        pickerLayout = (RelativeLayout)dialog.findViewById(R.id.picker_rel);
        pickerScrollView = (PickerScrollView)dialog.findViewById(R.id.pickerscrlllview);
        pickerOkButton=(Button)dialog.findViewById(R.id.picker_ok);
        pickerCancelButton=(Button)dialog.findViewById(R.id.picker_cancel);


        // Scrolling the wheel goes to pickerSelectListener, which updates selectedContent and
        // queryType before OK is pressed.
        pickerScrollView.setOnSelectListener(pickerSelectListener);

        pickerOkButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // An empty selection means the wheel was not scrolled, so OK is treated as a
                // custom range: the label becomes 自定义 and queryType becomes "1". Otherwise the
                // chosen label is shown and queryType keeps the code onSelect stored; for example,
                // scrolling to 本周 leaves queryType "3".
                if (JsonUtils.isStringNull(selectedContent))
                {
                    dateView.setText("自定义");
                    queryType = "1";
                }
                else
                {
                    dateTv.setText(selectedContent);
                }
                // Cleared so the next opening of the popup starts from the not-scrolled state.
                selectedContent = "";
                popupWindow.dismiss();
            }
        });

        // Cancel clears only the pending label; queryType keeps whatever onSelect last wrote.
        pickerCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectedContent = "";
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Routes each row click. Every popup row builds a new popup and then shows it. List rows start
     * a screen whose result comes back through onActivityResult, and 完成 returns the filters.
     */
    @Override
    public void onClick(android.view.View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The order is required: showRangePicker creates the wheel, loadTimeOptions fills it,
            // and showWhleePop shows it.
            case R.id.rl_date:
                showRangePicker(dateView);
                loadTimeOptions();
                showWhleePop();
                break;

            case R.id.rl_star_date:
                showDatePicker(startDateView);
                showPop();
                break;

            case R.id.rl_end_date:
                showDatePicker(endDateView);
                showPop();
                break;

            case R.id.rl_employees:
                // An empty string is passed under the same key the result is read from.
                intent.setClass(this, EmployeeManageAty.class);
                intent.putExtra("employee_bean","");
                startActivityForResult(intent,MANAGE_EMPLOYEE);
                break;
            case R.id.rl_project:
                intent.setClass(this, ProjectManageAty.class);
                intent.putExtra("project_bean","");
                startActivityForResult(intent,MANAGE_PROJECT);
                break;
            case R.id.rl_department:
                intent.setClass(this, DepartmentManageAty.class);
                intent.putExtra("department_bean","");
                startActivityForResult(intent,MANAGE_DEPARTMENT);
                break;
            case R.id.rl_them:
                intent.setClass(this, ContactCompanyAty.class);
                startActivityForResult(intent,MANAGE_CLIENT);
                break;
            case R.id.imgbtn_left:
               finish();
                break;
            case R.id.txtv_right:
                // The dates are taken from the row text, not from the fields the pickers set, so
                // the result sends what the user sees.
                beginDate = startDateView.getText().toString();
                endDate = endDateView.getText().toString();
                remark = remarkEdit.getText().toString();
                // The range check runs only for a custom period with both dates present; any
                // preset code skips it and submits directly.
                if ("1".equals(queryType)&&!JsonUtils.isStringNull(beginDate)&&!JsonUtils.isStringNull(endDate))
                {
                    // Only a compareDate result of 1 passes. Any other result shows the toast, and
                    // the break leaves the screen open without setting a result.
                    if (1==DateUtils2.compareDate(beginDate,endDate))
                    {

                    }
                    else
                    {
                        Toast.makeText(this, "开始时间和结束时间至少要相差1天！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                intent.putExtra("queryType", queryType);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("remark", remark);
                intent.putExtra("staffId", staffId);
                intent.putExtra("projectId", projectId);
                intent.putExtra("departmentId", departmentId);
                intent.putExtra("customerSupplierId", customerSupplierId);
                setResult(QUERY_CALLBACK_CODE, intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Ignores cancelled results. Otherwise it chooses the filter by resultCode, then copies the
     * returned bean's display name into its row and its id into the matching query field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED leaves every filter as it was.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                //  项目实体类传递
                case MANAGE_PROJECT:
                    ProjectBean projectBean = (ProjectBean)data.getSerializableExtra("project_bean");
                    projectView.setText(projectBean.getProject_name());

                    projectId = projectBean.getProject_id();
                    break;
                //  部门实体类传递
                case MANAGE_DEPARTMENT:
                    DepartmentBean departmentBean = (DepartmentBean) data.getSerializableExtra("department_bean");
                    departmentView.setText(departmentBean.getDepartment_name());
                    departmentId = departmentBean.getDepartment_id();
                    break;


                //  客户实体类传递
                case MANAGE_EMPLOYEE:
                    // The employee screen's result is read as a CustomerBean, and staffId comes
                    // from its customer_supplier_id.
                    CustomerBean customerBean = (CustomerBean) data.getSerializableExtra("employee_bean");
                    employeesView.setText(customerBean.getLinkman());
                    staffId=customerBean.getCustomer_supplier_id();
                    break;


                case MANAGE_CLIENT:
                    //  客户
                    ContactCompanyBean contactCompanyBean = null;
                    // The related-party screen may return a client, a supplier or a staff bean
                    // under different keys. They are checked in that order, and the first one
                    // present is used.
                    if (data.hasExtra("ClientBean")) {
                        contactCompanyBean = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                    } else if (data.hasExtra("ProviderBean")) {
                        //  供应商
                        contactCompanyBean = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                    } else if (data.hasExtra("StaffBean")) {
                        //  员工
                        contactCompanyBean = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                    }
                    themView.setText(contactCompanyBean.getLinkman());
                    customerSupplierId = contactCompanyBean.getCustomer_supplier_id();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Inflates a new date popup on each call, replacing popupWindow, and ties a DatePicker to the
     * given row. Each wheel change writes the formatted date into timeView at once, so OK and
     * Cancel only dismiss, and the change stays either way. Before it returns, the row is reset to
     * the current date.
     */
    private void showDatePicker(final TextView timeView) {
        int width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        int height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        // 获取自定义布局文件的视图
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(SchAccountConditionAty.this.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View dialog = inflater.inflate(R.layout.dialog_datepicker, null, false);
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(dialog, width, height, true);

        dialog.findViewById(R.id.v_dialog_space).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                popupWindow.dismiss();
            }
        });
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(SchAccountConditionAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(android.view.View.GONE);
            }
        });
        // The picker starts on the current date in the China locale calendar.
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        int pYear = dateAndTime.get(Calendar.YEAR);
        int pMonthOfYear = dateAndTime.get(Calendar.MONTH);
        int pDayOfMonth = dateAndTime.get(Calendar.DAY_OF_MONTH);


        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.dialog_date_picker);
        datePicker.setCalendarViewShown(false);
        datePicker.init(pYear, pMonthOfYear, pDayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added, and values below 10 get a
                // leading zero; month index 2 becomes "03" and day 5 becomes "05".
                String monthString = monthOfYear + 1 + "";
                if (10 > Integer.valueOf(monthOfYear + 1)) {
                    monthString = "0" + (monthOfYear + 1);
                }
                String dayString = dayOfMonth + "";
                if (10 > Integer.valueOf(dayOfMonth)) {
                    dayString = "0" + dayOfMonth;
                }
                timeView.setText(Integer.valueOf(year) + "-" + monthString + "-" + dayString);
                // This write happens even when timeView is the end-date row; submit re-reads
                // beginDate from startDateView.
                beginDate = year + "-" + monthString + "-" + dayString;
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.picker_ok);
        Button cancel = (Button) dialog.findViewById(R.id.picker_cancel);

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                popupWindow.dismiss();
            }
        });

        // Same formatting as the change listener, applied to the initial date. Opening a date
        // popup therefore overwrites the row with the current date before any scrolling.
        String monthString = pMonthOfYear + 1 + "";
        if (10 > Integer.valueOf(pMonthOfYear + 1)) {
            monthString = "0" + (pMonthOfYear + 1);
        }
        String dayString = pDayOfMonth + "";
        if (10 > Integer.valueOf(pDayOfMonth)) {
            dayString = "0" + pDayOfMonth;
        }
        timeView.setText(Integer.valueOf(pYear) + "-" + monthString + "-" + dayString);
    }

    /**
     * Called by the wheel with the chosen item. It stores the visible label for the OK handler and
     * writes the item's code straight into queryType.
     */
    PickerScrollView.OnSelectListener pickerSelectListener = new PickerScrollView.OnSelectListener() {

        @Override
        public void onSelect(Pickers pickers) {
            selectedContent = pickers.getShowConetnt();
            queryType=pickers.getShowId();
        }
    };

    /**
     * Toggles the current popupWindow: it dismisses it if showing, otherwise fades the shadow in
     * and shows it over rootLayout. onClick always builds a new popup first, so normally the show
     * branch runs.
     */
    public void showPop()
    {
        if (popupWindow!=null) {
            if (popupWindow.isShowing()) {
                // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                popupWindow.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(SchAccountConditionAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(android.view.View.VISIBLE);

                popupWindow.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);

            }
        }
    }

    /**
     * Same toggle as showPop, but first makes the wheel container visible; it relies on
     * showRangePicker having assigned pickerLayout.
     */
    public void showWhleePop()
    {
        pickerLayout.setVisibility(View.VISIBLE);
        if (popupWindow!=null) {
            if (popupWindow.isShowing()) {
                // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                popupWindow.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(SchAccountConditionAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(android.view.View.VISIBLE);

                popupWindow.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);

            }
        }
    }
}
