/*
 * Shows either the pending-payroll summary or the pending-repayment summary, chosen by the
 * "loadingType" intent extra. initLayout stores that extra and the menu title array, and initView
 * binds the views, sets the titles and calls requestData. requestData posts the user's btokenid to
 * one of two endpoints while a progress dialog is shown. A successful response is mapped with
 * fastjson onto WaitingToPayBean or PendingRepaymentBean, which fill the amount and date views and
 * a list of inflated menu rows that open PendingRepaymentAndToPayDetailAty. The dialog closes on a
 * response, an error, a 15-second timeout through the handler, or onDestroy.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.PendingRepaymentBean;
import com.brasatia.qiyiplus.bean.WaitingToPayBean;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.c.LoginPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待发薪和待还款界面
 */

public class PendingRepaymentAndToPayAty extends BaseActivity implements View.OnClickListener{

    private String loadingType;//加载类型
    private ImageView goBackIcon;//返回
    private TextView titleView;//标题
    private TextView secondTitleView;//第二个标题
    private TextView dayView;//发薪日时间
    private TextView totalMoneyView;//钱数
    private LinearLayout menuContentLayout;//整个内容布局
    private ProgressDialog progressDialog;//进度条
    private String[] menuItemTitles;//菜单内容标题
    private WaitingToPayBean waitingToPayBean;//待发薪的数据
    private PendingRepaymentBean pendingRepaymentBean;//待还款的数据

    /**
     * Reused by every requestData call; it is cleared first so only the btokenid is sent.
     */
    private Map<String,String> requestParams = new HashMap<>();

    /**
     * Receives the delayed timeout message posted by showProgressDialog and closes the dialog if
     * no response has arrived within 15 seconds; dismissProgressDialog removes pending copies, so
     * a finished request does not later close a newer dialog.
     */
    private android.os.Handler handler=new android.os.Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16811537:
                    dismissProgressDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void initLayout(Bundle bundle) {
        // Null when the extra is absent, and initView then fails on loadingType.equals, so callers
        // must pass "waitingToPay" or "pendingRepayment".
        loadingType = getIntent().getStringExtra("loadingType");
        setContentView(R.layout.activity_pending_repayment);
        // Only the length of this array is used, to decide how many menu rows are built.
        menuItemTitles = getResources().getStringArray(R.array.repay_and_topay_menu_item);
    }

    @Override
    public void initView() {
        goBackIcon = (ImageView) findViewById(R.id.go_back_iv);
        titleView = (TextView) findViewById(R.id.title_txtv);
        secondTitleView = (TextView) findViewById(R.id.second_title_txtv);
        totalMoneyView = (TextView) findViewById(R.id.total_money_txtv);
        dayView = (TextView) findViewById(R.id.day_txtv);
        menuContentLayout = (LinearLayout) findViewById(R.id.menu_content_lv);
        // Any other loadingType leaves the layout's default title texts in place.
        if(loadingType.equals("waitingToPay")){
            titleView.setText("待发薪");
            secondTitleView.setText("最近一次待发薪");
        }
        else if(loadingType.equals("pendingRepayment")){
            titleView.setText("待还款");
            secondTitleView.setText("当月剩余应还（元）");
        }

        goBackIcon.setOnClickListener(this);

        // Runs after the views are bound because the response callback writes into totalMoneyView,
        // dayView and menuContentLayout.
        requestData();
    }

    private void requestData(){
        requestParams.clear();
        requestParams.put("btokenid",(LoginPreferences.getInstance(this)).getBtokenId());

        showProgressDialog();

        // Every value other than "waitingToPay" selects the repayment stats endpoint.
        HttpUtils.postContext(this, requestParams, loadingType.equals("waitingToPay")?"https://api.lending-service.example/qiyijia/payroll/grantstats":"https://api.lending-service.example/qiyijia/qiyidai/repaystats", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e,int id) {
                // Closes the dialog and cancels its pending timeout before the failure toast is
                // shown.
                dismissProgressDialog();
                ToastHelper.startShortToast("网络请求失败，请稍后重试",PendingRepaymentAndToPayAty.this);
            }

            @Override
            public void onResponse(String response,int id) {
                // Logs the raw body under a tag naming the request type, before any parsing.
                Log.w(loadingType.equals("waitingToPay")?"待发薪返回":"待还款返回",response);
                JSONObject oj = null;
                try {
                    oj = new JSONObject(response);
                    // Reached only when the body parses as JSON. Otherwise the catch block below
                    // closes the dialog.
                    dismissProgressDialog();
                    // getString throws JSONException when code or msg is missing, which lands in
                    // the catch block; any code other than the string "0" shows the server's msg
                    // and builds no rows.
                    if(!oj.getString("code").equals("0")){
                        ToastHelper.startShortToast(oj.getString("msg"),PendingRepaymentAndToPayAty.this);
                    }else{
                        if(loadingType.equals("waitingToPay")){
                            // The parsed object is serialized again and mapped by fastjson onto
                            // the bean, so the bean reads the same top-level fields.
                            waitingToPayBean = com.alibaba.fastjson.JSONObject.parseObject(oj.toString(), WaitingToPayBean.class);
                            totalMoneyView.setText(waitingToPayBean.getLastWaitGiveTotal());
                            // A last pay date of "0" is shown as 无; any other string is shown as
                            // received.
                            dayView.setText("发薪日："+(waitingToPayBean.getLastWaitGiveDate().equals("0")?"无":waitingToPayBean.getLastWaitGiveDate()));
                        }else if(loadingType.equals("pendingRepayment")){
                            pendingRepaymentBean = com.alibaba.fastjson.JSONObject.parseObject(oj.toString(), PendingRepaymentBean.class);
                            totalMoneyView.setText(pendingRepaymentBean.getCurrentRepaytotal());
                            // An empty or null due date leaves the hint blank instead of showing a
                            // sentence with no date.
                            dayView.setText(!TextUtils.isEmpty(pendingRepaymentBean.getCurrentRepaydate())?("记得"+pendingRepaymentBean.getCurrentRepaydate()+"前还款哦"):"");
                        }

                        // Builds length minus two rows; with four titles, rows 0 and 1 are
                        // created. Only indices 0 and 1 get labels and detail extras, and each
                        // successful response appends its rows to menuContentLayout.
                        for(int i=0;i<menuItemTitles.length-2;i++){
                            View menuItemView = LayoutInflater.from(PendingRepaymentAndToPayAty.this).inflate(R.layout.layout_facility_menu_item, null);
                            TextView title_txtv = (TextView) menuItemView.findViewById(R.id.facility_menu_title);
                            TextView content_txtv = (TextView) menuItemView.findViewById(R.id.facility_menu_content);
                            View menu_item_view = menuItemView.findViewById(R.id.menu_item_view);
                            title_txtv.setTextColor(getResources().getColor(R.color.colorAllTextBlack));
                            content_txtv.setVisibility(View.VISIBLE);
                            // The first row hides its divider view, shows its amount in blue and
                            // gets a 20 pixel top margin that separates it from the summary above.
                            if(i==0){
                                menu_item_view.setVisibility(View.GONE);
                                if(loadingType.equals("waitingToPay")){
                                    title_txtv.setText("待发工资");
                                    content_txtv.setText("合计："+waitingToPayBean.getWaitGiveTotal());
                                }else if(loadingType.equals("pendingRepayment")){
                                    title_txtv.setText("我的账单");
                                    content_txtv.setText("下月应还："+pendingRepaymentBean.getNextRepaytotal());
                                }
                                content_txtv.setTextColor(Color.parseColor("#ff33b5e5"));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0,20,0,0);
                                menuContentLayout.addView(menuItemView,params);
                            }else{
                                content_txtv.setTextColor(getResources().getColor(R.color.gray));
                                if(loadingType.equals("waitingToPay")){
                                    title_txtv.setText("已发工资");
                                    content_txtv.setText("合计："+waitingToPayBean.getGiveTotal());
                                }else if(loadingType.equals("pendingRepayment")){
                                    title_txtv.setText("我的借款");
                                    content_txtv.setText("合计借款："+pendingRepaymentBean.getBorrowtotal());
                                }

                                menuContentLayout.addView(menuItemView);
                            }
                            // The index stored as the tag tells the shared click listener which
                            // row was tapped.
                            menuItemView.setTag(i);
                            menuItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(PendingRepaymentAndToPayAty.this,PendingRepaymentAndToPayDetailAty.class);
                                    // The Integer tag is unboxed here; a tag other than 0 or 1
                                    // starts the detail screen with no title or money extras.
                                    switch((int)view.getTag()){
                                        case 0:
                                            if(loadingType.equals("waitingToPay")){
                                                intent.putExtra("title","待发工资");
                                                intent.putExtra("money",waitingToPayBean.getWaitGiveTotal());
                                            }else if(loadingType.equals("pendingRepayment")){
                                                intent.putExtra("title","我的账单");
                                                intent.putExtra("money",pendingRepaymentBean.getNextRepaytotal());

                                            }
                                            break;
                                        case 1:
                                            if(loadingType.equals("waitingToPay")){
                                                intent.putExtra("title","已发工资");
                                                intent.putExtra("money",waitingToPayBean.getGiveTotal());
                                            }else if(loadingType.equals("pendingRepayment")){
                                                intent.putExtra("title","我的借款");
                                                intent.putExtra("money",pendingRepaymentBean.getBorrowtotal());
                                            }
                                            break;
                                    }
                                    startActivity(intent);
                                }
                            });
                        }

                    }

                } catch (JSONException e) {
                    // Reached for malformed JSON or a missing code or msg field: the dialog is
                    // closed and a parse failure toast is shown.
                    e.printStackTrace();
                    dismissProgressDialog();
                    ToastHelper.startShortToast("数据解析失败，请稍后重试",PendingRepaymentAndToPayAty.this);
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener; menu rows use their own anonymous
        // listeners.
        switch (view.getId()){
            case R.id.go_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a still-visible dialog so its window is not left attached to a finished activity,
        // and drops the pending timeout message.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog(){
        // Created lazily and cleared by dismissProgressDialog, so a request after a dismissal gets
        // a new dialog instance.
        if(progressDialog==null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Each call queues another timeout message 15000 ms ahead; all of them are removed
        // together when the dialog is dismissed.
        progressDialog.show();
        // 超时后自动关闭进度条
        handler.sendEmptyMessageDelayed(16811537,15000L);

    }
    /**
     * Does nothing once the field is null, so later calls from onResponse, onError, the timeout or
     * onDestroy have no effect after the first.
     */
    private void dismissProgressDialog(){
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // cancel runs even after dismiss; the field is then nulled so showProgressDialog
            // builds a fresh dialog next time.
            progressDialog.cancel();
            progressDialog=null;
            handler.removeMessages(16811537);
        }
    }
}
