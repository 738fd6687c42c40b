/*
 * Lets the user enter an exchange-rate record, with a title bar, a currency label, a rate field
 * and a date label that starts at today's date. Tapping the date label calls showPop, which fades
 * in a shadow view and shows a full-screen popup holding a spinner-style DatePicker. The popup's
 * OK button writes the picked date back to the label. Each dismissal of the popup passes through
 * one dismiss listener, which fades the shadow out again. initView must run before showPop,
 * because it builds the popup and looks up the shadow and root views. The right title button only
 * shows a toast, and the left one closes the screen.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
 * 添加汇率
 *
 */
public class AddParitiesAty extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton, rightButton;
    private TextView titleView, currencyView, timeView;
    private EditText parityEdit;
    private PopupWindow popupWindow;

    /**
     * Dimming overlay made visible while the date popup is open and hidden again when it closes.
     */
    private View shadowView;// 阴影View
    private LinearLayout rootLayout;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_parities);
    }

    @Override
    public void initView() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setText(getString(R.string.str_txtv_parities_add));

        currencyView = (TextView) findViewById(R.id.txtv_foreign_currency);

        parityEdit = (EditText) findViewById(R.id.et_parities);

        timeView = (TextView) findViewById(R.id.txtv_time);
        timeView.setOnClickListener(this);
        // The pattern uses the default locale and time zone and zero-pads month and day, which is
        // a different shape from the text the OK button writes later.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        shadowView = findViewById(R.id.v_shadow);
        rootLayout = (LinearLayout) findViewById(R.id.parities_root);
        initPopup();
    }

    private void initPopup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_datepicker, null, false);
        // MATCH_PARENT in both directions makes the popup cover the whole window; passing true
        // makes it focusable, so the back key dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // The layout's empty area around the picker acts as the place to tap to close.
        contentView.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.popup_anim_style);

        // Every close (OK, cancel, tapping the empty area or the back key) goes through dismiss,
        // so the shadow only needs to be hidden here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                Animation fadeoutAnim = AnimationUtils.loadAnimation(AddParitiesAty.this, R.anim.popup_fadeout);
                shadowView.startAnimation(fadeoutAnim);
                shadowView.setVisibility(View.GONE);
            }
        });

        // Calendar.MONTH is zero-based (January is 0), which is the same convention
        // DatePicker.init expects, so v_month is passed unchanged.
        Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        int v_year = dateAndTime.get(Calendar.YEAR);
        int v_month = dateAndTime.get(Calendar.MONTH);
        int v_day = dateAndTime.get(Calendar.DATE);

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.dialog_date_picker);
        // Hides the calendar grid so only the year, month and day spinners show.
        datePicker.setCalendarViewShown(false);

        // The listener does nothing, so the picked date is read only when OK is pressed.
        datePicker.init(v_year, v_month, v_day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });

        Button bt_ok = (Button) contentView.findViewById(R.id.picker_ok);
        Button bt_picker_cancel = (Button) contentView.findViewById(R.id.picker_cancel);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getMonth is zero-based, so 1 is added and nothing is padded; for example, a year
                // Y with month index 2 and day 5 becomes "Y年-3月-5日".
                timeView.setText(datePicker.getYear() + "年-" + (datePicker.getMonth() + 1) + "月-" + datePicker.getDayOfMonth() + "日");
                popupWindow.dismiss();
            }
        });

        bt_picker_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });

    }


    /**
     * Toggles the popup: if it is open it is closed, otherwise it is opened. The null check covers
     * calls made before initPopup has built the popup.
     */
    public void showPop() {

        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // The shadow is faded in before the popup is shown, so the dim layer is already in
                // place behind the full-screen popup.
                Animation fadeinAnim = AnimationUtils.loadAnimation(this, R.anim.popup_fadein);
                shadowView.startAnimation(fadeinAnim);
                shadowView.setVisibility(View.VISIBLE);
                // Anchored to rootLayout with right gravity and zero offsets; because the popup is
                // full screen, the anchor only supplies the window token.
                popupWindow.showAtLocation(rootLayout, Gravity.RIGHT, 0, 0);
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
        // Only the date label and the two title buttons register this listener, so the default
        // branch is reached by no other view here.
        switch (v.getId()) {
            case R.id.txtv_time:
                showPop();
                break;

            case R.id.imgbtn_right:
                // The submit button shows a toast and nothing else.
                Toast.makeText(AddParitiesAty.this, "提交", Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgbtn_left:
                AddParitiesAty.this.finish();
                break;
            default:
                break;
        }
    }
}
