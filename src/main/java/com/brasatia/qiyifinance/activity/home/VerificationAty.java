/*
 * Lets the user settle one account detail, passed in through the intent, against a server-supplied
 * list of counterpart entries. initData reads the detail and its direction type, initView binds
 * views and listeners, and processingLogic resets the total and starts the first fetch. Each
 * successful fetch refills the shared verificationBeans list and attaches a new adapter over it.
 * Taps toggle an entry's selection, long presses open a dialog that edits its amount, and each
 * change shows the adapter's running total again. The settle button serialises the selected
 * entries and posts them together with the detail's id and amount.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.VerificationAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.VerificationBean;
import com.brasatia.qiyifinance.bean.VerificationUpDataBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 核销
 */
public class VerificationAty extends BaseActivity implements VerificationAdapter.VerificationLoadListener{

    /** 标题栏 */
    private TextView titleView, leftTextView,settleButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private VerificationAdapter adapter;

    /**
     * Entries shown in the list. The same list object is handed to every adapter, cleared and
     * refilled on each fetch, and edited in place by the dialog and the item listeners.
     */
    private List<VerificationBean> verificationBeans;

    /**
     * Rebuilt from the selected entries on every settle tap and serialised to JSON for the submit
     * request.
     */
    private List<VerificationUpDataBean> verificationUpDataBeans;

    /**
     * The detail being settled, read from the "bean" intent extra. Its id keys both the list
     * request and the submit request, and its amount caps the selected total.
     */
    private AccountDetailBean accountDetail;

    private ImageButton leftButton, rightButton;

    private RelativeLayout emptyLayout;

    private int page = 1;

    /**
     * Overwritten with the response's "amount" field on each successful fetch.
     */
    private String totalAmount = "0.00";

    private TextView customerView, dateView, amountView, payTitleView, balanceView, waitTitleView, totalView;

    /**
     * Direction read from the "type" intent extra, -1 when absent. A value of 2 picks the payable
     * list endpoint. A value of 1 picks the received-amount labels and adapter mode 1. Any other
     * value uses the receivable endpoint, the paid-amount labels and adapter mode 0.
     */
    private int type;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification_list);
    }

    @Override
    public void initView() {
        customerView = (TextView) findViewById(R.id.v_txtv_verification_title);
        dateView = (TextView) findViewById(R.id.v_txtv_verification_date);
        amountView = (TextView) findViewById(R.id.v_txtv_verification_pay_money);
        payTitleView = (TextView) findViewById(R.id.v_txtv_verification_pay_title);
        balanceView = (TextView) findViewById(R.id.v_txtv_wait_verification_money);
        waitTitleView = (TextView) findViewById(R.id.v_txtv_wait_verification_title);
        totalView = (TextView) findViewById(R.id.tetv_verification_total);
        leftTextView = (TextView) findViewById(R.id.txtv_left_text);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        settleButton = (TextView) findViewById(R.id.txtv_settle_accounts);

        // Reads type, which initData fills from the intent, so these labels follow the intent only
        // when initData has run before initView.
        if (1 == type) {
            payTitleView.setText("已收金额");
            leftTextView.setText(R.string.verification_gain_tip);
        } else {
            payTitleView.setText("已付金额");
            leftTextView.setText(R.string.verification_pay_tip);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        recyclerView = (RecyclerView) findViewById(R.id.verification_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.orange_theme, R.color.green_theme, R.color.blue_theme);
        // Pull-to-refresh re-runs the whole fetch, which replaces the list contents and the
        // adapter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVerificationList();
            }
        });
        // Both title-bar buttons simply close the screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationAty.this.finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerificationAty.this.finish();
            }
        });
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screen with no fetched entries gets a toast instead of a request.
                if(verificationBeans==null||verificationBeans.size()==0){
                    Toast.makeText(VerificationAty.this,"没有可核销的对象！",Toast.LENGTH_SHORT).show();
                }else{
                    verificationUpDataBeans = new ArrayList<>();
                    for (int i=0; i<verificationBeans.size();i++){
                        // Only selected entries whose type is not 1 are sent, each carrying the
                        // amount stored on it through the dialog and its detail id.
                        if(verificationBeans.get(i).getType().intValue()!=1&&verificationBeans.get(i).isSelect()){
                            VerificationUpDataBean bean = new VerificationUpDataBean();
                            bean.setAmount(verificationBeans.get(i).getVerificationMoney());
                            bean.setDetail_id(verificationBeans.get(i).getDetailId());
                            verificationUpDataBeans.add(bean);
                        }
                    }
                    String verification = JsonUtils.getStringForObject(verificationUpDataBeans);
                    Log.d("dd", "### verification = " + verification);
                    // submitVerification still checks the adapter's total and selection, so an
                    // empty selection here ends in a toast rather than a request.
                    submitVerification(verification);
                }
            }
        });
    }


    /**
     * Sends the settlement only when the adapter reports a non-empty total and a selection, and
     * that total does not exceed the detail's amount. For example, a total of "150.00" against a
     * detail amount of "200" passes (150 <= 200) and posts. A total of "250" shows the over-limit
     * toast and sends nothing.
     */
    private void submitVerification(String verification) {
        if (JsonUtils.isStringNull(adapter.getTotalPrice())) {
            Toast.makeText(VerificationAty.this, "请选择核销对象！", Toast.LENGTH_SHORT).show();
        } else if (!adapter.isSelect()) {
            Toast.makeText(VerificationAty.this, "请选择核销对象！", Toast.LENGTH_SHORT).show();
        } else {
            Float f_money = Float.valueOf(adapter.getTotalPrice());
            Float f_hz = Float.valueOf(accountDetail.getAmount());
            if (f_money <= f_hz) {
                // The amount parameter is the detail's amount printed by Float, so "200" is sent
                // as "200.0".
                String money = "" + f_hz;
                Map<String, String> params = new HashMap<String, String>();
                params.put("detailId", accountDetail.getDetailId());
                params.put("amount", money);
                params.put("verification", verification);
                HttpUtils.post(VerificationAty.this, params, "https://api.ledger.example/detail/receiptVerification", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VerificationAty.this, "error:" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                        // Code 0 shows the server message and closes the screen, code 101 is the
                        // expired-session path, and any other code only shows the server message.
                        if (bean.getCode() == 0) {
                            Toast.makeText(VerificationAty.this, bean.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else if (101 == bean.getCode()) {
                            ToastHelper.startShortToast("您已掉线，请重新登录", VerificationAty.this);

                            // Overwrites the stored token with an empty string and finishes every
                            // activity tracked by ActivityStack. It then starts the login screen
                            // with CLEAR_TOP so the user lands on a fresh login.
                            LoginPreferences.getInstance(VerificationAty.this.getApplicationContext()).setBtokenId("");

                            Intent intent2 = new Intent(VerificationAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                        }else
                            Toast.makeText(VerificationAty.this, bean.getMsg(), Toast.LENGTH_SHORT)
                                    .show();
                    }
                });
            } else {
                Toast.makeText(VerificationAty.this, "核销金额不能大于已收金额！",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Opens an amount editor for one entry. position must index that same entry in
     * verificationBeans, because confirming writes through the list rather than through bean.
     */
    private void showVerificationDialog(final VerificationBean bean, final int position) {
        View dialog = getLayoutInflater().inflate(R.layout.dialog_verification_detail, null);
        final TextView txtv_verification_name = (TextView) dialog.findViewById(R.id.txtv_verification_name);
        final TextView txtv_verification_time = (TextView) dialog.findViewById(R.id.txtv_verification_time);
        final TextView txtv_account_receivable = (TextView) dialog.findViewById(R.id.txtv_account_receivable);
        final TextView txtv_account_charge = (TextView) dialog.findViewById(R.id.txtv_account_charge);
        final EditText txtv_verification_money = (EditText) dialog.findViewById(R.id.txtv_verification_money);

        txtv_verification_name.setText(bean.getAccountCategory());
        txtv_verification_time.setText(bean.getDetailDate());
        txtv_account_receivable.setText(bean.getAmount());
        txtv_account_charge.setText(bean.getSurplusAmount());

        // Prefills the field with the amount entered earlier, placing the cursor at its end. If no
        // amount was entered, it uses the server's verAmount.
        if (!TextUtils.isEmpty(bean.getVerificationMoney())) {
            txtv_verification_money.setText(bean.getVerificationMoney());
            txtv_verification_money.setSelection(bean.getVerificationMoney().length());
        } else {
            txtv_verification_money.setText(bean.getVerAmount());
        }
        //默认项的金额不可修改
        if(bean.isDefault()){
            txtv_verification_money.setEnabled(false);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String money = txtv_verification_money.getText().toString();
                if (JsonUtils.isStringNull(money)) {
                    Toast.makeText(VerificationAty.this, "请输入核销金额！", Toast.LENGTH_SHORT).show();
                } else if (".".equals(money)) {
                    Toast.makeText(VerificationAty.this, "请输入核销金额！", Toast.LENGTH_SHORT).show();
                } else {
                    // Allows at most two decimals. "12.345" splits into "12" and "345" and is
                    // rejected. "12." splits into just "12" because split drops trailing empty
                    // parts, so it passes and parses as 12.0. ".5" passes as 0.5.
                    if(money.contains(".")){
                        String[] tempMoney = money.split("\\.");
                        if(1 < tempMoney.length && tempMoney[1].length() > 2) {
                            Toast.makeText(VerificationAty.this, "请保持小数点后为2位！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    float thisMoney = Float.valueOf(money);
                    float otherMoney = Float.valueOf(bean.getSurplusAmount());
                    // Accepts only an amount no larger than the entry's surplus, and only when
                    // that surplus is positive. With a surplus of "80.00", "50" is stored and "90"
                    // gets the toast. With a surplus of "0", every amount is refused.
                    if(!TextUtils.isEmpty(money)&&thisMoney<=otherMoney&&0.0f<otherMoney){
                        // Stores the raw text as typed, not the parsed float, so "12." is kept as
                        // "12." on the entry.
                        verificationBeans.get(position).setVerificationMoney(txtv_verification_money.getText().toString());

                        String sInfoFormat = VerificationAty.this.getResources().getString(R.string.verification_total);
                        // The total is read from the adapter after the new amount is stored, so it
                        // already includes this edit.
                        String total = String.format(sInfoFormat, adapter.getTotalPrice());
                        totalView.setText(total);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }else{
                        Toast.makeText(VerificationAty.this,"核销金额不能大于余额!" ,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(dialog);
        builder.show();
    }

    @Override
    public void initData() {
        // Requires the starting intent to carry extras with a serialisable "bean". getExtras() is
        // dereferenced directly.
        accountDetail = (AccountDetailBean) getIntent().getExtras().getSerializable("bean");
        type = getIntent().getIntExtra("type",-1);
        // Created here so that both the fetch callback and the settle button always have a list to
        // clear or read.
        verificationBeans = new ArrayList<>();
    }

    @Override
    public void processingLogic() {
        // Uses totalView from initView and, through getVerificationList, accountDetail from
        // initData, so it must run after both.
        String total = String.format(getString(R.string.verification_total), "0");
        totalView.setText(total);
        getVerificationList();
    }

    public void getVerificationList() {
        String url;
        // Both endpoints take the detail id as a query parameter. Type 2 asks for the payable
        // list, and every other type asks for the receivable list.
        if(2 == type){
            //应付
            url = "https://api.ledger.example/detail/dueVerList?detailId=" + accountDetail.getDetailId();
        }else{
            //应收
            url = "https://api.ledger.example/detail/receivablesVerList?detailId=" + accountDetail.getDetailId();
        }

        HttpUtils.get(VerificationAty.this, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(VerificationAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response,Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        String json = JsonUtils.getString(response, "data");
                        String customerList = JsonUtils.getString(json, "dataList");
                        totalAmount = JsonUtils.getString(json, "amount");
                        String customer = JsonUtils.getString(json, "customer");
                        String name = JsonUtils.getString(json, "accountName");
                        String amount = JsonUtils.getString(json, "amount");
                        // Cleared before parsing so that a refresh replaces the entries instead of
                        // appending to them.
                        if (verificationBeans != null
                                && verificationBeans.size() > 0)
                            verificationBeans.clear();

                        List<VerificationBean> verificationList = JsonUtils.getGson().fromJson(customerList, new TypeToken<List<VerificationBean>>() {
                        }.getType());
                        if (verificationList != null
                                && verificationList.size() > 0) {
                            verificationBeans.addAll(verificationList);
                            // Entries arriving with a positive verAmount start selected. For
                            // example, "30.00" is preselected and "0" is not. The click listener
                            // below then keeps such entries locked.
                            for (VerificationBean mVerificationBean : verificationBeans) {
                                if (Float.valueOf(mVerificationBean.getVerAmount()) > 0.0f) {
                                    mVerificationBean.setSelect(true);
                                }
                            }
                        }
                        // The customer name comes from the response, while the date, amount and
                        // balance come from the detail passed in the intent.
                        customerView.setText(customer);
                        dateView.setText(accountDetail.getDetailDate());
                        amountView.setText(accountDetail.getAmount());
                        balanceView.setText(accountDetail.getBalance());
                        titleView.setText("核销-" + customer);

                        if (verificationList != null
                                && verificationList.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter is built for every successful, non-empty fetch and
                            // shares verificationBeans with this screen. It runs in mode 1 when
                            // type is 1 and in mode 0 otherwise.
                            adapter = new VerificationAdapter(VerificationAty.this, verificationBeans, VerificationAty.this, 1 == type ? 1 : 0);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(new VerificationAdapter.VerificationItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    VerificationBean bean = verificationBeans.get(position);
                                    //默认项及核销金额大于0的项不可切换选择
                                    if(!bean.isDefault()&&!(Float.valueOf(bean.getVerAmount())>0.0f)){
                                        if (bean.isSelect()) {
                                            bean.setSelect(false);
                                        } else {
                                            bean.setSelect(true);
                                        }
                                        // Rows are redrawn and the total recomputed only when a
                                        // toggle actually happened.
                                        adapter.notifyDataSetChanged();
                                        String total = String.format(getString(R.string.verification_total), adapter.getTotalPrice());
                                        totalView.setText(total);
                                    }
                                }
                            });
                            adapter.setOnItemLongClickListener(new VerificationAdapter.VerificationLongClickListener() {
                                @Override
                                public void onItemLongClickListenerClick(View view, int position) {
                                    // Only entries that are selected and of type 0 open the amount
                                    // editor.
                                    if (verificationBeans.get(position).isSelect()&&
                                            verificationBeans.get(position).getType()==0) {
                                        showVerificationDialog(verificationBeans.get(position), position);
                                    }
                                }
                            });
                            // Shows the initial total, which already counts the preselected
                            // entries.
                            String total = String.format(getString(R.string.verification_total), adapter.getTotalPrice());
                            totalView.setText(total);
                        } else {
                            // For an empty list, the previous adapter, if any, stays attached to
                            // the now hidden RecyclerView.
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        break;
                    case 101:
                        // Same expired-session handling as the submit request: clear the token,
                        // finish all tracked activities, open login.
                        ToastHelper.startShortToast("您已掉线，请重新登录", VerificationAty.this);

                        LoginPreferences.getInstance(VerificationAty.this.getApplicationContext()).setBtokenId("");

                        Intent intent2 = new Intent(VerificationAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(VerificationAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
                // A successful response stops the spinner only while the layout is on screen,
                // whereas onError always stops it.
                if (swipeRefreshLayout.isShown())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onLoad() {

    }
}
