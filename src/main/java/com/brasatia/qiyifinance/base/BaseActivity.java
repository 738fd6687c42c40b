package com.brasatia.qiyifinance.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyiplus.utils.ToastHelper;

/**
 * Every screen's base: onCreate runs the layout hook, then initData, initView and
 * processingLogic, and the screen stays in ActivityStack until it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        initLayout(savedInstanceState);
        initData();
        initView();
        processingLogic();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        ToastHelper.startShortToast(msg, this);
    }

    protected abstract void initLayout(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initView();

    public abstract void processingLogic();
}
