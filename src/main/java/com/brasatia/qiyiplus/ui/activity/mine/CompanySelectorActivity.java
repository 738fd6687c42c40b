/*
 * Offers two ways to get a company: joining through LoginXZBAty, with "CompanySelectorActivity" as
 * the "path" extra, or creating one through CreateCompanyActivity. The back key is redirected to
 * LoginAty instead of closing this screen.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.ui.view.TitleView;

public class CompanySelectorActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_company_select_layout);
    }

    @Override
    public void initView() {
        ((TitleView) findViewById(R.id.titleview)).setNoLeftReturnHead("选择企业");
        findViewById(R.id.ll_join_company_ac_company_select).setOnClickListener(this);
        findViewById(R.id.ll_create_company_ac_company_select).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_join_company_ac_company_select:
                startActivity(new Intent(this,LoginXZBAty.class).putExtra("path","CompanySelectorActivity"));
                break;
            case R.id.ll_create_company_ac_company_select:
                startActivity(new Intent(this,CreateCompanyActivity.class));
                break;
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.setClass(this, LoginAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
