/*
 * Shows one account's summary and its transactions for a selected month, with pull-to-refresh, a
 * month picker and a load-more footer. initData reads the account bean from the intent and sets
 * year and month to the current month. initView needs that bean, because it fills the header from
 * it. processingLogic, the refresh listener, the picker's confirm button and the footer's onLoad
 * each call loadAccountDetails with the first and last day of the selected month. On success,
 * buildMsgList turns the rows into day-grouped items for MsgAdapter. currentPage is shared state:
 * pageType 1 resets it to 1, and each response that reports a next page advances it and adds a
 * blank trailing item that the adapter draws as the footer.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Context;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.bean.AccountListMsgBean;
import com.brasatia.qiyifinance.bean.AccountMsgBean;
import com.brasatia.qiyifinance.callback.LoadListener;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 账户详情界面
 */
public class AccountMsgAty extends BaseActivity implements LoadListener {
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView dateView;
    private TextView moneyView;
    private TextView addMoneyView;
    private TextView reduceMoneyView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MsgAdapter adapter;
    /**
     * The same list object is handed to MsgAdapter, so changes here are what the adapter shows
     * after a notify; when another page exists, its last element is a blank bean that stands for
     * the footer.
     */
    private List<AccountMsgBean> msgList;

    /*
   * 账户概要信息
   */
    private AccountListMsgBean accountListMsg;
    /**
     * Holds the latest successful detail response; buildMsgList reads it, so it must be set before
     * that call.
     */
    private AccountDetailListBean detailListBean;
    /**
     * year and month hold the selected month as text, and month is always two digits (e.g. "03"),
     * so year + "-" + month + "-01" forms a yyyy-MM-dd string for DateUtils2.
     */
    private String year;
    private String month;
    /**
     * Page to request next; it starts at 1, is reset to 1 when pageType is 1, and is advanced
     * after each response that reports a next page.
     */
    private int currentPage = 1;
    /**
     * "8" selects the assets request in loadAccountDetails; any other value, including the empty
     * default, uses the per-account detail request.
     */
    private String typeTwoLevel = "";

    private RelativeLayout emptyLayout;

    private ImageButton backButton;
    private ImageButton editButton;

    /**
     * Rebuilt on every tap of the date view; showTimePop toggles whichever instance is current.
     */
    private PopupWindow datePopup;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        /** 设置布局 **/
        setContentView(R.layout.activity_account_msg);
    }

    @Override
    public void initView() {
        /**查找控件*/
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        editButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        dateView = (TextView) findViewById(R.id.txtv_date);
        moneyView = (TextView) findViewById(R.id.txtv_money);
        addMoneyView = (TextView) findViewById(R.id.txtv_add_money);
        reduceMoneyView = (TextView) findViewById(R.id.txtv_reduce_money);

        contentLayout = (LinearLayout) findViewById(R.id.ll_lay_content);
        /**设置背景*/
        backButton.setBackgroundResource(R.drawable.img_back);
        editButton.setBackgroundResource(R.drawable.img_account_edit);
        /**查找空数据布局*/
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        /**创建适配器*/
        adapter = new MsgAdapter(this, msgList, this);

        /**设置信息*/
        titleView.setText(accountListMsg.getName());
        // These header values come from the passed-in bean and stay until a detail response with
        // statistics overwrites them.
        moneyView.setText("￥" + JsonUtils.getContext(accountListMsg.getCurrentBalance(), "0"));
        addMoneyView.setText("￥" + JsonUtils.getContext(accountListMsg.getCurrentBalanceIn(), "0"));
        reduceMoneyView.setText("￥" + JsonUtils.getContext(accountListMsg.getCurrentBalanceOut(), "0"));
        Log.d("dd", "### mAccountListMsgBean.getiEdit() = " + accountListMsg.getiEdit());
        // An iEdit of "1" hides the edit button, so this account cannot reach the edit screen from
        // here.
        if ("1".equals(accountListMsg.getiEdit())) {
            /**
             * 禁止编辑
             */
            editButton.setVisibility(View.INVISIBLE);

        }
        /**设置时间日期*/
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        // At first the header shows the month as yyyy-MM; confirming a month in the picker
        // switches it to the 年/月 form.
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());

        dateView.setText(date);

        /**swipe refresh块*/
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_account_msg_swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_account_msg_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        /**下拉刷新监听*/
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**再次加载*/
                try {
                    // Refresh passes pageType 1, so currentPage goes back to 1 and the list is
                    // replaced from its first page for the selected month.
                    loadAccountDetails(accountListMsg.getAccountId() + "", DateUtils2.getFirstDay(year + "-" + month + "-01"), DateUtils2.getLastDay(year + "-" + month + "-01"), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        /**
         * 返回监听
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountMsgAty.this.finish();
            }
        });
        /**设置编辑监听*/
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**跳转到添加编辑界面*/
                Intent intent = new Intent(AccountMsgAty.this, AccountAddAndUpDataAty.class);
                // The edit screen gets ShowType 1 and the whole account bean, serialized in a
                // Bundle under "bean".
                intent.putExtra("ShowType", 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", accountListMsg);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /**
         * 日期
         */
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDatePopup builds a fresh, hidden popup, so the showTimePop call that follows
                // always shows it.
                showDatePopup();
                showTimePop();
            }
        });


    }

    @Override
    public void initData() {
        /** 获取跳转参数 **/
        if (getIntent().getExtras() != null) {
            accountListMsg = (AccountListMsgBean) getIntent().getExtras().getSerializable("bean");
            typeTwoLevel = accountListMsg.getTypeTwoLevel();
        }

        /**初始化列表*/
        msgList = new ArrayList<>();

        /**获取年月日*/
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currdate = new Date();

        // Formatting the date as yyyy-MM-dd and splitting on "-" gives three parts; year and month
        // take the first two, and the day is dropped.
        String[] strings = simpleDateFormat.format(currdate).split("-");
        year = strings[0];
        month = strings[1];
    }

    @Override
    public void processingLogic() {
        /**加载数据*/
        try {
            // pageType -1 leaves currentPage alone; it is still 1 at this point, so the first page
            // is requested.
            loadAccountDetails(accountListMsg.getAccountId() + "", DateUtils2.getFirstDay(year + "-" + month + "-01"), DateUtils2.getLastDay(year + "-" + month + "-01"), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showDatePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.layout_popup_datepicker, null, false);
        // The popup fills the screen and takes focus, and tapping the v_space area dismisses it.
        datePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });

        datePopup.setAnimationStyle(R.style.popup_anim_style);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        /*获取控件*/
        final DatePicker dp = (DatePicker) popupView.findViewById(R.id.date_picker);
        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        // DatePicker months are zero-based, so a stored month of "05" becomes 4; the day is fixed
        // at 1 because only the month is used.
        dp.updateDate(Integer.valueOf(year), Integer.valueOf(month) - 1, 1);
        Button btn_cancel = (Button) popupView.findViewById(R.id.btn_cancel);
        Button btn_sure = (Button) popupView.findViewById(R.id.btn_sure);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is showing when its cancel button is tapped, so this call dismisses
                // it.
                showTimePop();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year = dp.getYear() + "";
                // getMonth is zero-based: 2 becomes 3 and is padded to "03", while 11 becomes 12
                // and is left as is.
                int monthOfYear = dp.getMonth() + 1;
                if (monthOfYear < 10) {
                    month = "0" + monthOfYear;
                } else {
                    month = "" + monthOfYear;
                }
                dateView.setText(year + "年" + month + "月");
                String strStarDate = "";
                String strEndDate = "";
                /*再次查询*/
                try {
                    // If DateUtils2 throws, both strings stay empty and the request below is still
                    // sent.
                    strStarDate = DateUtils2.getFirstDay(year + "-" + month + "-01");
                    strEndDate = DateUtils2.getLastDay(year + "-" + month + "-01");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // pageType 1 restarts paging, so the new month loads from its first page and
                // replaces the old rows.
                loadAccountDetails(accountListMsg.getAccountId() + "", strStarDate, strEndDate, 1);
                showTimePop();
            }
        });
    }


    public void showTimePop() {
        // No popup exists until the date view has been tapped once.
        if (datePopup == null) {
            return;
        }
        if (datePopup.isShowing()) {
            datePopup.dismiss();
        } else {
            datePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onLoad(String notifyUid) {
        /**加载数据*/
        try {
            // The footer's load-more button calls this; pageType -1 keeps the currentPage advanced
            // by the last response, so the next page is fetched and appended.
            loadAccountDetails(accountListMsg.getAccountId() + "", DateUtils2.getFirstDay(year + "-" + month + "-01"), DateUtils2.getLastDay(year + "-" + month + "-01"), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加载账户详情
     */
    private void loadAccountDetails(String accountId, String beginDate, String endDate, int pageType) {
        /** 获取账户详情 **/
        if (1 == pageType) {
            // Any other pageType keeps currentPage as it is, which is how load-more asks for the
            // next page.
            currentPage = 1;
        }
        Log.d("dd", "### twoLevelType = " + typeTwoLevel);
        /**
         *判断账户类型
         */
        String url = "";
        // Type "8" uses the assets request, which sends no accountId and always sends the date
        // range; other types use the account request, adding the range and queryType=1 only when
        // beginDate is not empty.
        if ("8".equals(typeTwoLevel)) {
            url = "https://api.ledger.example/assets/pageListForMobile?&currentPage=" + currentPage + "&beginDate=" + beginDate + "&endDate=" + endDate;
        } else {
            url = "https://api.ledger.example/detail/listPageByAccount?accountId=" + accountId + "&currentPage=" + currentPage;
            if (!JsonUtils.isStringNull(beginDate)) {
                url = "https://api.ledger.example/detail/listPageByAccount?accountId=" + accountId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&queryType=1" + "&currentPage=" + currentPage;
            }
        }
        Log.d("dd", "### ### url == " + url);
        HttpUtils.get(this, url,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the refresh spinner and redraws the list, so a footer left on its
                        // loading view is rebound with its button visible again.
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(AccountMsgAty.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("dd", "###### getAccountMsg = " + response);
                        // The body is first parsed as the base type only to read code and msg; the
                        // full detail model is parsed again below, and only on success.
                        Bean_S_Base beanSBase = JsonUtils.getModle(response, Bean_S_Base.class);
                        if (beanSBase == null) {
                            return;
                        }
                        if (beanSBase != null && beanSBase.getCode() == 0) {

                            detailListBean = JsonUtils.getModle(response, AccountDetailListBean.class);
                            // Header totals are replaced only when the response includes
                            // statistics; otherwise the previous figures stay.
                            if (detailListBean != null && detailListBean.getData() != null && detailListBean.getData().getStatistics() != null) {
                                moneyView.setText("￥" + detailListBean.getData().getStatistics().getCheckSum());
                                addMoneyView.setText("￥" + detailListBean.getData().getStatistics().getInSum());
                                reduceMoneyView.setText("￥" + detailListBean.getData().getStatistics().getOutSum());
                            }
                            /**
                             * 判空
                             */
                            if (detailListBean == null || detailListBean.getData() == null || detailListBean.getData().getDataList() == null || detailListBean.getData().getDataList().size() == 0) {
                                // An empty page hides the whole list, including rows from earlier
                                // pages, and shows the empty layout instead.
                                emptyLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                /**
                                 * 是否重新加载
                                 */
                                if (currentPage == 1) {
                                    // currentPage still holds the page just requested: page 1
                                    // replaces the whole list.
                                    msgList.clear();
                                } else {
                                    // A later page first removes the blank footer bean added after
                                    // the previous page, so the footer moves to the new end
                                    // instead of staying in the middle.
                                    msgList.remove(msgList.size() - 1);
                                }

                                /**
                                 * 构建列表
                                 */
                                buildMsgList();
                                if (detailListBean.getData().getPageInfo() != null) {
                                    if (detailListBean.getData().getPageInfo().isHasNextPage()) {
                                        // currentPage now points at the page onLoad will request;
                                        // the blank bean has no type name, which getItemViewType
                                        // treats as the footer.
                                        currentPage++;
                                        msgList.add(new AccountMsgBean());
                                    }
                                }
                            }
                            // The spinner is stopped only on code 0; the other branches leave it
                            // as it is.
                            swipeRefreshLayout.setRefreshing(false);

                        }else if(beanSBase.getCode() == 101){
                            ToastHelper.startShortToast("您已掉线，请重新登录",AccountMsgAty.this);
                            // As on the account list screen, the token is cleared before every
                            // tracked activity is finished and the login screen opens.
                            LoginPreferences.getInstance(AccountMsgAty.this.getApplicationContext()).setBtokenId("");
                            Intent intent = new Intent(AccountMsgAty.this,LoginAty.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent);
                        }else {
                            Toast.makeText(AccountMsgAty.this, beanSBase.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 构建msgList
     */
    private void buildMsgList() {
        /**
         * 构建列表
         */
        for (int i = 0; i < detailListBean.getData().getDataList().size(); i++) {
            // Each detail row becomes one item; strDay is set only on the first item of a new day,
            // so the adapter draws one date header per day.
            AccountMsgBean accountMsgBean = new AccountMsgBean();
            String date = "";
            // detailDate is split on "-" and index 2 is used as the day, so a yyyy-MM-dd value
            // gives "07" for the 7th.
            String[] time1 = detailListBean.getData().getDataList().get(i).getDetailDate().split("-");
            if (i != 0) {
                String[] time2 = detailListBean.getData().getDataList().get(i - 1).getDetailDate().split("-");
                // Within a page, an item gets a day only when its day differs from the previous
                // row's.
                if (!time1[2].equals(time2[2])) {
                    date = time1[2];
                }
            } else {
                // For the first row of a page, the last non-empty strDay already in msgList
                // decides instead, so a day that runs across a page break gets no second header;
                // for example, a last header of "07日" splits to "07", and a first row on day 07
                // gets none.
                String lastDate = "";
                if (msgList.size() > 0) {
                    for (int j = msgList.size() - 1; j >= 0; j--) {
                        if (!JsonUtils.isStringNull(msgList.get(j).getStrDay())) {
                            lastDate = msgList.get(j).getStrDay();
                            break;
                        }
                    }
                }
                lastDate = lastDate.split("日")[0];

                if (msgList.size() > 0 && lastDate.equals(time1[2])) {
                    date = "";
                } else {
                    date = time1[2];
                }
            }
            /**
             * 获取类型名称
             */
            String name1 = "";
            // Detail type "23" is labelled 初始余额 (initial balance); other rows use the category
            // name, or the account name when the category is empty.
            if ("23".equals(detailListBean.getData().getDataList().get(i).getDetailType())) {
                name1 = "初始余额";
            } else {
                if (JsonUtils.isStringNull(detailListBean.getData().getDataList().get(i).getCategoryName())) {
                    name1 = detailListBean.getData().getDataList().get(i).getAccountName();

                } else {
                    name1 = detailListBean.getData().getDataList().get(i).getCategoryName();
                }
            }
            if (JsonUtils.isStringNull(date)) {
                accountMsgBean.setStrDay("");
            } else {
                // The 日 suffix appended here is what the lookup above splits off again on the next
                // page.
                accountMsgBean.setStrDay(date + "日");
            }
            accountMsgBean.setStrTypeName(name1);
            accountMsgBean.setStrMoney(detailListBean.getData().getDataList().get(i).getAmount());
            // inoutType is stored as text; the adapter colours "0" green and any other value red.
            accountMsgBean.setInoutType(detailListBean.getData().getDataList().get(i).getInoutType() + "");
            msgList.add(accountMsgBean);
        }
        /**通知更新*/
        if (1 == currentPage) {
            // Page 1 creates a new adapter and attaches it, which is the first attach for this
            // screen; later pages hand the same msgList to the existing adapter, and setData
            // notifies it.
            adapter = new MsgAdapter(AccountMsgAty.this, msgList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(msgList);
        }
        /**设置详情*/
        if (detailListBean.getData().getStatistics() != null) {
            // Header totals fall back to "0" through JsonUtils.getContext when a statistic is
            // missing.
            moneyView.setText("￥" + JsonUtils.getContext(detailListBean.getData().getStatistics().getCheckSum(), "0"));
            addMoneyView.setText("￥" + JsonUtils.getContext(detailListBean.getData().getStatistics().getInSum(), "0"));
            reduceMoneyView.setText("￥" + JsonUtils.getContext(detailListBean.getData().getStatistics().getOutSum(), "0"));
        }
    }


    /**
     * 列表适配器
     */
    public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Two view types: normal rows and the single load-more footer at the end.
         */
        private final int TYPE_ITEM = 0;
        private final int TYPE_FOOT = 1;

        private Context context;
        private LayoutInflater inflater;

        /**
         * This is a reference to the activity's msgList, not a copy, so edits made there show up
         * on the next notify.
         */
        private List<AccountMsgBean> data;
        /** 加载更多监听 **/
        private LoadListener loadListener;

        public void setData(List<AccountMsgBean> data1) {
            this.data = data1;
            notifyDataSetChanged();
        }

        public MsgAdapter(Context context, List<AccountMsgBean> data, LoadListener loadListener) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.data = data;
            this.loadListener = loadListener;
        }

        /**
         * 创建 view holder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder stays null only for a viewType other than these two, which
            // getItemViewType never returns.
            RecyclerView.ViewHolder holder = null;
            View parentView;
            switch (viewType) {
                /** 创建body viewHolder **/
                case TYPE_ITEM:
                    parentView = inflater.inflate(R.layout.item_account_list_layout, parent, false);
                    holder = new ContentHolder(parentView);
                    break;
                /** 创建底部刷新view holder **/
                case TYPE_FOOT:
                    parentView = inflater.inflate(R.layout.item_load_more_foot, parent, false);
                    holder = new FootHolder(parentView);
                    break;
            }

            return holder;
        }

        /**
         * 绑定view holder
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AccountMsgBean bean = data.get(position);
            /** 加载内容显示 **/
            if (holder instanceof ContentHolder) {
                ContentHolder bodyHolder = (ContentHolder) holder;
                // A null or empty strDay hides the date header, so only the first item of each day
                // shows it.
                if (bean.getStrDay() == null || bean.getStrDay().equals("")) {
                    bodyHolder.dateLayout.setVisibility(View.GONE);
                    bodyHolder.msgLayout.setVisibility(View.VISIBLE);
                } else {
                    bodyHolder.dateLayout.setVisibility(View.VISIBLE);
                    bodyHolder.msgLayout.setVisibility(View.VISIBLE);
                    bodyHolder.dateView.setText(bean.getStrDay());
                }
                bodyHolder.typeView.setText(bean.getStrTypeName());
                bodyHolder.moneyView.setText(bean.getStrMoney());
                // "0" is shown in green; any other inoutType, including null, is shown in red.
                if ("0".equals(bean.getInoutType())) {
                    bodyHolder.moneyView.setTextColor(context.getResources().getColor(R.color.green_theme));
                } else {
                    bodyHolder.moneyView.setTextColor(context.getResources().getColor(R.color.red_theme));
                }


			/* 加载底部显示 **/
            } else {
                FootHolder footHolder = (FootHolder) holder;
                // Every bind resets the footer to its button, which undoes the loading view left
                // by an earlier click.
                footHolder.loadingView.setVisibility(View.GONE);
                footHolder.loadMoreButton.setVisibility(View.VISIBLE);

			/* 设置加载更多监听 **/
                footHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the activity to load the next page, then shows the loading view
                        // until the response redraws the list.
                        loadListener.onLoad("");
                        footHolder.loadMoreButton.setVisibility(View.GONE);
                        footHolder.loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is recognised by two things together: it is the last position, and its
            // type name is null, which is how the blank bean added for a next page looks.
            if (position == data.size() - 1
                    && data.get(position).getStrTypeName() == null) {
                return TYPE_FOOT;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * 内容holder
         */
        public class ContentHolder extends RecyclerView.ViewHolder {
            private RelativeLayout dateLayout;
            private RelativeLayout msgLayout;
            private TextView dateView;
            private TextView typeView;
            private TextView moneyView;

            public ContentHolder(View itemView) {
                super(itemView);
                dateLayout = (RelativeLayout) itemView.findViewById(R.id.rl_date_layout);
                msgLayout = (RelativeLayout) itemView.findViewById(R.id.rl_msg_layout);
                dateView = (TextView) itemView.findViewById(R.id.txtv_date);
                typeView = (TextView) itemView.findViewById(R.id.txtv_type);
                moneyView = (TextView) itemView.findViewById(R.id.txtv_money);
            }
        }

        /**
         * 底部holder
         */
        public class FootHolder extends RecyclerView.ViewHolder {
            /** 加载更多 **/
            View loadMoreButton;
            /** 加载中 **/
            View loadingView;

            public FootHolder(View itemView) {
                super(itemView);
                // Depends on the footer layout's root having the load-more button as child 0 and
                // the loading view as child 1.
                loadMoreButton = ((ViewGroup) itemView).getChildAt(0);
                loadingView = ((ViewGroup) itemView).getChildAt(1);
            }
        }


    }

    /**
     * 为true时，界面再次显示即关闭
     */
    public static boolean shouldFinish = false;

    /**
     * shouldFinish is static, so it is shared by all instances: the first instance started after
     * it is set clears the flag and closes itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (shouldFinish) {
            shouldFinish = false;
            finish();
        }
    }
}
