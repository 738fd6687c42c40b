/*
 * Bookkeeping home screen with three pages switched by tabs: a summary list, an account-list
 * fragment and an account-book grid. Buttons open the record, management, report, user and audit
 * screens. onResume refetches the summary and the book list on every return, and each reply
 * rebuilds its list in place. Record buttons either open RecordAty directly with a KEY_OUTIN_TYPE,
 * or for types 4 to 7 first pick a counterparty in ContactCompanyAty using the type as request
 * code. onActivityResult then forwards that pick and code to RecordAty. A code-101 reply goes
 * through logout.
 */
package com.brasatia.qiyifinance.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.activity.home.ContactCompanyAty;
import com.brasatia.qiyifinance.activity.manage.AccountDetailAty;
import com.brasatia.qiyifinance.activity.manage.ChildUserManageAty;
import com.brasatia.qiyifinance.activity.manage.ManageAty;
import com.brasatia.qiyifinance.activity.report.ReportFormsAty;
import com.brasatia.qiyifinance.adapter.AccountBookAdapter;
import com.brasatia.qiyifinance.adapter.HomeListAdapter;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBookBean;
import com.brasatia.qiyifinance.bean.HomeDataBean;
import com.brasatia.qiyifinance.bean.HomeModeBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 记账首页：功能列表、账户、账本三页，记一笔，以及管理、报表、用户、审核入口
 */
public class MainAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView homeTab, accountTab, bookTab;

    // 功能列表
    private RecyclerView homeListView;
    private HomeListAdapter homeAdapter;
    private List<HomeModeBean> homeItems;

    // 账户
    private View accountLayout;

    // 账本
    private View bookLayout;
    private TextView bookEditView;
    private GridView bookGridView;
    private AccountBookAdapter bookAdapter;
    private List<AccountBookBean> books;
    /**
     * Toggled by the edit button. It drives both the button label and the adapter's delete marks.
     */
    private boolean bookEditing = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_home);
    }

    @Override
    public void initData() {
        homeItems = new ArrayList<>();
        homeAdapter = new HomeListAdapter(this, homeItems);
        books = new ArrayList<>();
        bookAdapter = new AccountBookAdapter(this, books);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        titleView = (TextView) findViewById(R.id.txtv_title);

        homeTab = (TextView) findViewById(R.id.txtv_tab_home);
        accountTab = (TextView) findViewById(R.id.txtv_tab_account);
        bookTab = (TextView) findViewById(R.id.txtv_tab_book);

        homeListView = (RecyclerView) findViewById(R.id.rv_home_list);
        homeListView.setLayoutManager(new LinearLayoutManager(this));
        homeListView.setAdapter(homeAdapter);
        // Filling the list from an empty DataBean makes the eight rows appear before the first
        // reply; requestHomeData later rebuilds them with real figures.
        showHomeData(new HomeDataBean.DataBean());

        accountLayout = findViewById(R.id.fl_account);
        // After the activity is recreated, the fragment manager restores the fragment into
        // fl_account. Adding only when none is found keeps a second copy from being stacked on
        // top.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_account) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_account, new AccountListFragment()).commit();
        }

        bookLayout = findViewById(R.id.ll_book);
        bookEditView = (TextView) findViewById(R.id.txtv_book_edit);
        bookGridView = (GridView) findViewById(R.id.gv_book);
        bookGridView.setAdapter(bookAdapter);

        // Every id here is sent to onClick. Each must exist in activity_main_home, because the
        // findViewById result is used without a null check.
        int[] clickIds = {R.id.imgbtn_left, R.id.txtv_tab_home, R.id.txtv_tab_account, R.id.txtv_tab_book,
                R.id.txtv_book_edit, R.id.txtv_record_out, R.id.txtv_record_in, R.id.txtv_record_transfer,
                R.id.txtv_record_receivable, R.id.txtv_record_payable, R.id.txtv_record_gain, R.id.txtv_record_pay,
                R.id.txtv_record_borrow, R.id.txtv_record_lend, R.id.txtv_manage, R.id.txtv_report,
                R.id.txtv_user_manage, R.id.txtv_audit};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The screen opens on the summary page with its tab highlighted.
        showPage(homeTab);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从记账、账本编辑等页面回来时刷新
        requestHomeData();
        requestBookList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_tab_home:
            case R.id.txtv_tab_account:
            case R.id.txtv_tab_book:
                showPage(v);
                break;
            case R.id.txtv_book_edit:
                // Example: the first tap sets true, the label reads "完成" and delete marks show; a
                // second tap reverses all three.
                bookEditing = !bookEditing;
                bookEditView.setText(bookEditing ? "完成" : "编辑");
                bookAdapter.setShowDelet(bookEditing);
                break;
            case R.id.txtv_record_out://支出
                // Types 1, 2, 3, 14 and 15 go straight to RecordAty unchanged as KEY_OUTIN_TYPE.
                startRecord(1);
                break;
            case R.id.txtv_record_in://收入
                startRecord(2);
                break;
            case R.id.txtv_record_transfer://转账
                startRecord(3);
                break;
            case R.id.txtv_record_receivable://应收
                startRecord(14);
                break;
            case R.id.txtv_record_payable://应付
                startRecord(15);
                break;
            case R.id.txtv_record_gain://收款
                // Types 4 to 7 need a counterparty first, so they go through pickContact instead.
                pickContact(4);
                break;
            case R.id.txtv_record_pay://付款
                pickContact(5);
                break;
            case R.id.txtv_record_borrow://借入
                pickContact(6);
                break;
            case R.id.txtv_record_lend://借出
                pickContact(7);
                break;
            case R.id.txtv_manage:
                startActivity(new Intent(this, ManageAty.class));
                break;
            case R.id.txtv_report:
                startActivity(new Intent(this, ReportFormsAty.class));
                break;
            case R.id.txtv_user_manage:
                startActivity(new Intent(this, ChildUserManageAty.class));
                break;
            case R.id.txtv_audit:
                startActivity(new Intent(this, AccountDetailAty.class));
                break;
        }
    }

    private void startRecord(int outInType) {
        Intent intent = new Intent(this, RecordAty.class);
        intent.putExtra("KEY_OUTIN_TYPE", outInType);
        startActivity(intent);
    }

    /**
     * 收款、付款、借入、借出先选往来单位，其结果（fragment 与 ClientBean/ProviderBean/StaffBean）交给记账页
     */
    private void pickContact(int outInType) {
        // The request code doubles as the record type, so onActivityResult can recover which
        // button started the pick.
        startActivityForResult(new Intent(this, ContactCompanyAty.class), outInType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1008 with data continues; a cancel or any other code does nothing.
        // Example: tapping 付款 sends request code 5, so RecordAty opens with the picker's extras
        // plus KEY_OUTIN_TYPE 5.
        if (resultCode == 1008 && data != null) {
            Intent intent = new Intent(this, RecordAty.class);
            intent.putExtras(data);
            // Put after putExtras, so the record type wins if the picker's extras contain a key of
            // the same name.
            intent.putExtra("KEY_OUTIN_TYPE", requestCode);
            startActivity(intent);
        }
    }

    /**
     * 显示所点标签对应的一页
     */
    private void showPage(View tab) {
        // Exactly one of the three pages is visible for any of the three tabs.
        homeListView.setVisibility(tab == homeTab ? View.VISIBLE : View.GONE);
        accountLayout.setVisibility(tab == accountTab ? View.VISIBLE : View.GONE);
        bookLayout.setVisibility(tab == bookTab ? View.VISIBLE : View.GONE);
        for (TextView t : new TextView[]{homeTab, accountTab, bookTab}) {
            // The selected tab's text is blue (#2F86E8) and the others are dark grey (#333333).
            t.setTextColor(Color.parseColor(t == tab ? "#2F86E8" : "#333333"));
        }
    }

    /**
     * 功能列表的行，顺序即 HomeListAdapter 点击的位置：0 收入，1 支出，2 收支，3 应收款，4 应付款，5 股权，6 分红，最后一行是页脚
     */
    private void showHomeData(HomeDataBean.DataBean data) {
        // Clearing first keeps exactly eight rows however many replies arrive.
        homeItems.clear();
        // The first argument is non-empty only on the first row of each group (本月收支, 往来, 股东).
        homeItems.add(new HomeModeBean("本月收支", 0, "收入", JsonUtils.getContext(data.getSumIn(), "0.00")));
        homeItems.add(new HomeModeBean("", 0, "支出", JsonUtils.getContext(data.getSumOut(), "0.00")));
        homeItems.add(new HomeModeBean("", 0, "收支", JsonUtils.getContext(data.getProfit(), "0.00")));
        homeItems.add(new HomeModeBean("往来", 0, "应收款", JsonUtils.getContext(data.getReceiveSum(), "0.00")));
        homeItems.add(new HomeModeBean("", 0, "应付款", JsonUtils.getContext(data.getPaySum(), "0.00")));
        homeItems.add(new HomeModeBean("股东", 0, "股权", ""));
        homeItems.add(new HomeModeBean("", 0, "分红", ""));
        homeItems.add(new HomeModeBean("", 0, "", ""));
        homeAdapter.notifyDataSetChanged();
        // The title changes only for a non-empty book name; otherwise it keeps its previous text.
        if (!JsonUtils.isStringNull(data.getAccoutBookName())) {
            titleView.setText(data.getAccoutBookName());
        }
    }

    /**
     * 首页汇总：本月收入、支出、利润，应收、应付合计
     */
    private void requestHomeData() {
        HttpUtils.get(this, "https://api.example/home/homeDataForMobile", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MainAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()) {
                    case 0:
                        // The same response is parsed a second time, into HomeDataBean, now that
                        // code 0 has been confirmed.
                        HomeDataBean homeData = JsonUtils.getModle(response, HomeDataBean.class);
                        showHomeData(homeData.getData());
                        break;
                    case 101:
                        logout();
                        break;
                    default:
                        Toast.makeText(MainAty.this, "" + sBase.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 账本列表
     */
    private void requestBookList() {
        HttpUtils.get(this, "https://books.example/accountbook/list", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MainAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()) {
                    case 0:
                        String dataJson = JsonUtils.getString(response, "data");
                        String listJson = JsonUtils.getString(dataJson, "dataList");
                        List<AccountBookBean> bookList = JsonUtils.getGson().fromJson(listJson, new TypeToken<List<AccountBookBean>>() {
                        }.getType());
                        // Clearing before adding makes the grid mirror the reply; a null list
                        // leaves it empty.
                        books.clear();
                        if (bookList != null) {
                            books.addAll(bookList);
                        }
                        bookAdapter.notifyDataSetChanged();
                        break;
                    case 101:
                        logout();
                        break;
                    default:
                        Toast.makeText(MainAty.this, "" + sBase.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Shared by both requests: shows the toast, clears the stored token, finishes every tracked
     * activity, and opens LoginAty with CLEAR_TOP.
     */
    private void logout() {
        ToastHelper.startShortToast("您已掉线，请重新登录", MainAty.this);
        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
        Intent intent = new Intent(MainAty.this, LoginAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityStack.finishAll();
        startActivity(intent);
    }
}
