/*
 * A fragment that shows the user's accounts, with net assets, assets and debt totals above a list
 * grouped into asset, debt and stock sections. Each resume and each pull-to-refresh calls
 * requestAccountList, which fetches the account data as JSON. On code 0 it stores the parsed
 * response in accountData, writes the three totals, and has loadAccountList flatten the three
 * groups into accountList, which a new adapter then shows. On code 101 it clears the stored token
 * and goes to the login screen; any other code shows the server's message. The header buttons open
 * the detail, add-account and initial-balance screens.
 */
package com.brasatia.qiyifinance.activity.main;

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
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountAddAndUpDataAty;
import com.brasatia.qiyifinance.activity.account.AccountDetailedAty;
import com.brasatia.qiyifinance.adapter.AccountMsgAdapter;
import com.brasatia.qiyifinance.base.BaseFragment;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountAllListBean;
import com.brasatia.qiyifinance.bean.AccountListMsgBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AccountListFragment extends BaseFragment {
    private ImageButton leftButton;
    private ImageButton addButton;
    private TextView titleText;
    private TextView detailText;
    private TextView netAssetsText;
    private TextView assetsText;
    private TextView debtText;
    private TextView initBalanceText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AccountMsgAdapter adapter;
    /**
     * Rebuilt from scratch by loadAccountList on every successful response and handed to a fresh
     * adapter, so rows from an earlier response are never kept.
     */
    private List<AccountListMsgBean> accountList;
    /**
     * Holds the last response with code 0. It is null until the first such response, and
     * loadAccountList reads it without a null check.
     */
    private AccountAllListBean accountData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource goes to initLayout before the superclass call that returns this
        // fragment's view.
        initLayout(R.layout.activity_account);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // These lookups go through getView(), which is null until onCreateView has returned, so
        // initView only works once the view exists.
        leftButton = (ImageButton) getView().findViewById(R.id.imgbtn_left);
        addButton = (ImageButton) getView().findViewById(R.id.imgbtn_right);
        titleText = (TextView) getView().findViewById(R.id.txtv_title);
        detailText = (TextView) getView().findViewById(R.id.txtv_left);
        netAssetsText = (TextView) getView().findViewById(R.id.txtv_net_assets);
        assetsText = (TextView) getView().findViewById(R.id.txtv_assets);
        debtText = (TextView) getView().findViewById(R.id.txtv_debt);
        initBalanceText = (TextView) getView().findViewById(R.id.txtv_init_balance);

        addButton.setBackgroundResource(R.drawable.img_add);
        leftButton.setVisibility(View.GONE);
        detailText.setVisibility(View.VISIBLE);
        detailText.setText("明细");
        titleText.setText("账户");
        // The totals show 0.00 until a response with code 0 replaces them.
        netAssetsText.setText("0.00");
        assetsText.setText("0.00");
        debtText.setText("0.00");

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_account_swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_account_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //            下拉刷新本界面
        refreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        // Pull-to-refresh sends the same request as onResume, and the request's callback stops the
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAccountList();
            }
        });

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountDetailedAty.class);
                getContext().startActivity(intent);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AccountAddAndUpDataAty.class);
                // The add-or-update screen gets ShowType 0 from this button.
                intent.putExtra("ShowType",0);
                getContext().startActivity(intent);
            }
        });
        initBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InitialAty.class);
                getContext().startActivity(intent);
            }
        });


    }

    @Override
    public void processingLogic() {

    }

    /**
     * Flattens the response into one list in a fixed order: all asset accounts, then debt
     * accounts, then stock accounts. Each subClass entry is copied field by field into a new
     * AccountListMsgBean. Only the first row of each group carries that group's name in type, and
     * every other row gets "". For example, two asset accounts, one debt account and no stock
     * accounts give three rows with types [asset group name, "", debt group name]. An empty group
     * adds no rows, so its name never appears.
     */
    private void loadAccountList(){
        accountList = new ArrayList<>();


        for(int i = 0; i < accountData.getData().getAssetData().getSubClass().size();i++){
            AccountListMsgBean bean = new AccountListMsgBean();
            bean.setAccountId(accountData.getData().getAssetData().getSubClass().get(i).getAccountId());
            bean.setAccountBookId(accountData.getData().getAssetData().getSubClass().get(i).getAccountBookId());
            bean.setCurrencyType(accountData.getData().getAssetData().getSubClass().get(i).getCurrencyType());
            bean.setCurrentBalance(accountData.getData().getAssetData().getSubClass().get(i).getCurrentBalance());
            bean.setCurrentBalanceIn(accountData.getData().getAssetData().getSubClass().get(i).getCurrentBalanceIn());
            bean.setCurrentBalanceOut(accountData.getData().getAssetData().getSubClass().get(i).getCurrentBalanceOut());
            bean.setDelUserId(accountData.getData().getAssetData().getSubClass().get(i).getDelUserId());
            bean.setName(accountData.getData().getAssetData().getSubClass().get(i).getName());
            bean.setSearchUrl(accountData.getData().getAssetData().getSubClass().get(i).getSearchUrl());
            bean.setSort(accountData.getData().getAssetData().getSubClass().get(i).getSort());
            bean.setTypeTwoLevel(accountData.getData().getAssetData().getSubClass().get(i).getTypeTwoLevel());
            bean.setRemark(accountData.getData().getAssetData().getSubClass().get(i).getRemark());
            bean.setiEdit(accountData.getData().getAssetData().getSubClass().get(i).getiEdit());

            // type is cleared first so that only the i == 0 row keeps the group's name.
            bean.setType("");
            if (i ==0){
                bean.setType(accountData.getData().getAssetData().getName());
            }
            accountList.add(bean);
        }
        // Debt rows are appended after every asset row, and the first one starts the debt section.
        for(int i = 0; i < accountData.getData().getDebtsData().getSubClass().size();i++){
            AccountListMsgBean bean = new AccountListMsgBean();
            bean.setAccountId(accountData.getData().getDebtsData().getSubClass().get(i).getAccountId());
            bean.setAccountBookId(accountData.getData().getDebtsData().getSubClass().get(i).getAccountBookId());
            bean.setCurrencyType(accountData.getData().getDebtsData().getSubClass().get(i).getCurrencyType());
            bean.setCurrentBalance(accountData.getData().getDebtsData().getSubClass().get(i).getCurrentBalance());
            bean.setCurrentBalanceIn(accountData.getData().getDebtsData().getSubClass().get(i).getCurrentBalanceIn());
            bean.setCurrentBalanceOut(accountData.getData().getDebtsData().getSubClass().get(i).getCurrentBalanceOut());
            bean.setDelUserId(accountData.getData().getDebtsData().getSubClass().get(i).getDelUserId());
            bean.setName(accountData.getData().getDebtsData().getSubClass().get(i).getName());
            bean.setSearchUrl(accountData.getData().getDebtsData().getSubClass().get(i).getSearchUrl());
            bean.setSort(accountData.getData().getDebtsData().getSubClass().get(i).getSort());
            bean.setTypeTwoLevel(accountData.getData().getDebtsData().getSubClass().get(i).getTypeTwoLevel());
            bean.setRemark(accountData.getData().getDebtsData().getSubClass().get(i).getRemark());
            bean.setiEdit(accountData.getData().getDebtsData().getSubClass().get(i).getiEdit());
            bean.setType("");
            if (i ==0){
                bean.setType(accountData.getData().getDebtsData().getName());
            }
            accountList.add(bean);
        }
        // Stock rows come last and follow the same first-row naming rule.
        for(int i = 0; i < accountData.getData().getStockData().getSubClass().size();i++){
            AccountListMsgBean bean = new AccountListMsgBean();
            bean.setAccountId(accountData.getData().getStockData().getSubClass().get(i).getAccountId());
            bean.setAccountBookId(accountData.getData().getStockData().getSubClass().get(i).getAccountBookId());
            bean.setCurrencyType(accountData.getData().getStockData().getSubClass().get(i).getCurrencyType());
            bean.setCurrentBalance(accountData.getData().getStockData().getSubClass().get(i).getCurrentBalance());
            bean.setCurrentBalanceIn(accountData.getData().getStockData().getSubClass().get(i).getCurrentBalanceIn());
            bean.setCurrentBalanceOut(accountData.getData().getStockData().getSubClass().get(i).getCurrentBalanceOut());
            bean.setDelUserId(accountData.getData().getStockData().getSubClass().get(i).getDelUserId());
            bean.setName(accountData.getData().getStockData().getSubClass().get(i).getName());
            bean.setSearchUrl(accountData.getData().getStockData().getSubClass().get(i).getSearchUrl());
            bean.setSort(accountData.getData().getStockData().getSubClass().get(i).getSort());
            bean.setTypeTwoLevel(accountData.getData().getStockData().getSubClass().get(i).getTypeTwoLevel());
            bean.setRemark(accountData.getData().getStockData().getSubClass().get(i).getRemark());
            bean.setiEdit(accountData.getData().getStockData().getSubClass().get(i).getiEdit());
            bean.setType("");
            if (i ==0){
                bean.setType(accountData.getData().getStockData().getName());
            }
            accountList.add(bean);
        }
    }

    private void requestAccountList(){
        // Sends an asynchronous GET and handles the result in this callback. On error it only logs
        // and stops the spinner, so the totals and list from the last success stay on screen.
        HttpUtils.get(getContext(), "https://api.example/account/meunAccountForMobile", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("error", "error" + ":" + e.toString());
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onResponse(String response, int id) {
                /**如果当前Fragment不存在，不再执行下面的代码*/
                if ( (getActivity() == null) || (getActivity().isFinishing()) ) {
                    return;
                }


                // The response is parsed twice: first into the base bean to read code and msg,
                // then, only for code 0, into the full AccountAllListBean.
                Bean_S_Base sBase = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (sBase.getCode()){
                    case 0:
                        accountData = JsonUtils.getModle(response, AccountAllListBean.class);

                        DecimalFormat df = new DecimalFormat("0.00");
                        // Each statistic goes through JsonUtils.getContext with "0" as its second
                        // argument, is parsed as a double, and is formatted with the pattern 0.00.
                        // So 1234.5 shows as 1234.50, and 0.125 shows as 0.12 under
                        // DecimalFormat's default half-even rounding. Text that is not a number
                        // makes parseDouble throw NumberFormatException.
                        netAssetsText.setText(df.format(Double.parseDouble(JsonUtils.getContext(accountData.getData().getStatistics().getCheckSum(),"0"))));
                        assetsText.setText(df.format(Double.parseDouble(JsonUtils.getContext(accountData.getData().getStatistics().getInSum(),"0"))));
                        debtText.setText(df.format(Double.parseDouble(JsonUtils.getContext(accountData.getData().getStatistics().getOutSum(),"0"))));

                        // Must run after accountData is assigned above, because loadAccountList
                        // reads it. A new adapter is built on every refresh instead of updating
                        // the old one.
                        loadAccountList();
                        adapter  = new AccountMsgAdapter(getActivity(),accountList);

                        recyclerView.setAdapter(adapter);

                        //                                隐藏刷新的ProgressBar
                        refreshLayout.setRefreshing(false);
                        break;
                    // Code 101: shows a notice, clears the stored token by setting it to "",
                    // finishes every activity tracked by ActivityStack, and starts LoginAty with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", getActivity());
                        LoginPreferences loginPreferences = LoginPreferences.getInstance(getActivity().getApplicationContext());
                        loginPreferences.setBtokenId("");
                        Intent intent2 = new Intent(getActivity(), LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        getActivity().startActivity(intent2);
                        break;
                    default:
                        // Concatenating with "" turns a null msg into the text "null" instead of
                        // passing null to makeText.
                        Toast.makeText(getContext(),""+sBase.getMsg(),Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                        break;
                }
            }
        });

    }
    @Override
    public void onResume() {
        // The request is sent on every resume, including a return from the add, detail or
        // initial-balance screens, so changes made there show up in the list. It is sent before
        // super.onResume runs.
        requestAccountList();
        super.onResume();
    }
}
