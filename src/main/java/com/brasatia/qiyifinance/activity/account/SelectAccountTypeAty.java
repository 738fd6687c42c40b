/*
 * Lists seven account types and returns the chosen one to the caller. A tap on a row returns three
 * extras: typeOneLevel is "0" for the first five rows and "1" for 应付款 and 其他负债, typeTwoLevel runs
 * from "1" to "7", and typeName holds the Chinese label. These come back with result code 90001.
 * Any other click closes the screen without setting a result.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;

public class SelectAccountTypeAty extends BaseActivity implements View.OnClickListener {

    //  标题
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    //  账户类型布局
    private LinearLayout cashLayout;
    private LinearLayout bankLayout;
    private LinearLayout paymentPlatformLayout;
    private LinearLayout receiveMoneyLayout;
    private LinearLayout otherPropertyLayout;
    private LinearLayout paymentMoneyLayout;
    private LinearLayout otherLiabilitiesLayout;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_accounttype);
    }

    @Override
    public void initView() {
        //  标题
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Although the right button has a click listener, it is hidden; a click on it would reach
        // the default branch and close without a result.
        rightButton.setVisibility(View.INVISIBLE);

        cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        paymentPlatformLayout = (LinearLayout) findViewById(R.id.ll_payment_platform);
        receiveMoneyLayout = (LinearLayout) findViewById(R.id.ll_recive_money);

        otherPropertyLayout = (LinearLayout) findViewById(R.id.ll_other_property);
        paymentMoneyLayout = (LinearLayout) findViewById(R.id.ll_payment_monry);
        otherLiabilitiesLayout = (LinearLayout) findViewById(R.id.ll_other_liabilities);

        cashLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        paymentPlatformLayout.setOnClickListener(this);
        receiveMoneyLayout.setOnClickListener(this);
        otherPropertyLayout.setOnClickListener(this);
        paymentMoneyLayout.setOnClickListener(this);
        otherLiabilitiesLayout.setOnClickListener(this);

        titleView.setText(R.string.s_text_selected_account_type);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    /**
     * Each row case only fills the intent, and the shared code after the switch returns it. For
     * example, tapping 银行 returns "0", "2" and 银行.
     */
    @Override
    public void onClick(View v) {
        Intent intent =new Intent();
        switch (v.getId())
        {
            case R.id.ll_cash:
                intent.putExtra("typeOneLevel","0");
                intent.putExtra("typeTwoLevel","1");
                intent.putExtra("typeName","现金");
                break;

            case R.id.ll_bank:
                intent.putExtra("typeOneLevel","0");
                intent.putExtra("typeTwoLevel","2");
                intent.putExtra("typeName","银行");
                break;

            case R.id.ll_payment_platform:
                intent.putExtra("typeOneLevel","0");
                intent.putExtra("typeTwoLevel","3");
                intent.putExtra("typeName","支付平台");
                break;

            case R.id.ll_recive_money:
                intent.putExtra("typeOneLevel","0");
                intent.putExtra("typeTwoLevel","4");
                intent.putExtra("typeName","应收款");
                break;

            case R.id.ll_other_property:
                intent.putExtra("typeOneLevel","0");
                intent.putExtra("typeTwoLevel","5");
                intent.putExtra("typeName","其他资产");
                break;

            case R.id.ll_payment_monry:
                // First row with typeOneLevel "1"; the rows before it all use "0".
                intent.putExtra("typeOneLevel","1");
                intent.putExtra("typeTwoLevel","6");
                intent.putExtra("typeName","应付款");
                break;

            case R.id.ll_other_liabilities:
                intent.putExtra("typeOneLevel","1");
                intent.putExtra("typeTwoLevel","7");
                intent.putExtra("typeName","其他负债");
                break;

            // The default branch returns early so it skips the setResult below.
            default:
                // The title buttons close the screen without a choice.
                finish();
                return;
        }

        // The caller must check for 90001 to read the chosen type.
        setResult(90001,intent);
        finish();
    }
}
