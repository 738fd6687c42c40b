/*
 * Lists the companies linked to the current user and lets the user switch the active one.
 * processingLogic posts the btokenid and appends the "mycompanylist" entries, then the
 * "othercompanyList" entries, into the enterpriseList that backs the adapter. Tapping a row posts
 * that row's relevancyid. On code 0, the relevancy id and company name are stored, the activity
 * stack is cleared and HomeActivity starts. The join and create buttons open other screens for a
 * result, and a return with result code 10086 clears and reloads the list. One ProgressDialog
 * covers each request and is dismissed by the callbacks or by a delayed timeout message.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.adapter.EnterpriseAdapter;
import com.brasatia.qiyiplus.bean.EnterpriseListModel;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BossEnterpriseAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private XListView   listView;
	private TextView emptyView;
	private EnterpriseAdapter adapter;
	private Button joinButton;
	private Button createButton;
	private ProgressDialog progressDialog;
	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged. Loads append to it, so it has to be cleared before a reload.
	 */
	private List<EnterpriseListModel> enterpriseList = new ArrayList<EnterpriseListModel>();
	/**
	 * Shared by both requests and cleared before each one, so the relevancyid from a row tap is
	 * not carried into the next list request.
	 */
	private Map<String,String> requestParams = new HashMap<String, String>();
	/**
	 * Receives the timeout message posted by showLoading; if a request has not answered by then,
	 * the dialog is hidden.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 16811537:
					hideLoading();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_boss_enterprise_layout);
	}
	@Override
	public void initView() {
		backButton = (ImageView) findViewById(R.id.go_back_iv);
		listView = (XListView) findViewById(R.id.x_list_view);
		emptyView = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The empty view gets a 20px top margin and 20sp text and is shown while the list has no
		// items.
		params.setMargins(0,20,0,0);
		emptyView.setLayoutParams(params);
		emptyView.setText("暂无数据显示");
		emptyView.setTextSize(20);
		emptyView.setTextColor(getResources().getColor(R.color.black));
		listView.setEmptyView(emptyView);
		joinButton = (Button) findViewById(R.id.btn_join_ac_boss_enterprise);
		createButton = (Button) findViewById(R.id.btn_create_ac_boss_enterprise);
		adapter = new EnterpriseAdapter(this, enterpriseList);
		listView.setAdapter(adapter);
		// Pull-to-refresh and load-more are both off, so the list reloads only through
		// processingLogic.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
	}
	
	@Override
	public void initData() {
	
	}
	
	@Override
	public void processingLogic() {
		requestParams.clear();
		requestParams.put("btokenid",LoginPreferences.getInstance(this).getBtokenId());
		showLoading();
		HttpUtils.postContext(this, requestParams, "https://api.service.example/app/company/companylist",false,new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				hideLoading();
				ToastHelper.startShortToast("网络连接失败，请稍后重试", BossEnterpriseAty.this);
			}
			@Override
			public void onResponse(String response, int id) {
				Log.e("我的企业列表",response);
				try {
					JSONObject oj = new JSONObject(response);
						hideLoading();
					// The code is read as a string, so both a numeric 0 and a string "0" count as
					// success. Any other code shows the server's msg.
					if(!oj.getString("code").equals("0")) {
						ToastHelper.startLongToast(oj.getString("msg"), BossEnterpriseAty.this);
					} else {
						// A missing list key makes getString throw JSONException, which reaches
						// the catch below and shows the parse-failure toast.
						enterpriseList.addAll(JSONArray.parseArray(oj.getString("mycompanylist"),EnterpriseListModel.class));
						enterpriseList.addAll(JSONArray.parseArray(oj.getString("othercompanyList"),EnterpriseListModel.class));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
					ToastHelper.startShortToast("数据解析失败", BossEnterpriseAty.this);
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
		// List positions are one ahead of enterpriseList indexes; for example, position 1 maps to
		// index 0, the first company.
		EnterpriseListModel model = enterpriseList.get(position-1);
		requestParams.clear();
		requestParams.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
		requestParams.put("relevancyid", model.getRelevancyid());
		showLoading();
		HttpUtils.postContext(this,requestParams,"https://api.service.example/app/company/selectcompany",false,new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				hideLoading();
				ToastHelper.startShortToast("网络连接失败，请稍后重试", BossEnterpriseAty.this);
			}
			@Override
			public void onResponse(String response, int id) {
				Log.w("企业点击返回-----",response);
				try {
					// If the response is not valid JSON, the exception is thrown before
					// hideLoading, so only the stack trace is printed and the dialog waits for the
					// timeout message.
					JSONObject oj = new JSONObject(response);
					hideLoading();
					if (!oj.getString("code").equals("0")){
						ToastHelper.startShortToast(oj.getString("msg"), BossEnterpriseAty.this);
					} else {
						// The relevancy id and company name are stored before the stack is cleared
						// and HomeActivity is started.
						LoginPreferences.getInstance(BossEnterpriseAty.this).setRelevancyId(model.getRelevancyid());
						LoginPreferences.getInstance(getApplicationContext()).setCompanyName(model.getCompanyname());
						ActivityStack.finishAll();
						startActivity(new Intent(BossEnterpriseAty.this,HomeActivity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing and removes the pending timeout message before the
		// activity is destroyed.
		hideLoading();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. On a match the list is emptied
		// before processingLogic runs, because processingLogic appends rather than replaces.
		if(resultCode == 10086){
			enterpriseList.clear();
			adapter.notifyDataSetChanged();
			processingLogic();
		}
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.go_back_iv:
				finish();
				break;
			case R.id.btn_join_ac_boss_enterprise:
				// Passes "BossEnterpriseAty" as the "path" extra; both buttons use the same
				// request number.
				startActivityForResult(new Intent(this,LoginXZBAty.class).putExtra("path","BossEnterpriseAty"), 10086);
				break;
			case R.id.btn_create_ac_boss_enterprise:
				startActivityForResult(new Intent(this,CreateCompanyActivity.class)
										.putExtra("isRegister", false),10086);
				break;

		}
	}
	/**
	 * 显示加载提示框
	 */
	private void showLoading() {
		// The dialog is built lazily and set back to null by hideLoading, so each show after a
		// hide creates a new dialog. A repeat show while one is up reuses it and queues another
		// timeout message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
		// If no callback hides the dialog within 15000 ms, this delayed message does.
		handler.sendEmptyMessageDelayed(16811537, 15000);
	}
	/**
	 * 隐藏加载提示框
	 */
	private void hideLoading() {
		// removeMessages clears every queued timeout message, including those from repeated
		// showLoading calls. It only runs while a dialog exists.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
			handler.removeMessages(16811537);
		}
	}

}
