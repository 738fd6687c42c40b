/*
 * Collects the filters for an income and expense query and returns them to the calling screen as
 * an activity result. initView wires every row. The data type row opens a picker popup that fills
 * the begin and end dates for this year, month or week. The date rows open a DatePicker popup. The
 * staff, project, department and contact unit rows start selection screens whose answers come back
 * through onActivityResult and are kept in id fields. A shared shadow view fades in when a popup
 * is shown and fades out from each popup's dismiss listener; tapping 完成 checks the dates and
 * finishes with result code 11001 and one extra per filter.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 收支查询页面
 */

public class InquiryAty extends BaseActivity{
    private ImageButton leftButton, rightButton;
    private TextView rightText, leftText;
    private TextView titleText;
    private LayoutInflater inflater;
    private RelativeLayout contentLayout;
    /**
     * Dimming overlay behind the popups: showTimePop and showTypePop make it visible, and each
     * popup's dismiss listener fades it out and hides it again.
     */
    private View shadowView;
    /**
     * Replaced on every date row tap by setupBeginDatePopup or setupEndDatePopup, so it holds
     * whichever of the two was built last.
     */
    private PopupWindow datePopup;
    private TextView employeeText;
    private TextView projectText;          //工程的TextView
    private TextView departmentText;        //部门的TextView
    private TextView contactText;          //往来单位的TextView
    private EditText remarkEdit;
    private Switch squareSwitch;
    //员工，工程，部门，往来单位的布局
    private RelativeLayout staffLayout,projectLayout,departmentLayout,contactLayout;
    private RelativeLayout dataTypeLayout;        //数据类型
    private RelativeLayout beginTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView dataTypeText;
    private TextView beginTimeText;
    private TextView endTimeText;
    private PickerScrollView pickerScrollView;
    /**
     * Label of the last row the picker reported through selectListener; initPickerData clears it
     * each time the type popup is rebuilt.
     */
    private String  selectedType = "";
    private RelativeLayout pickerLayout;
    /**
     * Rebuilt by initPickerData; index 0 is the fallback the confirm handler uses.
     */
    List<Pickers> pickerItems;
    private Button confirmButton;
    private Button cancelButton;
    private PopupWindow typePopup;
    /**
     * Shared by initView and the type confirm handler. Every use first resets it with setTime(new
     * Date()), because the week and month branches move it away from today.
     */
    Calendar calendar = Calendar.getInstance();

    //初始化查询条件返回值
    private String queryType = "0";
    private String beginDate;
    private String endDate;
    private String remarkText;
    /**
     * Filled only by onActivityResult and null until a selection screen returns, so the extras can
     * carry null.
     */
    private String staffId;
    private String projectId;
    private String departmentId;
    private String customerSupplierId;
    /**
     * "1" when the switch is on, "0" otherwise, written just before the result is sent.
     */
    private String squareFlag;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // Inflates activity_inquiry, whose view ids initView looks up.
        setContentView(R.layout.activity_inquiry);
    }


    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleText = (TextView) findViewById(R.id.txtv_title);
        leftText = (TextView) findViewById(R.id.txtv_left);
        rightText = (TextView) findViewById(R.id.txtv_right);
        // The title bar's left image acts as back, the right image is hidden, and the right text
        // becomes the 完成 button.
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        titleText.setText(getResources().getString(R.string.balance_search));
        employeeText = (TextView) findViewById(R.id.txtv_employees);
        projectText = (TextView) findViewById(R.id.txtv_project);
        departmentText = (TextView) findViewById(R.id.txtv_department);
        contactText = (TextView) findViewById(R.id.txtv_them);
        remarkEdit = (EditText) findViewById(R.id.edt_remark);
        squareSwitch = (Switch) findViewById(R.id.switch1);
        // Kept for the two date popups; setupTypePopup fetches its own inflater.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentLayout = (RelativeLayout)findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);

        // Reads the date and remark texts at tap time rather than caching them, so edits made in
        // the popups are always picked up.
        rightText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                beginDate=beginTimeText.getText().toString();
                endDate=endTimeText.getText().toString();
                remarkText=remarkEdit.getText().toString();
                // The range check runs only when both date texts are filled. Only a return of 1
                // from compareDate lets the result be sent; any other value shows the toast and
                // keeps the page open so the user can change a date.
                if(!JsonUtils.isStringNull(beginDate) && !JsonUtils.isStringNull(endDate)){
                    if(DateUtils2.compareDate(beginDate,endDate)!=1){
                        Toast.makeText(InquiryAty.this, "开始时间和结束时间至少要相差1天！", Toast.LENGTH_SHORT).show();
                    }else{
                        if(!JsonUtils.isStringNull(beginDate) && !JsonUtils.isStringNull(endDate)){
                            queryType="1";
                        }
                        // Any chosen filter also marks the query as a filtered one, even if the
                        // dates were left at their defaults.
                        if(!JsonUtils.isStringNull(remarkText) || !JsonUtils.isStringNull(staffId) || !JsonUtils.isStringNull(projectId)
                                || !JsonUtils.isStringNull(departmentId) || !JsonUtils.isStringNull(customerSupplierId)){
                            queryType="1";
                        }
                        if(squareSwitch.isChecked()){
                            squareFlag="1";
                        }else{
                            squareFlag="0";
                        }
                        // Extra keys the caller reads; the remark and the four ids are sent as
                        // they are, empty or null included.
                        intent.putExtra("queryType",queryType);
                        intent.putExtra("beginDate",beginDate);
                        intent.putExtra("endDate",endDate);
                        intent.putExtra("remark",remarkText);
                        intent.putExtra("staffId",staffId);
                        intent.putExtra("projectId",projectId);
                        intent.putExtra("departmentId",departmentId);
                        intent.putExtra("customerSupplierId",customerSupplierId);
                        intent.putExtra("square",squareFlag);
                        // Hands the extras to the caller under result code 11001 and closes the
                        // page.
                        setResult(11001,intent);
                        finish();
                    }
                }else {
                    if(!JsonUtils.isStringNull(beginDate) && !JsonUtils.isStringNull(endDate)){
                        queryType="1";
                    }
                    if(!JsonUtils.isStringNull(remarkText) || !JsonUtils.isStringNull(staffId) || !JsonUtils.isStringNull(projectId)
                            || !JsonUtils.isStringNull(departmentId) || !JsonUtils.isStringNull(customerSupplierId)){
                        queryType="1";
                    }
                    if (squareSwitch.isChecked()) {
                        squareFlag = "1";
                    } else {
                        squareFlag = "0";
                    }
                    intent.putExtra("queryType", queryType);
                    intent.putExtra("beginDate", beginDate);
                    intent.putExtra("endDate", endDate);
                    intent.putExtra("remark", remarkText);
                    intent.putExtra("staffId", staffId);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("departmentId", departmentId);
                    intent.putExtra("customerSupplierId", customerSupplierId);
                    intent.putExtra("square", squareFlag);
                    setResult(11001, intent);
                    finish();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so no filters are
                // applied.
                finish();
            }
        });

        //数据类型
        dataTypeText = (TextView) findViewById(R.id.txtv_data_type);
        dataTypeLayout = (RelativeLayout) findViewById(R.id.data_type);
        dataTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setupTypePopup must run first: it creates typePopup, pickerScrollView and
                // pickerLayout, which initPickerData and showTypePop then use. Because the popup
                // is rebuilt on every tap, no picker state carries over from an earlier one.
                setupTypePopup();
                onTaxTypeClick(v);
            }
        });
        //开始日期
        beginTimeText = (TextView)findViewById(R.id.txtv_begin_time);
        beginTimeLayout = (RelativeLayout)findViewById(R.id.begin_time);
        beginTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBeginDatePopup();
                showTimePop();
                // The switch to 自定义 happens as the popup opens, before a date is picked, so the
                // end field takes the current begin value. With the default 本年 range, the end
                // becomes the year's first day until the user picks a new one.
                if(!"自定义".equals(dataTypeText.getText().toString())){
                    dataTypeText.setText("自定义");
                    queryType="1";
                    endTimeText.setText(beginTimeText.getText().toString());
                }
            }
        });
        //结束日期
        endTimeText = (TextView) findViewById(R.id.txtv_end_time);
        endTimeLayout = (RelativeLayout)findViewById(R.id.end_time);
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupEndDatePopup();
                showTimePop();
                // Mirror of the begin row: the begin field takes the current end value, so with
                // the 本年 default it becomes the year's last day.
                if(!"自定义".equals(dataTypeText.getText().toString())){
                    dataTypeText.setText("自定义");
                    queryType="1";
                    beginTimeText.setText(endTimeText.getText().toString());
                }
            }
        });
        //员工
        staffLayout = (RelativeLayout) findViewById(R.id.inquiry_staff);
        staffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(InquiryAty.this,EmployeeManageAty.class);
                intent.putExtra("employee_bean","");
                // Request code 1002 is sent with an empty employee_bean extra; the answer is
                // matched on result code 1002 in onActivityResult.
                startActivityForResult(intent,1002);
            }
        });
        //项目
        projectLayout = (RelativeLayout)findViewById(R.id.inquiry_project);
        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(InquiryAty.this,ProjectManageAty.class);
                intent.putExtra("project_bean","");
                // Request code 1000 with an empty project_bean extra; onActivityResult reads the
                // project from result code 1000.
                startActivityForResult(intent,1000);
            }
        });
        //部门
        departmentLayout = (RelativeLayout) findViewById(R.id.inquiry_section);
        departmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(InquiryAty.this, DepartmentManageAty.class);
                intent.putExtra("department_bean","");
                // Request code 1001 with an empty department_bean extra; onActivityResult reads
                // the department from result code 1001.
                startActivityForResult(intent,1001);
            }
        });
        //往来单位
        contactLayout = (RelativeLayout) findViewById(R.id.inquiry_contact_unit);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(InquiryAty.this,ContactCompanyAty.class);
                // No extras are passed; the screen answers under result code 1008 with one of
                // three bean keys.
                startActivityForResult(intent,1008);
            }
        });
        //本年的时间范围
        dataTypeText.setText("本年");
        // The default range is the whole current year. Months are zero-based as in Calendar, so
        // (year, 0, 1) is the first day and (year, 11, 31) the last.
        calendar.setTime(new Date());
        beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),0,1));
        endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),11,31));

    }

    // 数据类型
    private void setupTypePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh layout and popup are built on each call, replacing the previous typePopup.
        View contentView = inflater.inflate(R.layout.activity_choose_dialog, null, false);

        // Full-screen and focusable, so v_dialog_space serves as the tap-outside area that closes
        // it.
        typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePopup.dismiss();
            }
        });
        typePopup.setAnimationStyle(R.style.popup_anim_style);
        // Runs for every way the popup closes (space tap, cancel, confirm), so the shadow is
        // always cleared.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryAty.this,R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        pickerLayout = (RelativeLayout) contentView.findViewById(R.id.picker_rel);
        pickerScrollView = (PickerScrollView) contentView.findViewById(R.id.pickerscrlllview);
        confirmButton = (Button) contentView.findViewById(R.id.picker_ok);
        cancelButton = (Button) contentView.findViewById(R.id.picker_cancel);
        // The listener only records the label; dates change only when confirm is pressed.
        pickerScrollView.setOnSelectListener(selectListener);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedType is only set by the scroll listener. If the user confirms without
                // scrolling, the first item (本年) is used. A value from an earlier popup is cleared
                // when the picker data is rebuilt.
                if (TextUtils.isEmpty(selectedType)) {
                    Pickers pickers = pickerItems.get(0);
                    selectedType = pickers.getShowConetnt();
                }
                dataTypeText.setText(selectedType);
                // Month range: begin is day 1 of the current month. Setting DATE to
                // getActualMaximum gives the month's last day, for example 30 in a 30-day month or
                // 29 in a leap February.
                if("本月".equals(selectedType)){
                    calendar.setTime(new Date());
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1));
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)));
                }else if("本周".equals(selectedType)){
                    calendar.setTime(new Date());
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting 1 and mapping
                    // Sunday's 0 to 7 gives Monday = 1 through Sunday = 7. Adding 1 - n days then
                    // lands on Monday: on a Wednesday n = 3, so two days back; on a Sunday n = 7,
                    // so six days back.
                    int dataOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (dataOfWeek == 0)
                        dataOfWeek = 7;
                    calendar.add(Calendar.DATE, -dataOfWeek + 1);
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)));

                    calendar.setTime(new Date());
                    dataOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (dataOfWeek == 0)
                        dataOfWeek = 7;
                    // Adding 7 - n days lands on Sunday: from a Wednesday that is four days ahead,
                    // and on a Sunday it is today itself.
                    calendar.add(Calendar.DATE, -dataOfWeek + 7);
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)));
                }else if("本年".equals(selectedType)){
                    calendar.setTime(new Date());
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),0,1));
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR),11,31));
                }
                // For 自定义 no branch runs, so only the label changes and both dates keep their
                // values.
                typePopup.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePopup.dismiss();
            }
        });
    }

    /**
     * Must run after setupTypePopup, because it feeds the pickerScrollView that method just
     * created.
     */
    private void initPickerData() {
        pickerItems = new ArrayList<>();

        // Parallel arrays: each label pairs with the id at the same index, and index 0 (本年) is the
        // confirm fallback.
        String[] ids = {"0", "1", "2","3"};
        String[] types = {"本年","本月","本周","自定义"};
        for (int i = 0; i < types.length; i++) {
            pickerItems.add(new Pickers(types[i], ids[i]));
        }
        pickerScrollView.setData(pickerItems);
        // Shows the first row and clears the last recorded label, so the confirm handler falls
        // back to row 0 unless the user scrolls.
        pickerScrollView.setSelected(0);
        selectedType = "";
    }


    //开始日期Popup
    private void setupBeginDatePopup(){
        // A new popup and DatePicker are inflated on each tap, so the picker starts at its own
        // default date, not at the current begin text.
        final View contentView=inflater.inflate(R.layout.layout_popup_datepicker, null, false);
        datePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Full-screen and focusable; v_space is the tap-outside area that closes the popup.
        contentView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        final DatePicker datePicker=(DatePicker) contentView.findViewById(R.id.date_picker);
        TextView btnCancel=(TextView)contentView.findViewById(R.id.btn_cancel);
        btnCancel.setText(getResources().getString(R.string.home_cannel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        TextView btnSure=(TextView)contentView.findViewById(R.id.btn_sure);
        btnSure.setText(getResources().getString(R.string.home_sure));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.getYear();
                // DatePicker months are zero-based like Calendar's, which matches every other
                // formatDateByInt call in this class.
                beginTimeText.setText(DateUtils2
                        .formatDateByInt(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
                datePopup.dismiss();
            }
        });
        datePopup.setAnimationStyle(R.style.popup_anim_style);
        // Fires for the space tap, cancel and sure alike, so the shadow shown by showTimePop is
        // always hidden again.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryAty.this,R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
    }

    //结束日期Popup
    private void setupEndDatePopup(){
        // Same as setupBeginDatePopup, except that the sure button writes endTimeText.
        final View contentView=inflater.inflate(R.layout.layout_popup_datepicker, null, false);
        datePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        final DatePicker datePicker=(DatePicker) contentView.findViewById(R.id.date_picker);
        TextView btnCancel=(TextView)contentView.findViewById(R.id.btn_cancel);
        btnCancel.setText(getResources().getString(R.string.home_cannel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        TextView btnSure=(TextView)contentView.findViewById(R.id.btn_sure);
        btnSure.setText(getResources().getString(R.string.home_sure));
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.getYear();
                endTimeText.setText(DateUtils2
                        .formatDateByInt(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
                datePopup.dismiss();
            }
        });
        datePopup.setAnimationStyle(R.style.popup_anim_style);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryAty.this,R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 隐藏或显示时间选择器
     */
    public void showTimePop() {
        // Callers build a new popup just before this call, so it is not yet showing and the show
        // branch runs; the dismiss branch only closes a popup that is still open.
        if(datePopup!=null){
            if (datePopup.isShowing()) {
                datePopup.dismiss();
            } else {

                shadowView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                // Anchored to the bottom of the content layout, over the shadow that was just
                // faded in.
                datePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    public void showTypePop() {
        // pickerLayout exists only after setupTypePopup, which is why onTaxTypeClick is called
        // after it.
        pickerLayout.setVisibility(View.VISIBLE);
        if (typePopup != null) {
            if (typePopup.isShowing()) {
                typePopup.dismiss();
            } else {

                shadowView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                // Shown at the right edge, whereas the date popup is shown at the bottom.
                typePopup.showAtLocation(contentLayout, Gravity.RIGHT, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  //传过来的类型解析
        // Dispatches on resultCode, not requestCode, so each selection screen has to finish with
        // the matching code (1000, 1001, 1002 or 1008). A cancelled pick returns RESULT_CANCELED,
        // matches no case, and leaves the text and id fields unchanged.
        switch (resultCode){
            case 1000://项目管理
                ProjectBean projectBean=(ProjectBean)data.getSerializableExtra("project_bean");
                projectText.setText(projectBean.getProject_name());
                projectId=projectBean.getProject_id();
                break;
            case 1001://部门管理
                DepartmentBean departmentBean=(DepartmentBean)data.getSerializableExtra("department_bean");
                departmentText.setText(departmentBean.getDepartment_name());
                departmentId=departmentBean.getDepartment_id();
                break;
            case 1002://员工管理
                CustomerBean customerBean=(CustomerBean)data.getSerializableExtra("employee_bean");
                employeeText.setText(customerBean.getLinkman());
                // The staff id comes from the bean's customer_supplier_id field, and the shown
                // name from its linkman.
                staffId=customerBean.getCustomer_supplier_id();
                break;
            case 1008://往来单位
                ContactCompanyBean clientBean = null;
                // The three keys are checked in order and the first one present supplies the bean;
                // client, provider and staff picks all fill the same contact id.
                if (data.hasExtra("ClientBean")) {
                    clientBean = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                } else if (data.hasExtra("ProviderBean")) {
                    clientBean = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                } else if (data.hasExtra("StaffBean")) {
                    clientBean = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                }
                contactText.setText(clientBean.getLinkman());
                customerSupplierId=clientBean.getCustomer_supplier_id();
                break;
        }
    }

    /**
     * Left empty: this page loads nothing up front, and its defaults are set at the end of
     * initView.
     */
    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    public void onTaxTypeClick(View v) {
        // Rebuilds the rows and clears the last label before showing, so each opening starts from
        // 本年.
        initPickerData();
        showTypePop();
    }

    PickerScrollView.OnSelectListener selectListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
            Log.i("####ddd =", "选择：" + pickers.getShowId() + "--银行：" + pickers.getShowConetnt());
            // Only the label is kept; the confirm handler compares it against the fixed labels to
            // choose a date range.
            selectedType = pickers.getShowConetnt();
        }
    };

}
