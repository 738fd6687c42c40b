/*
 * Shows the report menu: a title bar with a back button and five report rows. The balance-sheet
 * and account-balance rows open their native screens at once. The profit, income and expense rows
 * first post the stored token for validation. A reply with code 0 opens ReportWebviewaAty with a
 * type extra of 2, 3 or 4, while any other code clears the token and sends the user to login.
 * Views and listeners are bound in initLayout; the progress dialog that openReport shows is
 * created in initView.
 */
package com.brasatia.qiyifinance.activity.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.main.AccountRetainAty;
import com.brasatia.qiyifinance.activity.main.AssetDebtAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 报表页
 */
public class ReportFormsAty extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;// 左侧按钮
    private ImageButton rightButton;// 右侧按钮
    private TextView titleView;// 标题栏标题

    private RelativeLayout balanceSheetLayout;//资产负债表（跳native界面）
    private RelativeLayout accountBalanceLayout;//账户余额表（跳native界面）
    private RelativeLayout profitStatementLayout;//利润表
    private RelativeLayout incomeStatementLayout;//收入表
    private RelativeLayout expendStatementLayout;//支出表
    /**
     * Created in initView; shown when a token check starts and dismissed in both the error and the
     * response callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initLayout(Bundle savedInstaeState) {
        setContentView(R.layout.activity_report_forms);
        /**
         * 顶部控件
         */
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        leftButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's layout space while hiding it.
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(getString(R.string.txtv_repoart_forms));
        /**
         * 报表入口
         */
        balanceSheetLayout = (RelativeLayout) findViewById(R.id.rl_balance_sheet);
        accountBalanceLayout = (RelativeLayout) findViewById(R.id.rl_account_balance);
        profitStatementLayout = (RelativeLayout) findViewById(R.id.rl_profit_statement);
        incomeStatementLayout = (RelativeLayout) findViewById(R.id.rl_income_statement);
        expendStatementLayout = (RelativeLayout) findViewById(R.id.rl_expend_statement);
        // All five rows share this activity as listener, and onClick tells them apart by view id.
        balanceSheetLayout.setOnClickListener(this);
        accountBalanceLayout.setOnClickListener(this);
        profitStatementLayout.setOnClickListener(this);
        incomeStatementLayout.setOnClickListener(this);
        expendStatementLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
    }

    @Override
    public void processingLogic() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, ReportWebviewaAty.class);
        switch (view.getId()) {
            case R.id.rl_balance_sheet://资产负债表(native)
                intent = new Intent(this, AssetDebtAty.class);
                startActivity(intent);
                break;
            case R.id.rl_account_balance://账户余额表(native)
                intent = new Intent(this, AccountRetainAty.class);
                startActivity(intent);
                break;
            // The three web reports share one branch; the row id is passed on so the response
            // callback can choose the report type once the token is confirmed.
            case R.id.rl_profit_statement://利润表(h5)
            case R.id.rl_income_statement://收入表(h5)
            case R.id.rl_expend_statement://支出表(h5)
                openReport(view.getId());
                break;

            // The back button in the title bar shares the same click listener.
            case R.id.imgbtn_left://返回上一级
                this.finish();
                break;
        }
    }

    /**
     * 打开报表页面 1 去后台验证token；2 验证token成功后跳转到报表页面
     */
    private void openReport(final int btnId) {
        // The dialog stays up until either callback runs, so the user cannot tap another row
        // during the request.
        progressDialog.show();
        Map<String, String> map = new HashMap<>();
        // The login token is the only parameter sent for validation.
        map.put("token", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.post(this, map,
                "https://finance.example/connect/oauth2/validTokenForMobile", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        progressDialog.dismiss();
                        Toast.makeText(ReportFormsAty.this, "验证token失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String json, int i) {
                        progressDialog.dismiss();
                        // A null bean, when the reply cannot be parsed, gets the same retry toast
                        // as a network error.
                        Bean_S_Base bean = JsonUtils.getModle(json, Bean_S_Base.class);
                        if (bean != null) {
                            // Only code 0 counts as a valid token; any other code is handled as an
                            // expired session in the else branch.
                            if (bean.getCode() == 0) {//token有效
                                Intent intent = new Intent(ReportFormsAty.this, ReportWebviewaAty.class);
                                // Row ids map to the type extra that ReportWebviewaAty reads to
                                // choose URL and title: profit 2, income 3, expense 4. The two
                                // native row ids start nothing here.
                                switch (btnId) {
                                    case R.id.rl_balance_sheet://资产负债表
                                        break;
                                    case R.id.rl_account_balance://账户余额表
                                        break;
                                    case R.id.rl_profit_statement://利润表
                                        intent.putExtra("frg_webview_type", 2);
                                        startActivity(intent);
                                        break;
                                    case R.id.rl_income_statement://收入
                                        intent.putExtra("frg_webview_type", 3);
                                        startActivity(intent);
                                        break;
                                    case R.id.rl_expend_statement://支出
                                        intent.putExtra("frg_webview_type", 4);
                                        startActivity(intent);
                                        break;
                                }
                            } else {
                                ToastHelper.startShortToast("您已掉线，请重新登录", ReportFormsAty.this);
                                // The stored token is blanked so the rejected value is not reused
                                // by later requests.
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent = new Intent(ReportFormsAty.this, LoginAty.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除任务栈中该Aty之上的所有Aty
                                // Tracked activities are finished before the login screen starts,
                                // together with CLEAR_TOP on the intent.
                                ActivityStack.finishAll();
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(ReportFormsAty.this, "验证token失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
