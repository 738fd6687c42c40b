/*
 * Screen for offsetting one ledger entry against the open entries of the opposite kind for the
 * same customer or supplier. initData reads the entry bean and the offset type from the Intent,
 * and initView fills the header from them. getHedgingList then fetches candidate entries and
 * rebuilds the list and adapter on each pull-to-refresh. Tapping a row selects it and stores both
 * detail ids and the offset amount. The settle button passes these to RecordDCAty, and the static
 * finishOnResume flag lets this screen close itself when it next resumes.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.HedgingAdapter;
import com.brasatia.qiyifinance.adapter.HedgingAdapter.HedgingLoadMoreListener;
import com.brasatia.qiyifinance.activity.main.RecordDCAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 款项对冲
 * 
 */
public class HedgingAty extends BaseActivity implements HedgingLoadMoreListener {

    //对冲类型（0：与应收款对冲；1：与应付款对冲；）
    private int hedgingType = -1;

    private TextView typeView;// 款别
    private TextView dateView;// 日期
    private TextView balanceView;// 余额
    private TextView linkmanView;// 姓名
    private TextView msgView;
    private TextView listTitleView;
    private TextView settleView;
    private TextView totalView;
    //查询无冲款记录
    private RelativeLayout emptyLayout;

    private ImageButton leftButton;

    private ImageButton rightButton;

    private TextView titleView;

    /**
     * Static, so it is shared by every instance; when set, the next onResume clears it and then
     * finishes, and clearing it first keeps a later instance from closing as well.
     */
    public static boolean finishOnResume = false;

    //款项对冲列表
    private List<AccountDetailBean> accountList;
    private AccountDetailBean detailBean;

    /**
     * 款别id
     */
    private String customerSupplierId;

    //挂账流水表id
    private String ownDetailId;
    //被挂账流水表id
    private String selectedDetailId;
    //选中对冲金额
    private String balanceAmount;

    private int pageIndex = 1;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HedgingAdapter adapter;

    private String selectedSupplierId;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked after super.onResume() so the base class still does its resume work
        // even when the screen is about to close.
        if (finishOnResume) {
            finishOnResume = false;
            finish();
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hedging);
    }

    @Override
    public void initView() {
        linkmanView = (TextView) findViewById(R.id.v_txtv_hedging_title);
        dateView = (TextView) findViewById(R.id.v_txtv_hedging_date);
        typeView = (TextView) findViewById(R.id.txtv_type);
        balanceView = (TextView) findViewById(R.id.v_txtv_hedging_money);
        msgView = (TextView) findViewById(R.id.v_txtv_hedging_msg);
        listTitleView = (TextView) findViewById(R.id.txtv_hedging_list_title);
        settleView = (TextView) findViewById(R.id.txtv_settle_accounts);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        totalView = (TextView) findViewById(R.id.tetv_hedging_total);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        // INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.text_hedging_title);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (hedgingType == 0) {
            titleView.setText("与应收款对冲");
            msgView.setText("应付余额");
            listTitleView.setText(R.string.hedging_gain_tip);
        } else if (1 == hedgingType) {
            titleView.setText("与应付款对冲");
            msgView.setText("应收余额");
            listTitleView.setText(R.string.hedging_pay_tip);
        }
        //初始化数据
        
        linkmanView.setText(detailBean.getLinkman());
        dateView.setText(detailBean.getDetailDate());
        // For detail type "6" or "7" the header shows the account name, and for other types it
        // shows the category name.
        if ("67".contains(detailBean.getDetailType())) {
            typeView.setText(detailBean.getAccountName());
        } else {
            typeView.setText(detailBean.getCategoryName());
        }

        balanceView.setText(detailBean.getBalance());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_hedging_layout);
        recyclerView = (RecyclerView) findViewById(R.id.hedging_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        // Each pull reloads the whole list, which resets the selection and builds a new adapter.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getHedgingList();
            }
        });
        //结算单
        settleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // balanceAmount is set only by tapping a row and is cleared on each non-empty
                // reload, so settling needs a fresh selection after a refresh.
                if(!JsonUtils.isStringNull(balanceAmount)){
                
                Intent intent = new Intent(HedgingAty.this, RecordDCAty.class );
                intent.putExtra("KEY_DC_FU_ID", ownDetailId);
                intent.putExtra("KEY_DC_SHOU_ID", selectedDetailId);
                intent.putExtra("KEY_YSYF_TYPE", hedgingType);
                 intent.putExtra("KEY_DC_VALUE", balanceAmount);
                 intent.putExtra("fragment", selectedSupplierId);
                startActivity(intent);
                }else{
                    Toast.makeText(HedgingAty.this, "请选择要对冲的款项！", Toast.LENGTH_SHORT).show();
                }
                
              
            }
        });
    }

    @Override
    public void initData() {
        // Defaults to -1 when the "type" extra is missing.
        hedgingType = getIntent().getIntExtra("type", -1);

        // The "bean" extra is required; customerSupplierId, the header fields and ownDetailId all
        // come from it.
        detailBean = (AccountDetailBean) getIntent().getExtras().getSerializable("bean");
        customerSupplierId = detailBean.getCustomerSupplierId();
        accountList = new ArrayList<AccountDetailBean>();

    }

    @Override
    public void processingLogic() {
        getHedgingList();
    }

    /**
     * 对冲流水列表
     */
    public void getHedgingList() {
        // The query uses the customer or supplier of the entry being offset and the offset type,
        // so type 0 and type 1 return different candidate lists.
        String url = "https://finance.example/detail/hedgelist?customerSupplierId=" + customerSupplierId + "&type="
                + hedgingType;
        HttpUtils.get(this, url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(HedgingAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String s, int i) {
                Log.d("dd", "### getHedgingList = " + s);
                Bean_S_Base base = JsonUtils.getModle(s, Bean_S_Base.class);
                // Code 0 is success, 101 means the session has expired, and any other code shows
                // the server message.
                switch (base.getCode()) {
                    case 0:
                        String data = JsonUtils.getString(s, "data");
                        String record = JsonUtils.getString(data, "dataList");
                        List<AccountDetailBean> verificationList = JsonUtils.getGson().fromJson(record,
                                new TypeToken<List<AccountDetailBean>>() {
                                }.getType());

                        // A null or empty list only switches to the empty view; accountList and
                        // any earlier selection are left as they were.
                        if (verificationList != null && verificationList.size() > 0) {

                            // 刷新时只保留当前列表显示的数据
                            accountList.clear();
                            // The old ids and amount refer to rows that are no longer shown, so
                            // they are cleared so they cannot reach the settle screen.
                            ownDetailId = null;
                            selectedDetailId = null;
                            balanceAmount = null;
                            selectedSupplierId = null;
                            // addAll adds the same bean objects the adapter is given, so setSelect
                            // on accountList items changes what the adapter draws.
                            accountList.addAll(verificationList);
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The rows are receivables for type 0 and payables for type 1; the adapter labels
                            // "应付余额" for 0 and "应收余额" otherwise.
                            adapter = new HedgingAdapter(HedgingAty.this, verificationList, HedgingAty.this, hedgingType == 0 ? 1 : 0);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new HedgingAdapter.HedgingItemClickListener() {

                                @Override
                                public void onItemClick(View v, int position) {
                                    //被挂账
                                    AccountDetailBean selectedBean;
                                    // Single choice: the tapped row is marked selected and every
                                    // other row is unmarked.
                                    for (int i = 0; i < accountList.size(); i++) {
                                        selectedBean = accountList.get(i);
                                        if (i == position) {
                                            selectedBean.setSelect(true);
                                            //得到对冲记录id
                                            ownDetailId = detailBean.getDetailId();
                                            //被得到对冲记录id
                                            selectedDetailId = selectedBean.getDetailId();
                                            //取两者中的小值
                                            if (Float.valueOf(selectedBean.getBalance()) < Float.valueOf(detailBean
                                                    .getBalance())) {
                                                balanceAmount = selectedBean.getBalance();
                                            } else {
                                                balanceAmount = detailBean.getBalance();
                                            }
                                            // Passed to RecordDCAty under the "fragment" key.
                                            selectedSupplierId = selectedBean.getCustomerSupplierId();
                                            totalView.setText("对冲金额 ￥ " + balanceAmount);
                                        } else {
                                            selectedBean.setSelect(false);
                                        }

                                    }
                                    // The whole list is redrawn because both the newly selected
                                    // and the previously selected rows change their check state.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        break;

                    case 101:  //未登录
                        ToastHelper.startShortToast("您已掉线，请重新登录",HedgingAty.this);
                        // Clears the stored token before finishing every screen and opening the
                        // login screen on a cleared task top.
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent it0 = new Intent(HedgingAty.this, LoginAty.class);
                        it0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll(); //清除所有页面
                        startActivity(it0);
                        break;
                    default:
                        Toast.makeText(HedgingAty.this, "" + base.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }

                // onError stops the spinner unconditionally, while here it is stopped only when
                // the refresh layout is on screen.
                if (refreshLayout.isShown()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoad() {
    }
}
