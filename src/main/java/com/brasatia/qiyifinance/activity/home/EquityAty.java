/*
 * Shows a paged list of equity account records fetched from the account-detail endpoint, with the
 * running total in sumView and a centred tip when nothing comes back. initData creates equityList
 * and its adapter and requests page 1 of this month. initView and processingLogic then wire up
 * pull-to-refresh, load-more, item taps, the add popup and the month picker. queryMode decides
 * which loader every refresh, load-more, tip tap and returning screen uses, and each loader's
 * callback rewrites the shared list in place. Whenever the server reports another page, the
 * callback appends a blank AccountDetailBean to the end of the list.
 */
package com.brasatia.qiyifinance.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.adapter.EquityAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 股本页面
 */
public class EquityAty extends BaseActivity implements View.OnClickListener, EquityAdapter.EquityLoadMoreListener {
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton addButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EquityAdapter equityAdapter;
    /**
     * The loaders clear, trim and extend this same instance, then call notifyDataSetChanged on the
     * adapter that was built with it in initData. When another page exists, the last element is a
     * blank placeholder bean rather than a record.
     */
    private List<AccountDetailBean> equityList;
    private FrameLayout timeLayout;
    private PopupWindow datePopup;
    private LayoutInflater layoutInflater;
    private View shadowView;
    private RelativeLayout contentLayout;
    private PopupWindow addPopup;
    private Button sureButton;
    private Button cancelButton;
    private TextView sumView;
    private DatePicker datePicker;
    private LinearLayout emptyTipLayout;
    /**
     * The page that onLoad asks for next in the this-month mode, and also in getEquityList. A
     * page-1 request resets it to 1, and a successful response raises it to pageNum + 1 only when
     * the server reports a next page.
     */
    private int monthPageNum = 1;
    /**
     * The same counter for the picked-month query. It is reset on page-1 requests and advanced
     * only by getEquityListByDate's success path.
     */
    private int datePageNum = 1;

    /**
     * 查询方式：为 "serchByData" 时按日期查询，否则查询本月内
     */
    private String queryMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_equity);
    }

    /**
     * The adapter must exist before initView hands it to the RecyclerView, so this has to run
     * before initView. The page-1 request fills the list asynchronously, and its callback touches
     * views that initView looks up.
     */
    @Override
    public void initData() {
        equityList = new ArrayList<>();
        equityAdapter = new EquityAdapter(EquityAty.this, equityList, this);
        getEquityListByThisMonth(1);
    }

    /**
     * The adapter calls this through EquityLoadMoreListener. It asks for the page stored by the
     * last successful response in the current mode. For example, after page 1 reports a next page,
     * monthPageNum is 2, so this requests page 2, and that callback swaps the trailing placeholder
     * for the new rows.
     */
    @Override
    public void onLoad() {
        if (queryMode.equals("serchByData")) {
            // 通过日期查询
            getEquityListByDate(datePageNum);
        } else {
            getEquityListByThisMonth(monthPageNum);
        }
    }


    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.txtv_title);
        titleView.setText("股本");
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);
        backButton.setBackgroundResource(R.drawable.img_back);
        addButton.setBackgroundResource(R.drawable.img_add);
        timeLayout = (FrameLayout) findViewById(R.id.lay_detail_time);

        // Both popups are inflated with this inflater, so it must be set before initDatePopup and
        // initAddPopup run. Both popups are anchored at the bottom of contentLayout with
        // shadowView behind them.
        layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        //获得阴影框
        shadowView = findViewById(R.id.v_shadow);
        //获得布局
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        // 初始化时间弹窗
        initDatePopup();


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(equityAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        //下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, so the callback clears the list instead of
                // appending to it, and the mode's page counter returns to 1.
                if (queryMode.equals("serchByData")) {
                    // 通过日期查询
                    getEquityListByDate(1);
                } else {
                    getEquityListByThisMonth(1);
                }
            }
        });

        // Tapping a row opens IncreaseEquityAty in "update" mode with that row's bean, using
        // request code 1012. The Serializable cast throws at run time if AccountDetailBean does
        // not implement Serializable.
        equityAdapter.setOnItemClickListener(new EquityAdapter.EquityItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(EquityAty.this, IncreaseEquityAty.class);
                intent.putExtra("EquityBean", (Serializable) equityList.get(position));
                intent.putExtra("type", "update");
                intent.putExtra("KEY_EQUITY_SKIP", "KEY_EQUITY_SKIP_LVITEM");
                startActivityForResult(intent, 1012);
            }
        });

        initAddPopup();


        sumView = (TextView) findViewById(R.id.txt_sum);

        // The loaders show this layout, with child 0 visible and child 1 hidden, when a response
        // leaves the list empty, and they hide the refresh layout at the same time. Tapping it
        // makes the list visible again and reloads page 1 of the current mode.
        emptyTipLayout = (LinearLayout) findViewById(R.id.lay_center_tip);
        emptyTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 页面中心提示，点击刷新当前页面
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                if (queryMode.equals("serchByData")) {
                    // 通过日期查询
                    getEquityListByDate(1);
                } else {
                    getEquityListByThisMonth(1);
                }

            }
        });

    }

    /**
     * 获取本月内的股本
     */
    public void getEquityListByThisMonth(final int pageNum) {

        // The callback checks pageNum, the page this call requested, not monthPageNum, to decide
        // whether to clear, so a response for a later page never clears the list.
        if (pageNum == 1) {
            monthPageNum = 1;
        }

        // Only the page number and the fixed account and query filters are sent. Any other request
        // data is up to HttpUtils.
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", pageNum + "");
        // 股本
        params.put("accountType", "4");
        // 本月内
        params.put("queryType", "4");
        String url = "https://api.example/detail/listPageByAccount";
        // The request runs asynchronously, and both callbacks act on views and equityList, so they
        // rely on the activity's views still being set up when the response arrives.
        HttpUtils.get(EquityAty.this, params, url,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failure only stops the spinner and shows the exception text. The list
                        // and monthPageNum stay as they were, so the next load-more asks for the
                        // same page again.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(EquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The response string is first read as the base envelope to get the code.
                        // On code 0 the same string is parsed a second time into the full list
                        // model.
                        Bean_S_Base bean = JsonUtils.getModle(response,
                                Bean_S_Base.class);
                        switch (bean.getCode()) {
                            case 0://返回成功

                                // 获取列表数据成功
                                AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                                if (accountDetailListBean != null) {
                                    // The total is replaced by the statistics in each page's
                                    // response, so it shows the latest page's figure.
                                    sumView.setText("合计：￥ " + accountDetailListBean.getData().getStatistics().getCheckSum());
                                    // Page 1 replaces everything. A later page first drops the
                                    // placeholder left by the previous response. For example, page
                                    // 1 with 10 rows and a next page leaves 11 entries. Page 2
                                    // with 5 rows and no next page removes the placeholder, giving
                                    // 10, then adds 5, giving 15 with no placeholder.
                                    if (pageNum == 1) {
                                        equityList.clear();
                                    } else {
                                        // 删除最后一项
                                        equityList.remove(equityList.size() - 1);
                                    }
                                    // 加载数据
                                    equityList.addAll(accountDetailListBean.getData().getDataList());
                                    // 判断是否还有下一页
                                    if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()) {
                                        // When there is no next page the counter is left alone and
                                        // no placeholder is added, so the list simply ends.
                                        monthPageNum = pageNum + 1;
                                        equityList.add(new AccountDetailBean());
                                    }
                                    equityAdapter.notifyDataSetChanged();
                                    // The size includes any placeholder, so the tip only appears
                                    // when the page is empty and no next page is reported.
                                    if (equityList.size() == 0) {
                                        // 居中显示提示信息
                                        emptyTipLayout.setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.GONE);

                                    } else {
                                        emptyTipLayout.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {

                                    Toast.makeText(
                                            EquityAty.this,
                                            bean.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            // Code 101 blanks the stored token, finishes every activity held by
                            // ActivityStack and then starts LoginAty. Nothing in the list changes.
                            case 101://登录失效
                                ToastHelper.startShortToast("您已掉线，请重新登录", EquityAty.this);
                                //清除登录信息
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                //启动登录界面
                                Intent intent = new Intent(EquityAty.this, LoginAty.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent);

                                break;
                            // The empty-string prefix turns a null message into the text "null"
                            // instead of passing null to makeText.
                            default:
                                Toast.makeText(EquityAty.this,
                                        "" + bean.getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }

                    }
                });


    }

    /**
     * 查询方式
     * 1.按发生日期查询
     */
    public void getEquityListByDate(final int pageNum) {

        // Pages are counted in datePageNum, so this mode keeps its own position apart from
        // monthPageNum.
        if (pageNum == 1) {
            datePageNum = 1;
        }

        int year = datePicker.getYear();
        // DatePicker months are zero-based, hence the + 1. The month is then zero-padded. For
        // example, index 2 gives month 3 and the text "03", so the range starts at Y-03-01.
        int month = datePicker.getMonth() + 1;
        // The range runs from the first of the picked month to the day DateUtils2 returns for that
        // year and month. The picker's day value is never read, which fits the hidden day column.
        int day = DateUtils2.getDaysByYearMonth(year, month);
        String Strmonth;
        if (month < 10) {
            Strmonth = "0" + month;
        } else {
            Strmonth = month + "";
        }
        String startTime = year + "-" + Strmonth + "-01";
        // The end date is built from the unpadded day number, so its day part is whatever digits
        // DateUtils2 returned.
        String endTime = year + "-" + Strmonth + "-" + day;

        Map<String, String> params = new HashMap<>();
        params.put("currentPage", pageNum + "");
        // 股本
        params.put("accountType", "4");
        // 1：按发生日期查询
        params.put("queryType", "1");
        // 开始日期
        params.put("beginDate", startTime);
        // 结束日期
        params.put("endDate", endTime);

        String url = "https://api.example/detail/listPageByAccount";
        HttpUtils.get(this, params, url,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // As in the this-month loader, a failure leaves the list and datePageNum
                        // untouched.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(EquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        swipeRefreshLayout.setRefreshing(false);
                        Bean_S_Base bean = JsonUtils.getModle(response,
                                Bean_S_Base.class);
                        // The codes are handled as in getEquityListByThisMonth, except that paging
                        // advances datePageNum.
                        switch (bean.getCode()) {
                            case 0://返回成功

                                // 获取列表数据成功
                                AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                                if (accountDetailListBean != null) {
                                    sumView.setText("合计：￥ " + accountDetailListBean.getData().getStatistics().getCheckSum());
                                    // The trimming and placeholder rules are the same as in the
                                    // this-month loader, so a later page always expects the
                                    // placeholder to be the last element.
                                    if (pageNum == 1) {
                                        equityList.clear();
                                    } else {
                                        // 删除最后一项
                                        equityList.remove(equityList.size() - 1);
                                    }
                                    // 加载数据
                                    equityList.addAll(accountDetailListBean.getData().getDataList());
                                    // 判断是否还有下一页
                                    if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()) {
                                        // 如果还有下一页加载
                                        datePageNum = pageNum + 1;
                                        // The placeholder is appended only when the server reports
                                        // a next page. The adapter's load-more then comes back
                                        // through onLoad with datePageNum.
                                        equityList.add(new AccountDetailBean());
                                    }
                                    equityAdapter.notifyDataSetChanged();
                                    if (equityList.size() == 0) {
                                        // 居中显示提示信息
                                        emptyTipLayout.setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                    } else {
                                        emptyTipLayout.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {

                                    Toast.makeText(
                                            EquityAty.this,
                                            bean.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            case 101://登录失效
                                ToastHelper.startShortToast("您已掉线，请重新登录", EquityAty.this);
                                //清除登录信息
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                //启动登录界面
                                Intent intent = new Intent(EquityAty.this, LoginAty.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent);

                                break;
                            default:
                                Toast.makeText(EquityAty.this,
                                        "" + bean.getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }

                    }
                });
    }


    /**
     * 不限查询方式，获取股本列表
     *
     * @param pageNum 页码
     */
    public void getEquityList(final int pageNum) {
        // The request sends no queryType or dates, so the server's unfiltered listing is paged. It
        // shares monthPageNum with the this-month loader, so page numbers from either call feed
        // the same counter.
        if (pageNum == 1) {
            monthPageNum = 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("currentPage", pageNum + "");
        // 股本
        params.put("accountType", "4");

        String url = "https://api.example/detail/listPageByAccount";
        HttpUtils.get(this, params, url,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(EquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        swipeRefreshLayout.setRefreshing(false);
                        Bean_S_Base bean = JsonUtils.getModle(response,
                                Bean_S_Base.class);
                        switch (bean.getCode()) {
                            case 0://返回成功
                                // 获取列表数据成功
                                AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                                // The row count is logged from the parsed model before the null
                                // check that follows.
                                Log.i("######ddd  size=", "" + accountDetailListBean.getData().getDataList().size());
                                if (accountDetailListBean != null) {
                                    sumView.setText("合计：￥ " + accountDetailListBean.getData().getStatistics().getCheckSum());
                                    if (pageNum == 1) {
                                        equityList.clear();
                                    } else {
                                        // 删除最后一项
                                        equityList.remove(equityList.size() - 1);
                                    }
                                    // 加载数据
                                    equityList.addAll(accountDetailListBean.getData().getDataList());
                                    // 判断是否还有下一页
                                    if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()) {
                                        // Success here moves monthPageNum on, exactly as the
                                        // this-month loader does.
                                        monthPageNum = pageNum + 1;
                                        equityList.add(new AccountDetailBean());
                                    }
                                    equityAdapter.notifyDataSetChanged();
                                    if (equityList.size() == 0) {
                                        // 居中显示提示信息
                                        emptyTipLayout.setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                        emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.GONE);

                                    } else {
                                        emptyTipLayout.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    }

                                } else {

                                    Toast.makeText(
                                            EquityAty.this,
                                            bean.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                break;
                            case 101://登录失效
                                ToastHelper.startShortToast("您已掉线，请重新登录", EquityAty.this);
                                //清除登录信息
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                //启动登录界面
                                Intent intent = new Intent(EquityAty.this, LoginAty.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent);
                                break;
                            default:
                                Toast.makeText(EquityAty.this,
                                        "" + bean.getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }

                    }
                });


    }

    /**
     * 添加股本按钮弹窗
     */
    private void initAddPopup() {
        // The popup is full screen and focusable, which the constructor's fourth argument sets. A
        // tap on v_space, the area around the menu, dismisses it.
        View popupView = layoutInflater
                .inflate(R.layout.layout_equity, null, false);
        addPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopup.dismiss();
            }
        });

        // Every way of closing the popup runs the dismiss listener, so the shadow fades out and is
        // set GONE whether the user tapped outside or picked an item.
        addPopup.setAnimationStyle(R.style.popup_anim_style);
        // 弹窗消失时隐藏阴影
        addPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // GONE才能隐藏鼠标事件
                shadowView.startAnimation(AnimationUtils.loadAnimation(
                        EquityAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        // 各个按钮的点击监听
        popupView.findViewById(R.id.item_add_equity).setOnClickListener(this);
        // Both menu items send their clicks to this activity's onClick, which tells them apart by
        // view id.
        popupView.findViewById(R.id.item_recede_equity).setOnClickListener(this);
    }

    //弹出弹窗
    public void showPop() {
        // Calling this while the popup is showing closes it instead. The null guard covers any
        // call made before initAddPopup has run. The shadow is shown before the popup opens, and
        // the dismiss listener hides it again.
        if (addPopup != null) {
            if (addPopup.isShowing()) {
                addPopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(
                        EquityAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                addPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }

        }
    }


    @Override
    public void onClick(View v) {
        // In the shown code, only the two popup items register this activity as their listener.
        // The popup is dismissed after the target screen has been started.
        switch (v.getId()) {
            // 添加股本
            case R.id.item_add_equity:
                addEquity();
                // 点击后关闭弹窗
                addPopup.dismiss();
                break;

            // 撤回股本
            case R.id.item_recede_equity:
                recedeEquity();
                // 点击后关闭弹窗
                addPopup.dismiss();
                break;
        }
    }

    @Override
    public void processingLogic() {
        // These listeners use views looked up in initView, so this must run after it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePop();
            }
        });
    }

    // 增加股本
    public void addEquity() {

        // Adding and withdrawing both use request code 1009 and the same skip key; only the "type"
        // extra tells IncreaseEquityAty which to do. The list reloads in onActivityResult only if
        // that screen returns one of the handled result codes.
        Intent intent = new Intent(this, IncreaseEquityAty.class);
        intent.putExtra("KEY_EQUITY_SKIP", "KEY_EQUITY_SKIP_ADD");
        intent.putExtra("type", "addEquity");
        startActivityForResult(intent, 1009);
    }

    // 撤回股本
    public void recedeEquity() {
        Intent intent = new Intent(this, IncreaseEquityAty.class);
        intent.putExtra("KEY_EQUITY_SKIP", "KEY_EQUITY_SKIP_ADD");
        intent.putExtra("type", "recedeEquity");
        startActivityForResult(intent, 1009);
    }

    /**
     * 初始化时间选择弹窗
     */
    private void initDatePopup() {
        // Built like the add popup, but it also owns datePicker, which getEquityListByDate reads.
        // That loader cannot run before this method. At the end, the method hides the picker's day
        // column and copies the picker's starting year and month into the time label.
        View popupView = layoutInflater
                .inflate(R.layout.layout_popup_datepicker, null, false);
        datePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });

        // This is the only assignment of datePicker. It holds the month that every date query
        // uses, including refreshes and load-more after the popup has closed.
        datePicker = (DatePicker) popupView.findViewById(R.id.date_picker);

        datePopup.setAnimationStyle(R.style.popup_anim_style);
        // 弹窗消失时隐藏阴影
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // GONE才能隐藏鼠标事件
                shadowView.startAnimation(AnimationUtils.loadAnimation(
                        EquityAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        sureButton = (Button) popupView.findViewById(R.id.btn_sure);
        // Confirming hides the day column again, writes the picked year and month into the label
        // as "Y年M月", and reloads page 1. That load clears the current list whichever mode filled
        // it.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏day
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((TextView) timeLayout.getChildAt(0)).setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月");
                getEquityListByDate(1);
                datePopup.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the popup. The picker keeps any change the user made, and
                // later date queries still read it.
                datePopup.dismiss();
            }
        });
        // 隐藏day
        ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        ((TextView) timeLayout.getChildAt(0)).setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月");

    }


    //弹出弹窗
    public void showTimePop() {
        // The mode switches as soon as the popup opens, even if the user then cancels. From then
        // on, refresh and load-more use whatever month the picker holds.
        queryMode = "serchByData";
        if (datePopup != null) {
            if (datePopup.isShowing()) {
                datePopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                datePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on the result code, not the request code. Each of the three codes reloads
        // page 1 of the query that queryMode selects.
        switch (resultCode) {
            // Any other result code, including the platform's standard OK and cancel codes, leaves
            // the list as it is.
            case 1009:
            case 1012:
            case 1015:
                if (queryMode.equals("serchByData")) {
                    getEquityListByDate(1);
                } else {
                    getEquityListByThisMonth(1);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
