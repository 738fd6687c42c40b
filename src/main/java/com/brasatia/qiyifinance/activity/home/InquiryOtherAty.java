/*
 * Collects the filters for a balance search and hands them back to the calling screen. The filters
 * are a date range, set from a preset type picker or from two date pickers, an optional contact
 * unit chosen in ContactCompanyAty, and a switch. initView wires every listener and starts the
 * range at the current calendar year. Each tap builds its popup again: initTypePopup then
 * onTaxTypeClick fills and shows the type picker, and initBeginDatePopup or initEndDatePopup then
 * showTimePop shows a date picker. The shared shadowView fades in when a popup shows and fades out
 * on every dismiss. Tapping "完成" reads the two date texts and returns everything as extras with
 * result code 11002.
 */
package com.brasatia.qiyifinance.activity.home;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.Pickers;
import com.brasatia.qiyifinance.ui.PickerScrollView;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 详情查詢
 */

public class InquiryOtherAty extends BaseActivity {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private RelativeLayout staffLayout;
    private RelativeLayout projectLayout;
    private RelativeLayout sectionLayout;
    private RelativeLayout contactUnitLayout;
    private RelativeLayout explainLayout;
    private RelativeLayout showClearLayout;

    private PopupWindow typePopup;
    private PopupWindow timePopup;
    private LayoutInflater inflater;
    private RelativeLayout contentLayout;
    private View shadowView;

    private TextView dataTypeText;
    private RelativeLayout dataTypeLayout;
    private TextView linkmanText;
    /**
     * beginDate and endDate are read from the two date texts only when "完成" is tapped; the texts
     * themselves are the live state of the range.
     */
    private String beginDate;
    private String endDate;
    private RelativeLayout beginTimeLayout;
    private TextView beginTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private Switch squareSwitch;
    /**
     * Text of the last entry reported by selectListener. Empty means no entry has been reported
     * since fillTypePickers last reset the picker.
     */
    private String selectedType = "";

    private RelativeLayout pickerLayout;
    private PickerScrollView pickerScrollView;
    private Button pickOkButton,pickCancelButton;
    /**
     * Rebuilt on every fillTypePickers call. The OK handler falls back to index 0 of this list.
     */
    List<Pickers> pickers;
    /**
     * One Calendar is shared by all preset calculations and moved by them, so each branch resets
     * it to now with setTime before reading any field.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set only in onActivityResult once a contact unit comes back. It stays null until then and is
     * returned as an extra either way.
     */
    private String customerSupplierId;
    private String square;
    /**
     * Starts at "0" and is only ever raised to "1" in the completion handler, just before the
     * activity finishes.
     */
    private String queryType="0";

    /**
     * Sets activity_inquiry, whose views initView then looks up by id.
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inquiry);
    }

    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleText = (TextView) findViewById(R.id.txtv_title);
        leftText = (TextView) findViewById(R.id.txtv_left);
        rightText = (TextView) findViewById(R.id.txtv_right);
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightButton.setBackgroundResource(R.drawable.img_close);
        linkmanText = (TextView) findViewById(R.id.txtv_them);
        titleText.setText(getResources().getString(R.string.balance_search));
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);
        squareSwitch = (Switch) findViewById(R.id.switch1);

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                //校驗開始和結束時間的合理性
                beginDate = beginTimeText.getText().toString();
                endDate = endTimeText.getText().toString();
                // A range is rejected only when both texts are non-empty and
                // DateUtils2.compareDate does not return 1. If either text is empty, the check is
                // skipped and the result is still sent.
                if (!JsonUtils.isStringNull(beginDate) && !JsonUtils.isStringNull(endDate) && DateUtils2.compareDate(beginDate, endDate) != 1) {
                    Toast.makeText(InquiryOtherAty.this, "开始时间和结束时间至少要相差1天！", Toast.LENGTH_SHORT).show();
                } else {
                    // queryType becomes "1" when both dates are present or a contact unit has been
                    // chosen. Otherwise it keeps its initial "0".
                    if (!JsonUtils.isStringNull(beginDate) && !JsonUtils.isStringNull(endDate)) {
                        queryType = "1";
                    }
                    if (!JsonUtils.isStringNull(customerSupplierId)) {
                        queryType = "1";
                    }
                    if (squareSwitch.isChecked()) {
                        square = "1";
                    } else {
                        square = "0";
                    }
                    intent.putExtra("queryType", queryType);
                    intent.putExtra("beginDate", beginDate);
                    intent.putExtra("endDate", endDate);
                    intent.putExtra("customerSupplierId", customerSupplierId);
                    intent.putExtra("square", square);
                    // The caller has to match on 11002 to read these extras. finish() right after
                    // means each field is set once per visit.
                    setResult(11002, intent);
                    finish();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dataTypeText = (TextView) findViewById(R.id.txtv_data_type);
        dataTypeLayout = (RelativeLayout) findViewById(R.id.data_type);
        // The popup is built again before each show. showTypePop depends on pickerLayout and
        // typePopup, and initTypePopup is what assigns them.
        dataTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTypePopup();
                onTaxTypeClick(v);
            }
        });
            //開始時間
        beginTimeText = (TextView) findViewById(R.id.txtv_begin_time);
        beginTimeLayout = (RelativeLayout) findViewById(R.id.begin_time);
        beginTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initBeginDatePopup();
                showTimePop();
                // If the type is not already "自定义", opening the begin picker switches it and
                // copies the begin text into the end text. This happens before the user picks,
                // because showTimePop only displays the popup, so for the moment both ends hold
                // the same day.
                if (!"自定义".equals(dataTypeText.getText().toString())) {
                    dataTypeText.setText("自定义");
                    endTimeText.setText(beginTimeText.getText().toString());
                }
            }
        });
        //結束時間
        endTimeText = (TextView) findViewById(R.id.txtv_end_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time);
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initEndDatePopup();
                showTimePop();
                // Mirrors the begin row: the end text is copied into the begin text when the type
                // switches to "自定义".
                if (!"自定义".equals(dataTypeText.getText().toString())) {
                    dataTypeText.setText("自定义");
                    beginTimeText.setText(endTimeText.getText().toString());
                }
            }
        });

        //員工的layout
        staffLayout = (RelativeLayout) findViewById(R.id.inquiry_staff);
        // activity_inquiry also holds staff, project, section and explanation rows. This screen
        // hides them and shows the show_clear row, which holds squareSwitch.
        staffLayout.setVisibility(View.GONE);
        //项目的layout
        projectLayout = (RelativeLayout) findViewById(R.id.inquiry_project);
        projectLayout.setVisibility(View.GONE);
        //部门的layout
        sectionLayout = (RelativeLayout) findViewById(R.id.inquiry_section);
        sectionLayout.setVisibility(View.GONE);
        //產品說明的layout
        explainLayout = (RelativeLayout) findViewById(R.id.explain_layout);
        explainLayout.setVisibility(View.GONE);
        //盤點選框的layout
        showClearLayout = (RelativeLayout) findViewById(R.id.show_clear);
        showClearLayout.setVisibility(View.VISIBLE);
        //联系单位的layout
        contactUnitLayout = (RelativeLayout) findViewById(R.id.inquiry_contact_unit);
        // Opens ContactCompanyAty with request code 1008. onActivityResult matches 1008 against
        // the result code, not the request code.
        contactUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InquiryOtherAty.this, ContactCompanyAty.class);
                startActivityForResult(intent, 1008);
            }
        });

       // Initial state is "本年", running from January 1 to December 31 of the current year. Months
       // go to formatDateByInt zero-based, as Calendar.MONTH and DatePicker.getMonth give them
       // elsewhere, so 0 is January and 11 is December.
       dataTypeText.setText("本年");
        calendar.setTime(new Date());
        beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), 0, 1));
        endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), 11, 31));
    }

    /**
     * 数据类型 选择器
     */
    private void initTypePopup() {
        // This local inflater hides the field of the same name. Both come from the same system
        // service.
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.activity_choose_dialog, null, false);

        // 初始化popupWindow
        typePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePopup.dismiss();
            }
        });
        typePopup.setAnimationStyle(R.style.popup_anim_style);// 设置动画效果
        // Runs on every dismiss path, whether OK, cancel or a tap on the space. That keeps the
        // shadow's fade-out tied to the popup closing.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryOtherAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        pickerLayout= (RelativeLayout) view.findViewById(R.id.picker_rel);
        pickerScrollView = (PickerScrollView) view.findViewById(R.id.pickerscrlllview);
        pickOkButton= (Button) view.findViewById(R.id.picker_ok);
        pickCancelButton= (Button) view.findViewById(R.id.picker_cancel);

        // selectListener writes selectedType as the user scrolls, and the OK handler reads it
        // back.
        pickerScrollView.setOnSelectListener(selectListener);
        pickOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selectedType means onSelect has not fired yet, so the first entry
                // ("本年") is used. Each opening clears selectedType, so pressing OK without
                // scrolling applies the first entry shown.
                if(TextUtils.isEmpty(selectedType)){
                    Pickers pickers = InquiryOtherAty.this.pickers.get(0);
                    selectedType=pickers.getShowConetnt();
                }
                dataTypeText.setText(selectedType);
                // "本月" starts on day 1 of the current month and ends on getActualMaximum(DATE).
                // For February in a leap year that gives the 29th.
                if( "本月".equals(selectedType)){
                    calendar.setTime(new Date());
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1));
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
                }else if("本周".equals(selectedType)){
                    calendar.setTime(new Date());
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and
                    // turning Sunday's 0 into 7 numbers Monday as 1 through Sunday as 7, so the
                    // week runs Monday to Sunday. On a Wednesday, day is 3, so adding -2 reaches
                    // Monday and adding +4 reaches Sunday. Calendar.add carries across month and
                    // year boundaries.
                    int day =calendar.get(Calendar.DAY_OF_WEEK)-1;
                    if(day==0){
                        day=7;
                    }
                    calendar.add(Calendar.DATE, -day + 1);
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)));
                    // calendar was moved to Monday above, so it is reset to today before counting
                    // forward to Sunday.
                    calendar.setTime(new Date());
                    day =calendar.get(Calendar.DAY_OF_WEEK)-1;
                    if(day==0){
                        day=7;
                    }
                    calendar.add(Calendar.DATE, -day + 7);
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
                }else if("本年".equals(selectedType)){
                    calendar.setTime(new Date());
                    beginTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), 0, 1));
                    endTimeText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), 11, 31));
                }
                typePopup.dismiss();
            }
        });
        pickCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typePopup.dismiss();
            }
        });
    }

    /**
     * 填充选择器的内容
     */
    private void fillTypePickers() {
        pickers = new ArrayList<Pickers>();
        // id and type are parallel arrays, so entry i pairs type[i] with id[i] and both need the
        // same length.
        String[] id={"0","1","2","3"};
        String[] type = { "本年","本月","本周","自定义"};
        for (int i = 0; i < type.length; i++) {
            pickers.add(new Pickers(type[i], id[i]));
        }
        pickerScrollView.setData(pickers);
        // Selecting index 0 here resets what the picker shows, and selectedType is cleared to
        // match it.
        pickerScrollView.setSelected(0);
        selectedType = "";
    }

    PickerScrollView.OnSelectListener selectListener = new PickerScrollView.OnSelectListener() {
        @Override
        public void onSelect(Pickers pickers) {
            // Logs the id and text of the entry the picker reports.
            Log.i("####ddd =", "选择：" + pickers.getShowId() + "--银行：" + pickers.getShowConetnt());
            selectedType = pickers.getShowConetnt();
        }
    };

    /**
     * 開始時間 選擇器
     */
    private void initBeginDatePopup() {
        // Each tap replaces the timePopup field with a new popup. The begin and end pickers share
        // that one field.
        final View view = inflater.inflate(R.layout.layout_popup_datepicker, null, false);

        // 初始化popupWindow
        timePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.home_cannel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        TextView sure = (TextView) view.findViewById(R.id.btn_sure);
        sure.setText(getResources().getString(R.string.home_sure));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.getYear();
                // DatePicker.getMonth is zero-based, which matches the month values
                // formatDateByInt gets in the presets.
                beginTimeText.setText(DateUtils2.formatDateByInt(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
                timePopup.dismiss();
            }
        });

        timePopup.setAnimationStyle(R.style.popup_anim_style);// 设置动画效果
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryOtherAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 結束時間 選擇器
     */
    private void initEndDatePopup() {
        // Same structure as initBeginDatePopup, but the sure button writes to endTimeText.
        final View view = inflater.inflate(R.layout.layout_popup_datepicker, null, false);

        // 初始化popupWindow
        timePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        cancel.setText(getResources().getString(R.string.home_cannel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        TextView sure = (TextView) view.findViewById(R.id.btn_sure);
        sure.setText(getResources().getString(R.string.home_sure));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.getYear();
                endTimeText.setText(DateUtils2.formatDateByInt(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
                timePopup.dismiss();
            }
        });

        timePopup.setAnimationStyle(R.style.popup_anim_style);// 设置动画效果
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryOtherAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so ContactCompanyAty has to return 1008 as its result code.
        // The bean is taken from the first extra present, in the order ClientBean, ProviderBean,
        // StaffBean.
        if(resultCode!=Activity.RESULT_CANCELED){
            switch(resultCode){
                //聯繫單位
                case  1008:
                    ContactCompanyBean clientBean = null;
                    if(data.hasExtra("ClientBean")){
                        clientBean = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                    }else if(data.hasExtra("ProviderBean")){
                        clientBean = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                    }else if(data.hasExtra("StaffBean")){
                        clientBean = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                    }
                    linkmanText.setText(clientBean.getLinkman());
                    // This id is what makes the completion handler set queryType to "1" and send
                    // the id back to the caller.
                    customerSupplierId = clientBean.getCustomer_supplier_id();
                    break;
            }
        }
    }
    /**
     * Acts as a toggle: a showing popup is dismissed, otherwise the shadow fades in and the popup
     * appears at the bottom. It does nothing if no date popup has been built yet.
     */
    public void showTimePop() {
        if (timePopup != null) {
            if (timePopup.isShowing()) {
                timePopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryOtherAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                timePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * pickerLayout is assigned in initTypePopup, so this has to run after it, as the data-type
     * row's listener makes sure. The popup is shown with right gravity.
     */
    public void showTypePop() {
        pickerLayout.setVisibility(View.VISIBLE);
        if (typePopup != null) {
            if (typePopup.isShowing()) {
                typePopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(InquiryOtherAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                typePopup.showAtLocation(contentLayout, Gravity.RIGHT, 0, 0);
            }
        }
    }

    /**
     * Fills the picker before showing it, so every opening starts from the first entry with
     * selectedType cleared.
     */
    public void onTaxTypeClick(View v) {
        fillTypePickers();
        showTypePop();
    }

    /**
     * Nothing is loaded here; all setup happens in initView.
     */
    @Override
    public void initData() {
    }

    @Override
    public void processingLogic() {

    }
}
