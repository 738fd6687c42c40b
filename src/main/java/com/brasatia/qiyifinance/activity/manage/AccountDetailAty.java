/*
 * Shows three fragment pages in a ViewPager, with a row of three tab labels above them and a
 * TabScroll indicator under the labels. initView binds the views and then calls initTabs. initTabs
 * pairs each label with the fragment at the same index and registers this activity as the pager's
 * page-change listener. Tab taps and page selections both go through selectTab, which recolours
 * the labels and moves the pager. onPageScrolled passes the drag position to the indicator so it
 * follows the swipe.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.manage.adapter.ManageFragmentPagerAdapter;
import com.brasatia.qiyifinance.base.BaseActivity2;
import com.brasatia.qiyifinance.ui.TabScroll;
import com.brasatia.qiyiplus.utils.AppUtils;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailAty extends BaseActivity2 implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle,tvWaitAudit,tvAlreadyPass,tvUnpass;
    private TabScroll tabScroll;
    private ViewPager viewPager;

    /**
     * Labels share their index with the fragments and pager pages, and selectTab depends on that
     * shared index.
     */
    private TextView[] tabViews;
    private ManageFragmentPagerAdapter adapter;
    /**
     * Filled slot for slot alongside the list handed to the adapter in initTabs.
     */
    private Fragment[] fragments;
    /**
     * 做一些布局控件的加载。
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_acc_detail);
    }


    /**
     * Must run after initView has found the three labels, viewPager and tabScroll, because it
     * dereferences all of them.
     */
    private void initTabs()
    {
        tabViews = new TextView[3];
        tabViews[0] = tvWaitAudit;
        tabViews[1] = tvAlreadyPass;
        tabViews[2] = tvUnpass;

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = new ArrayList<>();
        fragments = new Fragment[3];
        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

		/* 创建Fragment */
        Fragment auditFragment = new WaitAuditFragment();
        fragments[0] = auditFragment;
        list.add(auditFragment);


        Fragment alreadyPassFrg = new AlreadyPassFragment();
        fragments[1] = alreadyPassFrg;
        list.add(alreadyPassFrg);
        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        Fragment unPassFrg = new UnpassFragment();
        fragments[2] = unPassFrg;
        list.add(unPassFrg);
        tabViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        // Each indicator item gets an equal share of the screen width. With three pages on a
        // 1080-pixel-wide screen, each item is 360 pixels.
        tabScroll.setItemLen(AppUtils.getPhoneScreen(this).widthPixels / list.size());
        adapter = new ManageFragmentPagerAdapter(fm, list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // A limit of two on each side covers every page when there are only three, so no fragment
        // is recreated while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Highlights the first label and shows page 0, then places the indicator under the first
        // tab without waiting for any page scroll.
        selectTab(0);
        tabScroll.scroll(0, 0);
    }
    /**
     * 初始化界面上要使用到的view
     */
    @Override
    public void initView() {
        btnBack = (ImageButton)findViewById(R.id.imgbtn_left);
        tvTitle = (TextView)findViewById(R.id.txtv_title);
        tvTitle.setText(getString(R.string.str_txtv_account_detail));
        tvWaitAudit = (TextView)findViewById(R.id.txtv_wait_audit);
        tvAlreadyPass  = (TextView)findViewById(R.id.txtv_already_pass);
        tvUnpass = (TextView)findViewById(R.id.txtv_unpass);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabScroll = (TabScroll) findViewById(R.id.tab_scroll);
        btnBack.setOnClickListener(this);
        // Called last because initTabs needs the views bound just above.
        initTabs();
    }

    @Override
    public void initData() {}

    @Override
    public void processingLogic() {}

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgbtn_left:
            {
              finish();
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectTab(int i)
    {
        for (TextView txt : tabViews)
        {
            txt.setTextColor(getResources().getColor(R.color.wealth_font));
        }
        tabViews[i].setTextColor(getResources().getColor(R.color.blue_theme));
        viewPager.setCurrentItem(i);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // i is the leftmost visible page and v is the fraction (0 to 1) toward the next page, so
        // the indicator slides smoothly between tabs.
        tabScroll.scroll(i, v);
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the label colours in step when the user swipes instead of tapping.
        selectTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
