/*
 * Settings screen that shows the cache size and app version, clears the cache after a
 * confirmation, and logs the user out. initView fills the cache and version text and registers
 * this activity for clicks on the cache, version and exit views. Logout builds a fresh custom
 * dialog each time. Confirming blanks the stored login fields, opens the login screen with
 * CLEAR_TOP, shows a toast and finishes this screen.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.CacheUtils;
import com.brasatia.qiyiplus.utils.DialogHelper;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.AppUtils;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.ui.view.TitleView;
import com.brasatia.qiyiplus.ui.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页-系统设置
 */

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private TextView cacheSizeText;//总缓存大小
    private TextView versionText;//版本号
    private TextView exitButton;//退出登录

    private RelativeLayout clearCacheLayout;//清除缓存
    private RelativeLayout versionLayout;//版本号布局

    private CustomDialog logoutDialog;//退出确认弹窗

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_system_setting);

    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.seting_title);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        versionText = (TextView) findViewById(R.id.system_vesion);
        exitButton = (TextView) findViewById(R.id.exit);

        clearCacheLayout = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        versionLayout = (RelativeLayout) findViewById(R.id.layout_system_vesion);

        titleView.setHeadTexttRight(this, "系统设置");
        exitButton.setOnClickListener(this);

        clearCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        //提取当前缓存
        try {
            // getTotalCacheSize can throw. In that case the failure is only logged and the text
            // keeps its layout value.
            cacheSizeText.setText( CacheUtils.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        versionText.setText(AppUtils.getVersion(getApplicationContext()));
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_clear_cache:
                // Confirming clears the cache and writes a fixed "0.0M" instead of measuring
                // again. Both buttons close the dialog through DialogHelper's shared dismiss
                // method rather than a dialog reference.
                DialogHelper.showConfirm(SystemSettingActivity.this, "清除缓存", "是否清除", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CacheUtils.clearAllCache(getApplicationContext());
                        cacheSizeText.setText("0.0M");
                        DialogHelper.dismissConfirmDialog();
                    }
                }, "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissConfirmDialog();
                    }
                });
                break;
            case R.id.exit:
                // Any earlier dialog reference is dropped, and each tap inflates a new layout and
                // a new CustomDialog.
                if (logoutDialog != null) {
                    logoutDialog = null;
                }
                logoutDialog = new CustomDialog(SystemSettingActivity.this);
                View view = LayoutInflater.from(SystemSettingActivity.this).inflate(R.layout.dialog_login_error_layout, null);
                TextView title = (TextView) view.findViewById(R.id.error_tip_txtv);
                TextView title1 = (TextView) view.findViewById(R.id.error_tip1_txtv);

                TextView cancel = (TextView) view.findViewById(R.id.forget_password_txtv);
                TextView commit = (TextView) view.findViewById(R.id.conmit_txtv);


                // Reuses a login-error layout: the first tip is hidden and the second shown, and
                // the view forget_password_txtv is relabelled 取消 to act as the cancel button.
                title.setVisibility(View.GONE);
                title1.setVisibility(View.VISIBLE);
                cancel.setText("取消");
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        logoutDialog.cancel();
                        // Clearing the field after dismissing lets the next tap start from a null
                        // dialog.
                        logoutDialog = null;
                    }
                });

                commit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Blanks the user name, token, true name, relevancy id, company name,
                        // licence number and legal person, and sets the first-login flag, so later
                        // token reads send an empty btokenid.
                        LoginPreferences.getInstance(SystemSettingActivity.this).setUserName("");
                        LoginPreferences.getInstance(SystemSettingActivity.this).setIsFirstLogin(true);
                        LoginPreferences.getInstance(SystemSettingActivity.this).setBtokenId("");
                        LoginPreferences.getInstance(SystemSettingActivity.this).setTruename("");
                        LoginPreferences.getInstance(SystemSettingActivity.this).setRelevancyId("");
                        LoginPreferences.getInstance(getApplicationContext()).setCompanyName("");
                        LoginPreferences.getInstance(getApplicationContext()).setBusinesslicenseNum("");
                        LoginPreferences.getInstance(getApplicationContext()).setLegalPerson("");

                        List<HashMap<String, String>> hashMapList = new ArrayList<>();
                        // Overwrites the saved info through saveInfo with a new, empty list.
                        LoginPreferences.getInstance(getApplicationContext()).saveInfo(SystemSettingActivity.this, hashMapList);
                        Intent intent = new Intent();
                        intent.setClass(SystemSettingActivity.this, LoginAty.class);
                        // With CLEAR_TOP, an existing LoginAty in the task is brought forward and
                        // the activities above it are removed. The later finish() also removes
                        // this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The dialog is closed before finish() so its window is not left attached
                        // to a finishing activity.
                        logoutDialog.dismiss();
                        logoutDialog.cancel();
                        logoutDialog = null;
                        ToastHelper.startLongToast("当前账号已注销", SystemSettingActivity.this);
                        finish();
                    }
                });
                logoutDialog.showDialog(view);
                break;
            default:
                break;
        }
    }
}
