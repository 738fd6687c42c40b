/*
 * Shows an exchange-rate edit screen with a currency label, a rate field and a date row. initView
 * wires the header and the date row, stamps today's date, then builds a full-screen date popup
 * once. showPop toggles that popup together with a dimming shadow view behind it. Each date change
 * in the picker is written straight into the date row, and every dismissal fades the shadow out.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑汇率
 */
public class EditParitiesAty extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private TextView currencyText;    //外币币种
    private EditText parityEdit;      //汇率值
    private TextView timeText;        //汇率设置时间
    private TextView deleteText;      //删除此汇率

    /**
     * Built once in initDatePopup; showPop skips everything while it is still null.
     */
    private PopupWindow datePopup;
    /**
     * Dimming overlay that showPop shows behind the popup and the popup's dismiss listener hides.
     */
    private View shadowView;
    private LinearLayout rootLayout;


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_parities);
    }

    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleText = (TextView) findViewById(R.id.txtv_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleText.setText(getString(R.string.str_txtv_parities_edit));

        currencyText = (TextView) findViewById(R.id.txtv_foreign_currency);
        parityEdit = (EditText) findViewById(R.id.et_parities);
        timeText = (TextView) findViewById(R.id.txtv_time);
        deleteText = (TextView) findViewById(R.id.txtv_delete_parities);
        deleteText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        // Starts as today in yyyy-MM-dd form. Once the picker changes the date, the text switches
        // to the year年-month月-day日 form.
        timeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        shadowView = findViewById(R.id.v_shadow);
        rootLayout = (LinearLayout) findViewById(R.id.parities_root);
        // Called after the views the popup touches are found, so the first tap on the date row
        // finds the popup ready.
        initDatePopup();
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
            case R.id.txtv_time:
                showPop();
                break;
            case R.id.imgbtn_right:
                Toast.makeText(this, "提交", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgbtn_left:
                finish();
                break;
        }
    }

    /**
     * 日期选择窗口
     */
    private void initDatePopup(){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View datePickerView = inflater.inflate(R.layout.dialog_datepicker, null, false);
        // 日期选择弹出框
        datePopup = new PopupWindow(datePickerView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        datePickerView.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePopup.dismiss();

            }
        });
        datePopup.setAnimationStyle(R.style.popup_anim_style);
        // Every close path (OK, cancel, the spacer tap or a second showPop) ends here and fades
        // the shadow out.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(EditParitiesAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        // MONTH is zero-based. The picker opens on today's date.
        final int v_year = dateAndTime.get(Calendar.YEAR);
        final int v_month = dateAndTime.get(Calendar.MONTH);
        final int v_day = dateAndTime.get(Calendar.DAY_OF_MONTH);

        DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.dialog_date_picker);
        datePicker.setCalendarViewShown(false);

        // Each change is written at once with the month shifted by one, so a picked monthOfYear of
        // 2 appears as 3月.
        datePicker.init(v_year, v_month, v_day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                timeText.setText(year + "年-" + (monthOfYear + 1) + "月-" + dayOfMonth+"日");
            }
        });

        final Button bt_ok = (Button) datePickerView.findViewById(R.id.picker_ok);
        Button bt_picker_cancel = (Button) datePickerView.findViewById(R.id.picker_cancel);

        // OK and cancel both only dismiss. The date row already holds the last picked date, so
        // cancel does not undo a change.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        bt_picker_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
    }

    /**
     * 显示或关闭日期选择窗口
     */
    public void showPop() {
        // Toggles the popup: an open one is closed; otherwise the shadow fades in first and the
        // popup is shown over rootLayout at the right edge.
        if (datePopup != null) {
            if (datePopup.isShowing()) {
                datePopup.dismiss();
            } else {

                shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                datePopup.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);
            }
        }
    }
}
