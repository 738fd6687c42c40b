/*
 * Shows the payable ledger as three swipeable tabs, each an AccountDetailFragment, with a tab bar
 * and a TabScroll indicator that follow the ViewPager. Tab clicks and page swipes both go through
 * selectTab, which restyles the tabs, points the search button at the matching search screen and
 * moves the pager. Search results come back through onActivityResult, are kept in the activity's
 * query fields and are passed to the fragment for the tab that started the search. initView looks
 * up every view and builds the fragments before it calls setupTabs, which needs both.
 */
package com.brasatia.qiyifinance.activity.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasatia.qiyifinance.adapter.SimpleFragmentAdapter;
import com.brasatia.qiyifinance.ledger.AccountDetailFragment;
import com.brasatia.qiyifinance.base.BaseActivity2;
import com.brasatia.qiyifinance.ui.TabScroll;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.List;

public class PayableAty extends BaseActivity2 implements ViewPager.OnPageChangeListener {
    private TextView dueTab, paidTab, summaryTab, titleText;
    private TabScroll tabScroll;
    /**
     * Indexed by pager position; selectTab styles these by index, so their order must match the
     * fragment list built in setupTabs.
     */
    private TextView[] tabViews;

    private ViewPager viewPager;
    private Fragment[] fragments;
    private SimpleFragmentAdapter pagerAdapter;

    Handler handler = new Handler();

    private ImageButton leftButton, rightButton;

    private AccountDetailFragment dueFragment, paidFragment, summaryFragment;

    private static int pageIndex;

    /**
     * Criteria from the latest search result. queryType starts at "0" and the rest start null;
     * getStringExtra returns null for any extra the search screen did not set.
     */
    private String queryType = "0";
    private String beginDate;
    private String endDate;
    private String remark;
    private String staffId;
    private String projectId;
    private String departmentId;
    private String customerSupplierId;
    private String square;


    /**
     * Tab chosen by the last selectTab call; onActivityResult reads it to pick the fragment that
     * receives an 11001 search.
     */
    private int currentIndex = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payable);
    }

    @Override
    public void initView() {
        pageIndex = 0;
        titleText = (TextView) findViewById(R.id.txtv_title);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightButton.setBackgroundResource(R.drawable.search_white_icon);
        dueTab = (TextView) findViewById(R.id.txtv_tab_due);
        paidTab = (TextView) findViewById(R.id.txtv_tab_paid);
        summaryTab = (TextView) findViewById(R.id.txtv_tab_summary);
        tabScroll = (TabScroll) findViewById(R.id.id_tab_scroll);
        viewPager = (ViewPager) findViewById(R.id.id_viewPager);
        tabScroll.setPaintColor(getResources().getColor(R.color.orange_theme));
        titleText.setText(getResources().getString(R.string.s_txtv_payment_monry));
        // One fragment per tab, created before setupTabs reads these fields; the second
        // constructor argument equals the tab's pager position.
        dueFragment = new AccountDetailFragment(3, 0);
        paidFragment = new AccountDetailFragment(4, 1);
        summaryFragment = new AccountDetailFragment(6, 2);
        setupTabs();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // selectTab(0) in setupTabs has already set this same listener; later selections replace
        // it per tab.
        rightButton.setOnClickListener(searchClickListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    private void setupTabs() {
        // Tabs, fragments and the adapter list are filled in the same 0 to 2 order, so a tab
        // index, fragment index and pager position all name the same page.
        tabViews = new TextView[3];
        tabViews[0] = dueTab;
        tabViews[1] = paidTab;
        tabViews[2] = summaryTab;

        FragmentManager fm = getSupportFragmentManager();

        List<Fragment> list = new ArrayList<Fragment>();
        fragments = new Fragment[3];

        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        fragments[0] = dueFragment;
        list.add(dueFragment);

        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        fragments[1] = paidFragment;
        list.add(paidFragment);

        tabViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        fragments[2] = summaryFragment;
        list.add(summaryFragment);

        tabScroll = (TabScroll) findViewById(R.id.id_tab_scroll);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Each indicator segment gets a third of the screen width, e.g. 1080 px / 3 = 360 px per
        // tab.
        tabScroll.setItemLen(width / list.size());
        pagerAdapter = new SimpleFragmentAdapter(fm, list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every fragment retained from any page, so a search
        // result can reach a fragment whose tab is not showing.
        viewPager.setOffscreenPageLimit(2);
        selectTab(0);

        // Puts the indicator under the first segment at start, without waiting for a swipe.
        tabScroll.scroll(0, 0.0F);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void selectTab(int tab) {
        for (TextView txt : tabViews) {
            txt.setTextColor(getResources().getColor(R.color.blue_theme));
        }
        tabViews[tab].setTextColor(getResources().getColor(R.color.white));

        tabViews[0].setBackground(getResources().getDrawable(R.drawable.border_activity_left));
        tabViews[1].setBackground(getResources().getDrawable(R.drawable.border_activity_mid));
        tabViews[2].setBackground(getResources().getDrawable(R.drawable.border_activity_right));

        // Tabs 0 and 1 search with InquiryAty under request 11001; tab 2 uses InquiryOtherAty
        // under 11002, whose result handler reads fewer extras.
        if (tab == 0) {
            tabViews[tab].setBackground(getResources().getDrawable(R.drawable.border_activity_left_selected));
            rightButton.setOnClickListener(searchClickListener);
        } else if (1 == tab) {
            tabViews[tab].setBackground(getResources().getDrawable(R.drawable.border_activity_mid_selected));
            rightButton.setOnClickListener(searchClickListener);
        } else if (2 == tab) {
            tabViews[tab].setBackground(getResources().getDrawable(R.drawable.border_activity_right_selected));
            rightButton.setOnClickListener(otherSearchClickListener);
        }
        currentIndex = tab;
        // From onPageSelected the pager is already on this item, and setting the current item
        // again does not fire onPageSelected, so the two methods do not loop.
        viewPager.setCurrentItem(tab);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards the swipe fraction, e.g. position 0 with offset 0.5 is halfway through a swipe
        // from the first page to the second.
        tabScroll.scroll(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }


    /**
     * Request code 11001 makes onActivityResult route the criteria to the due or paid fragment.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PayableAty.this, InquiryAty.class);
            startActivityForResult(intent, 11001);
        }
    };

    private View.OnClickListener otherSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PayableAty.this, InquiryOtherAty.class);
            startActivityForResult(intent, 11002);
        }
    };

    //获取到条件，取到查询条件的参数值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent is applied; a null Intent, as when the
        // search screen closes without a result, leaves the criteria unchanged.
        if (data != null) {
            if (11001 == requestCode) {
                queryType = data.getStringExtra("queryType");
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                remark = data.getStringExtra("remark");
                staffId = data.getStringExtra("staffId");
                projectId = data.getStringExtra("projectId");
                departmentId = data.getStringExtra("departmentId");
                customerSupplierId = data.getStringExtra("customerSupplierId");
                square = data.getStringExtra("square");
                Log.d("dd", "### mViewType === " + currentIndex);
                // 11001 is launched from tabs 0 and 1 only, so any other index here means the paid
                // tab.
                if (currentIndex == 0) {
                    dueFragment.setSchText(queryType, beginDate, endDate, remark, staffId, projectId, departmentId, customerSupplierId, square);
                } else {
                    paidFragment.setSchText(queryType, beginDate, endDate, remark, staffId, projectId, departmentId, customerSupplierId, square);
                }
            } else if (11002 == requestCode) {
                // Only five extras are read here. remark, staffId, projectId and departmentId are
                // cleared, as the summary search does not set them.
                remark = null;
                staffId = null;
                projectId = null;
                departmentId = null;
                queryType = data.getStringExtra("queryType");
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                customerSupplierId = data.getStringExtra("customerSupplierId");
                square = data.getStringExtra("square");
                summaryFragment.setSchText(queryType, beginDate, endDate, remark, staffId, projectId, departmentId, customerSupplierId, square);
            }
        }
    }

}
