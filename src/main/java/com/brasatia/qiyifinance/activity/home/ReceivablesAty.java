/*
 * Shows the receivables ledger in three swipeable tabs, each an AccountDetailFragment, with a tab
 * bar and a TabScroll indicator that track the ViewPager. Clicks and swipes converge on selectTab,
 * which restyles the tabs, binds the search button to the right search screen and moves the pager.
 * Search criteria return through onActivityResult, are stored in the activity's fields and are
 * passed to the fragment of the tab in use. initView finds the views and builds the fragments
 * before calling setupTabs, which relies on both.
 */
package com.brasatia.qiyifinance.activity.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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

public class ReceivablesAty extends BaseActivity2 implements ViewPager.OnPageChangeListener {
    private TextView uncollectedTab, receivedTab, summaryTab, titleText;
    private TabScroll tabScroll;
    /**
     * Indexed by pager position; selectTab styles these by index, so the order must match the
     * fragment list in setupTabs.
     */
    private TextView[] tabViews;
    private ViewPager viewPager;
    private Fragment[] fragments;
    private SimpleFragmentAdapter pagerAdapter;
    private ImageButton leftButton, rightButton;
    private AccountDetailFragment uncollectedFragment, receivedFragment, summaryFragment;

    /**
     * Criteria from the most recent search result; queryType starts at "0" and the others at null,
     * and a missing extra stores null.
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
     * Tab set by the last selectTab call; onActivityResult uses it to choose the fragment for an
     * 11001 result.
     */
    private int currentIndex = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receivable);
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.txtv_title);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightButton.setBackgroundResource(R.drawable.search_white_icon);
        uncollectedTab = (TextView) findViewById(R.id.txtv_tab_uncollected);
        receivedTab = (TextView) findViewById(R.id.txtv_tab_received);
        summaryTab = (TextView) findViewById(R.id.txtv_tab_summary);
        tabScroll = (TabScroll) findViewById(R.id.id_tab_scroll);
        viewPager = (ViewPager) findViewById(R.id.id_viewPager);
        tabScroll.setPaintColor(getResources().getColor(R.color.orange_theme));
        titleText.setText(getResources().getString(R.string.s_txtv_tab_uncollected_money));
        // Built before setupTabs, which reads these fields; the second constructor argument
        // matches each tab's pager position.
        uncollectedFragment = new AccountDetailFragment(1, 0);
        receivedFragment = new AccountDetailFragment(2, 1);
        summaryFragment = new AccountDetailFragment(5, 2);
        setupTabs();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(searchClickListener);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    private void setupTabs() {
        // Tabs, fragments and adapter list share the 0 to 2 order, so a tab index, fragment index
        // and pager position refer to the same page.
        tabViews = new TextView[3];
        tabViews[0] = uncollectedTab;
        tabViews[1] = receivedTab;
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
        fragments[0] = uncollectedFragment;
        list.add(uncollectedFragment);

        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        fragments[1] = receivedFragment;
        list.add(receivedFragment);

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
        // Each indicator segment is a third of the screen width, e.g. 720 px / 3 = 240 px.
        tabScroll.setItemLen(width / list.size());
        pagerAdapter = new SimpleFragmentAdapter(fm, list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Three pages with a limit of 2 keep all fragments retained from any page, so a search
        // result can reach a tab that is not in view.
        viewPager.setOffscreenPageLimit(2);
        selectTab(0);

        // Places the indicator under the first tab at start, before any swipe.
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

        // Tabs 0 and 1 open InquiryAty under 11001; tab 2 opens InquiryOtherAty under 11002, which
        // fills fewer criteria.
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
        // When reached from onPageSelected the pager is already on this item, and setCurrentItem
        // to the current item does not fire onPageSelected, so no loop forms.
        viewPager.setCurrentItem(tab);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the swipe fraction through, e.g. position 1 with offset 0.25 is a quarter of the
        // way from the second page to the third.
        tabScroll.scroll(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Request code 11001 sends the returned criteria to the uncollected or received fragment.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReceivablesAty.this, InquiryAty.class);
            startActivityForResult(intent, 11001);
        }
    };

    /**
     * Request code 11002 sends the returned criteria to summaryFragment.
     */
    private View.OnClickListener otherSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReceivablesAty.this, InquiryOtherAty.class);
            startActivityForResult(intent, 11002);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; a null Intent, as when the search screen closes without a
        // result, leaves the stored criteria untouched.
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
                // 11001 is started from tabs 0 and 1 only, so a non-zero index here means the
                // received tab.
                if (currentIndex == 0) {
                    uncollectedFragment.setSchText(queryType, beginDate, endDate, remark, staffId, projectId, departmentId, customerSupplierId, square);
                } else {
                    receivedFragment.setSchText(queryType, beginDate, endDate, remark, staffId, projectId, departmentId, customerSupplierId, square);
                }
            } else if (11002 == requestCode) {
                // Only five extras are read; remark, staffId, projectId and departmentId keep what
                // the last 11001 result stored, or null if none, and go to summaryFragment with
                // the rest.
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
