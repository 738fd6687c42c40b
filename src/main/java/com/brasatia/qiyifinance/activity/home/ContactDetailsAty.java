/*
 * Shows the transaction list for one customer or supplier passed in through the launching intent.
 * initData reads that entity and a type code from the intent extras. initView wires the toolbar
 * and a swipe-to-refresh list. Both onResume and each pull-down call loadDetailList for page 1. A
 * successful response puts a new DetailAdapter over the returned rows, code 101 clears the stored
 * token and opens the login screen, and tapping a row opens RecordAty with that row's bean except
 * for detail type 27.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.SummaryBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 往来明细页面
 **/
public class ContactDetailsAty extends BaseActivity {
    private ImageButton backButton;
    private ImageButton rightButton;
    private TextView titleView;
    private TextView leftTextView;
    private TextView moneyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    /**
     * Customer or supplier whose details are shown; its linkman fills the title and its
     * customerSupplierId goes into every request.
     */
    private SummaryBean.DataListEntity detailEntity;
    /**
     * Last successful response, kept after its rows are handed to the adapter.
     */
    private AccountDetailListBean summaryMsg;
    /**
     * Detail type sent as the query's type parameter; initData overwrites it from the intent,
     * mapping 5 to 1 and 6 to 2.
     */
    private int type = 1;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_detail);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.txtv_title);
        leftTextView = (TextView) findViewById(R.id.txtv_left);
        titleView.setText(getResources().getString(R.string.s_txtv_contact_detail_title));
        // Reads detailEntity, so initData must have filled it before initView runs, or this throws
        // a NullPointerException.
        titleView.setText("往来明细-" + detailEntity.getLinkman());
        moneyView = (TextView) findViewById(R.id.txtv_monye);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_contact_swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_contact_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeResources(R.color.blue_theme);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always reloads the first page; no call in this class passes any page
                // but 1.
                loadDetailList(type + "", detailEntity.getCustomerSupplierId() + "", 1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void initData() {
        // getExtras() must be non-null and must hold this entity type under "bean", otherwise the
        // call or the cast fails.
        detailEntity = (SummaryBean.DataListEntity) getIntent().getExtras().getSerializable("bean");
        type = getIntent().getExtras().getInt("type");
        // Types 5 and 6 reach the server as 1 and 2; for example, an intent type of 6 sends
        // type=2, and any other value is sent unchanged.
        if (5 == type) {
            type = 1;
        } else if (6 == type) {
            type = 2;
        }

    }

    @Override
    public void processingLogic() {
    }


    @Override
    protected void onResume() {
        // Shows the spinner before the request so the callback can stop it; every return to this
        // screen reloads page 1.
        refreshLayout.setRefreshing(true);
        loadDetailList(type + "", detailEntity.getCustomerSupplierId() + "", 1);
        super.onResume();
    }

    /**
     * 接口调取
     *
     * @param type               //明细类型
     * @param customerSupplierId //客户供应商Id
     * @param currentPage        //当前页码
     */
    private void loadDetailList(String type, String customerSupplierId, int currentPage) {
        // Parameters are joined into the query string as given; for example, type 2, supplier 15
        // and page 1 give type=2&customerSupplierId=15&currentPage=1.
        String url = "https://api.example/detail/borrowLoanGather/detailList?type=" + type + "&customerSupplierId=" + customerSupplierId + "&currentPage=" + currentPage;
        HttpUtils.get(this, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure only the spinner stops, and the list already shown stays.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dd", "### getHttpMsg = " + response);
                refreshLayout.setRefreshing(false);
                // The first parse reads only the status code and message, so the full list type is
                // parsed only on success.
                Bean_S_Base bean = JsonUtils.getModle(response,Bean_S_Base.class);
                if (bean != null && bean.getCode() == 0) {
                    summaryMsg = JsonUtils.getModle(response, AccountDetailListBean.class);
                    // A new adapter replaces the old one on every success instead of updating rows
                    // in place.
                    adapter = new DetailAdapter(ContactDetailsAty.this, summaryMsg.getData().getDataList());
                    recyclerView.setAdapter(adapter);
                    // The total comes from the launching intent's balance extra, not from this
                    // response, so it does not change on refresh.
                    String text = "合计 ￥ " + getIntent().getStringExtra("balance");
                    moneyView.setText(text);
                } else if (bean != null && bean.getCode() == 101) {
                    ToastHelper.startShortToast("您已掉线，请重新登录",ContactDetailsAty.this);
                    LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(ContactDetailsAty.this, LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    startActivity(intent);
                } else if (bean != null) {
                    Toast.makeText(ContactDetailsAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /*往来明细列表适配器*/
    public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Type constants for onCreateViewHolder; getItemViewType is not overridden, so
         * RecyclerView's default of 0 makes every row an item row.
         */
        private final int itemViewType = 0;
        private final int headerViewType = 1;
        private Context context;
        private LayoutInflater inflater;
        private List<AccountDetailBean> dataList;

        public DetailAdapter(Context context, List<AccountDetailBean> dataListEntity) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.dataList = dataListEntity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only itemViewType builds a holder; any other type would return null.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case itemViewType:
                    View inflatedView = inflater.inflate(R.layout.item_contact_detail, parent, false);
                    holder = new DetailViewHolder(inflatedView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Captured as final so the click listener opens the row bound now, even after the view
            // is recycled for another position.
            final AccountDetailBean bean = dataList.get(position);
            if (holder instanceof DetailViewHolder) {
                DetailViewHolder holder1 = (DetailViewHolder) holder;
                holder1.bind(bean);
                // The listener is set again on each bind, replacing the one left from the view's
                // previous position.
                holder1.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 27 rows do not open the record screen and only show a toast telling
                        // the user to view or change them on the web client.
                        if (bean.getDetailType().equals("27")) {
                            Toast.makeText(context, "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, RecordAty.class);
                            intent.putExtra("KEY_DETAIL_DATA", bean);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so an id follows the slot rather than the row when the list
            // changes.
            return position;
        }


        @Override
        public int getItemCount() {
            return dataList.size();
        }


        private class DetailViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView worthView;
            private TextView dateView;
            private RelativeLayout layout;

            public DetailViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.txtv_name);
                worthView = (TextView) view.findViewById(R.id.txtv_worth);
                dateView = (TextView) view.findViewById(R.id.txtv_date);
                layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            }

            private void bind(AccountDetailBean data) {
                nameView.setText(data.getDetailTypeName());
                dateView.setText(data.getDetailDate());
                worthView.setText(data.getBalance());
                // "0".equals is null-safe: an inoutType of "0" shows the amount in green, and any
                // other value, including null, shows it in red.
                if ("0".equals(data.getInoutType())) {
                    worthView.setTextColor(context.getResources().getColor(R.color.green_theme));
                } else {
                    worthView.setTextColor(context.getResources().getColor(R.color.red_theme));
                }
            }
        }
    }
}
