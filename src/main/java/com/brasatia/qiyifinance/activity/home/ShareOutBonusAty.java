/*
 * Shows a paged list of account-detail records fetched from one endpoint with accountType "5",
 * either for the current month (queryType "4") or for a year and month picked in a popup date
 * picker (queryType "1" with a begin and end date). A RecyclerView shows the records and a text
 * view shows the total. Pull-to-refresh, the empty-tip tap and returns from the edit screen reload
 * page 1, and the adapter's load callback fetches the next page. The adapter and the fetch methods
 * share shareOutBonusList, which may end in an empty placeholder bean while more pages exist. Two
 * page counters and queryMode decide which query and which page run next. initData must run before
 * initView, because initView attaches the adapter that initData creates.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.brasatia.qiyifinance.adapter.EquityAdapter2;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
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
 * 分红管理
 */
public class ShareOutBonusAty extends BaseActivity implements EquityAdapter2.EquityLoadListener{

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton addButton;

    /**
     * Pull-to-refresh wrapper around the list; every response handler stops its spinner, and it is
     * hidden whenever the list comes back empty.
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EquityAdapter2 adapter;
    /**
     * Backing list shared with the adapter by reference, so handlers edit it in place and then
     * call notifyDataSetChanged. When the server reports another page, its last element is a blank
     * AccountDetailBean placeholder rather than a real record.
     */
    private List<AccountDetailBean> shareOutBonusList;

    private FrameLayout timeLayout;

    /**
     * Full-screen focusable popup holding the date picker, built once in initDatePopup and reused
     * by showTimePop.
     */
    private PopupWindow datePopup;
    private LayoutInflater inflater;
    /**
     * Dimming view shown with a fade-in when the popup opens and faded out and hidden by the
     * popup's dismiss listener.
     */
    private View shadowView;
    private RelativeLayout contentLayout;
    private TextView sumText;
    private DatePicker datePicker;
    private Button sureButton;
    private Button cancelButton;
    /**
     * Empty-state view; its child 0 is shown and child 1 hidden when a query returns no rows, and
     * tapping it retries page 1.
     */
    private LinearLayout emptyTipLayout;


    /**
     * Holds the next page the monthly query expects: reset to 1 when page 1 is requested and
     * advanced only when a response says another page exists.
     */
    private int thisMonthPageNum = 1;       // 本月分页
    /**
     * Same role as thisMonthPageNum, but for the date-range query.
     */
    private int dataPageNum = 1;            // 日期查询分页
    /**
     * Once a date is confirmed in the picker this becomes "serchByData", and nothing in this class
     * sets it back. Refresh, load-more and the empty-tip tap all use the date query from then on.
     */
    private String queryMode = "";          // 查询模式(按月查询="",按时间查询="serchByData")


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_equity);
    }

    @Override
    public void initData() {
        // The list and adapter are created here, before initView attaches the adapter to the
        // RecyclerView, and page 1 of the current month is requested at once.
        shareOutBonusList = new ArrayList<>();
        adapter = new EquityAdapter2(this,shareOutBonusList,this);
        getShareOutBonusListByThisMoth(1);
    }

    @Override
    public void onLoad() {
        if (queryMode.equals("serchByData")){
            getShareOutBonusListByData(dataPageNum);     // 按日期加载

        }else {
            getShareOutBonusListByThisMoth(thisMonthPageNum);    // 按月加载
        }
    }

    @Override
    public void initView() {
        sumText = (TextView) findViewById(R.id.txt_sum);
        titleText = (TextView) findViewById(R.id.txtv_title);
        titleText.setText("分红");

        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) findViewById(R.id.imgbtn_right);

        backButton.setBackgroundResource(R.drawable.img_back);
        addButton.setBackgroundResource(R.drawable.img_add);

        timeLayout = (FrameLayout) findViewById(R.id.lay_detail_time);

        // The inflater must be set before initDatePopup, which uses it to build the popup view.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        shadowView = findViewById(R.id.v_shadow);
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);

        // Runs before the RecyclerView setup; it also sets the caption in timeLayout to the
        // picker's initial year and month.
        initDatePopup();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1 of whichever query mode is active, which
                // resets that mode's counter and clears the list when the response arrives.
                if(queryMode.equals("serchByData")){
                    getShareOutBonusListByData(1);  // 按日期加载

                }else {
                    getShareOutBonusListByThisMoth(1);  // 按月加载
                }
            }
        });
        adapter.setOnItemClickListener(new EquityAdapter2.EquityItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the edit screen with the tapped record and a mode string telling it the
                // entry came from a list item; request code 1011.
                Intent intent = new Intent(ShareOutBonusAty.this,IncreaseShareOutBonusAty.class);
                intent.putExtra("ShareOutBonusBean", (Serializable) shareOutBonusList.get(position));
                intent.putExtra("KEY_SHARE_OUT_BONUS_SKIP","KEY_SHARE_OUT_BONUS_SKIP_LVITEM");
                startActivityForResult(intent,1011);
            }
        });

        emptyTipLayout = (LinearLayout) findViewById(R.id.lay_center_tip);
        emptyTipLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh layout was hidden when the empty tip appeared, so it is shown again
                // before page 1 is re-queried.
                refreshLayout.setVisibility(View.VISIBLE);
                if (queryMode.equals("serchByData")){
                    getShareOutBonusListByData(1);

                }else {
                    getShareOutBonusListByThisMoth(1);
                }
            }
        });

    }

    /**
     * 查询本月分红列表
     */
    public void getShareOutBonusListByThisMoth(final int pageNum) {
        // Resetting the counter makes the response guard accept this page-1 reply and drop any
        // later-arriving reply for an older page, for example page 2 asked for before the refresh.
        if (pageNum == 1) {
            thisMonthPageNum = 1;
        }
        Map<String, String> params = new HashMap<>();
        // Every value goes out as a string, so the page number is concatenated into one.
        params.put("currentPage", "" + pageNum);                          // 当前页面;
        params.put("accountType", "5");
        params.put("queryType","4");                  // 本月
        String url = "https://api.example/detail/listPageByAccount";
        HttpUtils.get(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(ShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                // Decodes only the common envelope first; the code field picks success, forced
                // re-login, or a message toast.
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);

                switch (bean.getCode())
                {
                    case 0:
                        // Drops replies whose page no longer matches the counter. Example: page 1
                        // arrives with hasNextPage, so the counter becomes 2 and a refresh resets
                        // it to 1; a page-2 reply arriving then is ignored.
                        if (pageNum != thisMonthPageNum) {
                            break;
                        }
                        AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                        if (accountDetailListBean != null){
                            // The total label is overwritten on every accepted page with the
                            // statistics sent in that reply.
                            sumText.setText("合计：￥ "+accountDetailListBean.getData().getStatistics().getCheckSum());

                            if (thisMonthPageNum == 1){
                                // Page 1 replaces everything; later pages first remove the
                                // trailing placeholder added by the previous page.
                                shareOutBonusList.clear();
                            }else {
                                shareOutBonusList.remove(shareOutBonusList.size()-1);
                            }

                            // Example: page 1 returns 10 rows with hasNextPage true, so the list
                            // holds 11 entries and the counter becomes 2. When page 2 returns 4
                            // rows with no next page, the placeholder is removed and the list ends
                            // with 14 real rows.
                            shareOutBonusList.addAll(accountDetailListBean.getData().getDataList());

                            if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()){
                                thisMonthPageNum = thisMonthPageNum +1;
                                shareOutBonusList.add(new AccountDetailBean());
                            }
                            adapter.notifyDataSetChanged();
                            // An empty result swaps the list for the empty tip, showing its child
                            // 0 and hiding its child 1.
                            if (shareOutBonusList.size() == 0) {
                                emptyTipLayout.setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                            }else {
                                emptyTipLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Code 101 clears the stored token, finishes every activity tracked by
                    // ActivityStack, and starts the login screen with FLAG_ACTIVITY_CLEAR_TOP.
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", ShareOutBonusAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(ShareOutBonusAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    // Any other code shows the server's message; the "" prefix turns a null
                    // message into the text "null" instead of throwing.
                    default:
                        Toast.makeText(ShareOutBonusAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 按日期查询分红列表
     */
    public void getShareOutBonusListByData(final int pageNum) {
        // Same reset and guard scheme as the monthly query, but on dataPageNum.
        if (pageNum == 1) {
            dataPageNum = 1;
        }
        // Reads the date picker at request time, so refresh and load-more reuse whatever year and
        // month it shows now, not a value saved when the user confirmed.
        int year = datePicker.getYear();
        // DatePicker months are zero-based, so picker month 2 becomes month 3, sent as "03";
        // months 10 to 12 get no padding.
        int month = datePicker.getMonth() + 1;
        // The end day is whatever DateUtils2 returns for that year and month, appended without
        // zero padding, while the begin day is always "01".
        int day = DateUtils2.getDaysByYearMonth(year, month);
        String Strmonth = "";
        if (month < 10) {
            Strmonth = "0" + month;
        } else {
            Strmonth = month + "";
        }
        String startTime = year + "-" + Strmonth + "-" + "01";
        String endTime = year + "-" + Strmonth + "-" + day;

        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "" + pageNum);                          // 当前页面;
        params.put("accountType", "5");
        // queryType "1" together with beginDate and endDate gives a whole-month range.
        params.put("queryType","1");                  // 按时间查询
        params.put("beginDate", startTime);                              // 查询开始日期;
        params.put("endDate", endTime);                                  // 查询结束日期;
        String url = "https://api.example/detail/listPageByAccount";
        HttpUtils.get(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(ShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);

                switch (bean.getCode())
                {
                    case 0:
                        if (pageNum != dataPageNum) {
                            break;
                        }
                        AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                        // Apart from the counter it uses, this branch matches the monthly handler:
                        // placeholder removal, append, a new placeholder when more pages exist,
                        // and the empty-state switch.
                        if (accountDetailListBean != null){
                            sumText.setText("合计：￥ "+accountDetailListBean.getData().getStatistics().getCheckSum());

                            if (dataPageNum == 1){
                                shareOutBonusList.clear();
                            }else {
                                shareOutBonusList.remove(shareOutBonusList.size()-1);
                            }

                            shareOutBonusList.addAll(accountDetailListBean.getData().getDataList());

                            if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()){
                                dataPageNum = dataPageNum+1;
                                shareOutBonusList.add(new AccountDetailBean());
                            }
                            adapter.notifyDataSetChanged();
                            if (shareOutBonusList.size() == 0) {
                                emptyTipLayout.setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                            }else {
                                emptyTipLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", ShareOutBonusAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(ShareOutBonusAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(ShareOutBonusAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 不限查询类型的分红列表
     */
    public void getShareOutBonusList(final int pageNum) {
        // Sends no queryType and shares thisMonthPageNum with the monthly query, so both advance
        // and guard against the same counter.
        if (pageNum == 1) {
            thisMonthPageNum = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("currentPage", "" + pageNum);                          // 当前页面;
        params.put("accountType", "5");
        String url = "https://api.example/detail/listPageByAccount";
        HttpUtils.get(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(ShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.setRefreshing(false);
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);

                switch (bean.getCode())
                {
                    case 0:
                        if (pageNum != thisMonthPageNum) {
                            break;
                        }
                        AccountDetailListBean accountDetailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                        // Unlike the other two handlers, a reply that does not parse into the list
                        // bean shows the envelope's message here.
                        if (accountDetailListBean != null){
                            sumText.setText("合计：￥ "+accountDetailListBean.getData().getStatistics().getCheckSum());

                            if (thisMonthPageNum == 1){
                                shareOutBonusList.clear();
                            }else {
                                shareOutBonusList.remove(shareOutBonusList.size()-1);
                            }

                            shareOutBonusList.addAll(accountDetailListBean.getData().getDataList());

                            if (accountDetailListBean.getData().getPageInfo() != null && accountDetailListBean.getData().getPageInfo().isHasNextPage()){
                                thisMonthPageNum = thisMonthPageNum +1;
                                shareOutBonusList.add(new AccountDetailBean());
                            }
                            adapter.notifyDataSetChanged();
                            if (shareOutBonusList.size() == 0) {
                                emptyTipLayout.setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                emptyTipLayout.getChildAt(1).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                            }else {
                                emptyTipLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            Toast.makeText(ShareOutBonusAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", ShareOutBonusAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(ShareOutBonusAty.this, LoginAty.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(ShareOutBonusAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void processingLogic() {
        // 返回键的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加按钮的点击事件
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEquity(v);
            }
        });
        // 时间选取按钮的点击事件
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePop();
            }
        });
    }

    /**
     * 添加股本
     */
    public void addEquity(View v) {
        // Opens the edit screen in add mode, with the mode string passed through a Bundle; request
        // code 1010.
        Intent intent = new Intent(this, IncreaseShareOutBonusAty.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SHARE_OUT_BONUS_SKIP", "KEY_SHARE_OUT_BONUS_SKIP_ADD");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1010);
    }

    /**
     * 时间选择框
     */
    private void initDatePopup() {
        // Inflated with a null parent, so the popup's own MATCH_PARENT size decides the layout,
        // not root layout params.
        View popupView = inflater.inflate(R.layout.layout_popup_datepicker, null, false);
        // The final true makes the popup focusable, so it receives touches and key events while
        // shown.
        datePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // v_space is the area outside the picker panel; tapping it closes the popup without
        // changing the query.
        popupView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });
        datePicker = (DatePicker) popupView.findViewById(R.id.date_picker);
        datePopup.setAnimationStyle(R.style.popup_anim_style);
        // Every dismissal (outside tap, cancel, confirm, or toggle) fades out and hides the shadow
        // view.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(ShareOutBonusAty.this,
                        R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        sureButton = (Button) popupView.findViewById(R.id.btn_sure);
        // Confirming switches the screen to date mode for good, requests page 1 for the chosen
        // month, and then closes the popup.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏日期选择器的日列，显示所选年月
                ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                ((TextView) timeLayout.getChildAt(0)).setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月");
                queryMode = "serchByData";
                getShareOutBonusListByData(1);
                datePopup.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });

        // 隐藏日期选择器的日列，显示当前年月
        ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        ((TextView) timeLayout.getChildAt(0)).setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月");
    }

    /**
     * 显示选择日期框
     */
    public void showTimePop() {
        // Acts as a toggle: a showing popup is dismissed, otherwise the shadow fades in and the
        // popup is anchored at the bottom of contentLayout.
        if (datePopup != null) {
            if (datePopup.isShowing()) {
                datePopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                datePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switch checks resultCode, not requestCode. Any of 1010, 1011 or 1016 reloads page 1
        // of the query for the current queryMode.
        switch (resultCode){
            case 1010:
                reloadFirstPage();           //　刷新界面
                break;
            case 1011:
                reloadFirstPage();           //　刷新界面
                break;
            case 1016:
                reloadFirstPage();           //　刷新界面
                break;
        }

    }

    /**
     * Reloads page 1 for the active query mode, so a record added or edited in the edit screen
     * shows up with a fresh total.
     */
    private void reloadFirstPage() {
        if (queryMode.equals("serchByData")){
            getShareOutBonusListByData(1);
        }else {
            getShareOutBonusListByThisMoth(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
