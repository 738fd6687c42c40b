/*
 * Shows the remaining and total credit amounts passed in as "trustremain" and "trusttotal" extras,
 * plus a rate line with part of it coloured, and builds a menu from a string-array resource. Each
 * menu row is inflated, added to contentLayout and tagged with its position. One click listener
 * reads that tag to choose the action. Positions 0–3 open WebViewActivity with the row's title and
 * a page path built by UrlBuilder.webHostUrl, and position 4 opens a bottom dialog for calling a
 * phone number. initLayout must run before initView, because the titles it loads are needed to
 * build the rows.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.b.UrlBuilder;
import com.brasatia.qiyiplus.ui.activity.home.WebViewActivity;
import com.brasatia.qiyiplus.ui.widget.CustomDialog;

/**
 * 我的额度页面
 */
public class FacilityAty extends BaseActivity implements View.OnClickListener {

    private TextView canApplyText;

    private TextView totalMoneyText;

    private TextView interestRateText;

    private LinearLayout contentLayout;

    /**
     * Positions in this array are the tag values the click switch handles, so reordering the
     * resource changes which page each row opens.
     */
    private String[] menuTitles;

    /**
     * Kept as a field so the call button's listener can close the dialog that contains it. Each
     * tap on row 4 replaces it with a new dialog.
     */
    private CustomDialog callDialog;

    /**
     * These "" defaults are overwritten in initView by the intent extras, which are null when
     * absent.
     */
    private String trustRemain = "";
    private String trustTotal = "";


    private ImageView  goBackIcon;
    
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plus_facility);
        menuTitles = getResources().getStringArray(R.array.my_facility_menu_items);
    }

    @Override
    public void initView() {
        trustRemain = getIntent().getStringExtra("trustremain");
        trustTotal = getIntent().getStringExtra("trusttotal");

        goBackIcon = ((ImageView) findViewById(R.id.go_back_iv));
        canApplyText =((TextView) findViewById(R.id.can_apply_money));
        totalMoneyText = ((TextView) findViewById(R.id.total_all_money));
        interestRateText = ((TextView) findViewById(R.id.interest_rate_txtv));


        String interestRateString = getResources().getString(R.string.s_txtv_interest_rate);
        SpannableString span = new SpannableString(interestRateString);
        // The colour span runs from the full-width "（" up to, but not including, the full-width
        // "，". For example, with "（" at index 4 and "，" at 9, characters 4 to 8 are coloured. Both
        // characters must be present in the resource, since indexOf returns -1 otherwise.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#F9FF59")), interestRateString.indexOf("（"), interestRateString.indexOf("，"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        interestRateText.setText(span);
        contentLayout = ((LinearLayout) findViewById(R.id.content_layout));
        //设置支持的金额
        canApplyText.setText(trustRemain);
        totalMoneyText.setText(trustTotal);
        addMenuItems();
    }

    private void addMenuItems() {
        // One row is added per title, and the row's index decides its hidden view, extra text,
        // margin and action.
        for (int index = 0; index < menuTitles.length; ++index) {
            // Inflating with a null parent means the root's XML layout params are not applied.
            // addView below supplies them instead.
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_facility_menu_item, null);
            TextView itemTitle_txtv = (TextView) itemView.findViewById(R.id.facility_menu_title);
            TextView itemContent_txtv = (TextView) itemView.findViewById(R.id.facility_menu_content);
            View view = itemView.findViewById(R.id.menu_item_view);
            itemTitle_txtv.setText(menuTitles[index]);

            itemTitle_txtv.setTextColor(getResources().getColor(R.color.colorAllTextBlack));

            // Rows 1 and 2 hide their menu_item_view, and row 4 shows the phone number in its
            // content text.
            if (index == 1 || index == 2) {
                view.setVisibility(View.GONE);
            }
            if (index == 4) {
                itemContent_txtv.setVisibility(View.VISIBLE);
                itemContent_txtv.setText("400-000-0000");
            }
            // Rows 0, 1 and 4 get a top margin of 20, which setMargins takes in raw pixels. With
            // five titles this starts groups at rows 0, 1 and 4.
            if (index == 0 || index == 1 || index == 4) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                contentLayout.addView(itemView, params);
            } else {
                contentLayout.addView(itemView);
            }
            // The tag is the row index boxed as an Integer, and the click handler unboxes it with
            // an (int) cast.
            itemView.setTag(index);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Only tags 0 to 4 are handled. Rows for any further titles in the array do
                    // nothing when tapped.
                    switch ((int) v.getTag()) {
                        case 0:
                            intent.setClass(FacilityAty.this, WebViewActivity.class);

                            // WebViewActivity receives the tapped row's title under "tit" and the
                            // built page address under "url".
                            intent.putExtra("tit", menuTitles[0]);
                            intent.putExtra("url", UrlBuilder.webHostUrl("/app/finance.html"));
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(FacilityAty.this, WebViewActivity.class);

                            intent.putExtra("tit", menuTitles[1]);
                            intent.putExtra("url", UrlBuilder.webHostUrl("/app/qiyiplusinfo.html"));
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(FacilityAty.this, WebViewActivity.class);

                            intent.putExtra("tit", menuTitles[2]);
                            intent.putExtra("url", UrlBuilder.webHostUrl("/app/xzbinfo.html"));
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(FacilityAty.this, WebViewActivity.class);
                         
                            intent.putExtra("tit", menuTitles[3]);
                            intent.putExtra("url", UrlBuilder.webHostUrl("/app/advantage.html"));
                            startActivity(intent);
                            break;
                        case 4://客服电话
                            // The dialog content is inflated fresh for each tap. The number set in
                            // it is what the call button dials, so it has to match the text shown
                            // in row 4 by hand.
                            callDialog = new CustomDialog(FacilityAty.this);
                            final View view = LayoutInflater.from(FacilityAty.this).inflate(R.layout.dialog_call_phone, null);
                            final TextView phone_number_txtv = ((TextView) view.findViewById(R.id.phone_number_tv));
                            phone_number_txtv.setText("400-000-0000");
                            TextView call_phone_txtv = (TextView) view.findViewById(R.id.call_phone_tv);
                            call_phone_txtv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String phoneStr = phone_number_txtv.getText().toString();
                                    // Hyphens are removed before building the tel: URI.
                                    // ACTION_CALL dials without a confirmation screen and needs
                                    // the CALL_PHONE permission: without it, it is asked for and
                                    // the dialog stays open for another tap.
                                    if (ContextCompat.checkSelfPermission(FacilityAty.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(FacilityAty.this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                                        return;
                                    }
                                    // For example, "400-000-0000" becomes "tel:4000000000".
                                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneStr.replaceAll("-", ""))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    // The dialog closes only once the call Intent has been
                                    // started.
                                    callDialog.dismiss();
                                    callDialog.cancel();
                                }
                            });

                            // The dialog is placed at the bottom and widened to the window width
                            // before showDialog displays the inflated view.
                            callDialog.setShowInBottom(true);
                            callDialog.setFillWindowWidth(true);
                            callDialog.showDialog(view);
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

        // The back listener is attached here rather than in initView. onClick below handles only
        // go_back_iv, by finishing the activity.
        goBackIcon.setOnClickListener(this);

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_iv:
                finish();
                break;
        }

    }
}
