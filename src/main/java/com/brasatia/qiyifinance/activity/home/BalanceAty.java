/*
 * Shows a paged list of ledger income and expense entries for one month or for a range returned by
 * a search screen, with totals and a category filter. On start it loads expense categories, then
 * income categories, then builds the category popup from both lists and requests the first page of
 * details, so each step is started only by the success callback of the one before. The selected
 * category, the date range, searchParams and currentPage are shared fields that every call to
 * loadDetails reads to build its request. failCount and needReload decide when a load shows a
 * network error instead of running, and whether the list reloads when the screen resumes.
 */
package com.brasatia.qiyifinance.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.adapter.AccountDetailAdapter2;
import com.brasatia.qiyifinance.adapter.AccountDetailAdapter2.DetailListener;
import com.brasatia.qiyifinance.adapter.TypeListAdapter;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Receives clicks on the title bar buttons itself, and receives row clicks and load-more requests
 * from AccountDetailAdapter2 through DetailListener.
 */
public class BalanceAty extends BaseActivity implements OnClickListener, DetailListener {

	private TextView titleText;
	private LinearLayout emptyLayout;	// 空数据显示层
	private TextView inSumText, outSumText, sumText;	// 金额显示的3个TextView
	private FrameLayout timeLayout;		// 时间选择按钮布局
	private FrameLayout typeLayout;		// 类型选择按钮布局
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	
	private LayoutInflater inflater;	// 布局加载器
	private RelativeLayout contentLayout;		// 显示下拉列表的父布局（相对布局）
	private PopupWindow typePopup;	// 类型下拉弹窗
	private PopupWindow datePopup;	// 日期下拉弹窗
	private View shadowView;		// 阴影布局
	private ListView typeListView;	// 下拉列表
	
	/*outInType为-1表示显示全部收支明细，-2表示显示收入，-3表示支出
	 *typeOneLevel为[0:支出
                   1:收入]
	 * */
	private int outInType;		
	private List<AccountDetailBean> details;	// 账户明细列表
	private AccountDetailAdapter2 detailAdapter;		// 明细列表适配器
	private List<IncomeExpandBean> typeList;	// 收支下拉列表类型
	private List<IncomeExpandBean> inCategories, outCategories;	// 收入和支出类别
	private Bundle searchParams;	// 搜索查询时用到的Bundle参数
	/**
	 * Kept as a string because it is sent to the server as is; it is parsed to an integer only
	 * when typeNames is built.
	 */
	private String typeId;	// 当前账户明细的选择的类型id
	private String dateFrom, dateTo;	// 当前选择的起止日期
	private final int allInId = -2;	// 筛选到的全部收入的id
	private final int allOutId = -3;	// 筛选到的全部支出的id
	private final int allId = -1;		// 筛选到的全部类型的id
	/**
	 * Next page to request. It is set to 1 on a fresh load and goes up by one each time the server
	 * reports another page.
	 */
	private int currentPage;
	private int searchRequestCode = 1;	// 搜索跳转时的请求码
	private Map<Integer, String> typeNames;	// 收支类型id-name的键值对
	
	private int failCount = 0;	// 请求计数，每到3的倍数时提示网络错误
	private boolean needReload = false;	// 标志是否需要重载用户数据。首次加载在收支类型加载后进行；当跳转到查询记录界面时，只有需要重载时才在返回界面时重新加载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_outin);
	}

	@Override
	public void initData() {
		// Expected to be allId, allInId or allOutId; any other value matches none of the switches
		// in initView and initTypePopup.
		outInType = getIntent().getIntExtra("KEY_OUTIN_TYPE", 0);
		details = new ArrayList<AccountDetailBean>();
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.txtv_title);
		titleText.setText(getString(R.string.balance_title));
		ImageButton leftImgv = (ImageButton) findViewById(R.id.imgbtn_left);
		ImageButton rightImgv = (ImageButton) findViewById(R.id.imgbtn_right);
		leftImgv.setOnClickListener(this);
		rightImgv.setOnClickListener(this);
		leftImgv.setBackgroundResource(R.drawable.img_back);
		rightImgv.setBackgroundResource(R.drawable.img_search);
		
		inSumText = (TextView) findViewById(R.id.txt_in);
		outSumText = (TextView) findViewById(R.id.txt_out);
		sumText = (TextView) findViewById(R.id.txt_sum);
		timeLayout = (FrameLayout) findViewById(R.id.lay_detail_time);
		typeLayout = (FrameLayout) findViewById(R.id.lay_detail_type);
		timeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePop();
			}
		});
		typeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypePop();
			}
		});
		
		// 判断是查询支出、收入还是所有类型，做相对应调整
		switch (outInType) {
		// Sets the starting label of the category button to match the mode passed in by the
		// caller.
		case allId:		// 全部类型
			((TextView)typeLayout.getChildAt(0)).setText(getString(R.string.balance_all));
			break;
		case allInId:	// 收入类型
			((TextView)typeLayout.getChildAt(0)).setText(getString(R.string.in_all));
			break;
		case allOutId:	// 支出类型
			((TextView)typeLayout.getChildAt(0)).setText(getString(R.string.out_all));
			break;
		}
		
		// 布局加载器 作用是将layout下的布局文件转换成View对象
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (RelativeLayout) findViewById(R.id.lay_content);		// 显示下拉列表的父布局（相对布局）
		shadowView = findViewById(R.id.v_shadow);		// 阴影View
		
		// 初始化时间选择的DatePicker弹窗
		initDatePopup();
		
		// 列表初始化
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		// 设置刷新控件的颜色
		refreshLayout.setColorSchemeResources(R.color.blue_theme);
	
		// A pull to refresh always goes back to page 1 and keeps any active search filters.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
	
			@Override
			public void onRefresh() {
				// 刷新明细列表
				loadDetails(0, searchParams);
			}
		});
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
	
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// detailAdapter is only created in initTypePopup, once typeNames exists, so the list gets
		// a working adapter after both category lists have loaded.
		recyclerView.setAdapter(detailAdapter);
		
		// 加载失败时点击重试linearlayout
		emptyLayout = (LinearLayout) findViewById(R.id.lay_center_tip);
		// The same empty layout is used both for "no data" and for "load failed", so tapping it
		// simply starts a fresh page-1 load.
		emptyLayout.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				loadDetails(0, searchParams);
			}
		});
		
		// 加载收入和支出类型
		loadOutCategories();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needReload is true only after a details request has finished, so the first onResume
		// after start does not load a second time.
		if (needReload) {
			loadDetails(0, searchParams);
		}
	}

	/**初始化收支类型的PopupWindow*/
	private void initTypePopup() {
		// 给Popup窗口装载要显示的布局
		View popupView = inflater.inflate(R.layout.layout_balance, null, false);
		// Fills the whole screen and takes focus; the transparent v_space area outside the list
		// closes it on tap.
		typePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, true);	// 设置布局和尺寸
		
		popupView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				typePopup.dismiss();
			}
		});
		
		typePopup.setAnimationStyle(R.style.popup_anim_style);	// 设置动画样式
		
		// Hides the shadow that showTypePop faded in, whether the popup closes by a selection, a
		// tap outside or the back key.
		typePopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 阴影消失
				shadowView.startAnimation(AnimationUtils.loadAnimation(BalanceAty.this, R.anim.popup_fadeout));
				shadowView.setVisibility(View.GONE);
			}
		});
		
		// 初始化类型列表
		typeListView = (ListView) popupView.findViewById(R.id.lv_balance_list);
		// 填充数据
		switch (outInType) {
		// 全部明细（收入+支出）
		case allId:
			// Builds one flat list: the all-entries row, then the all-income row followed by the
			// income categories, then the all-expense row followed by the expense categories.
			// typeId starts as the first row's id.
			typeList = new ArrayList<IncomeExpandBean>();

			IncomeExpandBean titleFrom = new IncomeExpandBean();
			titleFrom.setInout_category_id(""+allId);
			typeId = ""+allId;
			titleFrom.setName("全部收支");
			typeList.add(titleFrom);

			IncomeExpandBean titleAllIn = new IncomeExpandBean();
			titleAllIn.setInout_category_id(""+allInId);
			titleAllIn.setName("全部收入");
			typeList.add(titleAllIn);
			typeList.addAll(inCategories);

			IncomeExpandBean titleTo = new IncomeExpandBean();
			titleTo.setInout_category_id(""+allOutId);
			titleTo.setName("全部支出");
			typeList.add(titleTo);
			typeList.addAll(outCategories);
	 
			break;
		case allInId:  // 收入明细
			typeList = new ArrayList<IncomeExpandBean>();
			IncomeExpandBean titleIn = new IncomeExpandBean();
			titleIn.setInout_category_id(""+allInId);
			typeId = ""+allInId;
			titleIn.setName("全部收入");
			typeList.add(titleIn);
			typeList.addAll(inCategories);
			// In a single-direction mode only the net total stays visible, because the separate
			// income and expense totals would repeat it or show zero.
			titleText.setText("收入明细账");
			inSumText.setVisibility(View.INVISIBLE);
			outSumText.setVisibility(View.INVISIBLE);

			break;
		case allOutId:  // 支出明细
			typeList = new ArrayList<IncomeExpandBean>();
			IncomeExpandBean titleOut = new IncomeExpandBean();
			titleOut.setInout_category_id(""+allOutId);
			typeId = ""+allOutId;
			titleOut.setName("全部支出");
			typeList.add(titleOut);
			typeList.addAll(outCategories);
			titleText.setText("支出明细账");
			inSumText.setVisibility(View.INVISIBLE);
			outSumText.setVisibility(View.INVISIBLE);

			break;
		}
		
		typeListView.setAdapter(new TypeListAdapter(this, typeList, outInType));
		
		// 获取收支类型与id的对应关系
		typeNames = new HashMap<Integer, String>();
		// Category ids must be numeric strings, or Integer.valueOf throws. If two rows share an
		// id, the later name replaces the earlier one.
		for (IncomeExpandBean bean : typeList) {
			typeNames.put(Integer.valueOf(bean.getInout_category_id()), bean.getName());
		}
		
		// The adapter gets this activity twice, as its context and as the DetailListener that
		// receives row clicks and load-more calls.
		detailAdapter = new AccountDetailAdapter2(this, details, this, typeNames);
		recyclerView.setAdapter(detailAdapter);
		
		typeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typePopup.dismiss();
				// The chosen id decides in loadDetails whether it is sent as ids or as
				// inoutCategoryId.
				typeId = typeList.get(position).getInout_category_id();
				
				// 设置类型选择按钮
				((TextView)typeLayout.getChildAt(0)).setText(typeList.get(position).getName());
				
				// 根据筛选条件重新获取明细账目
				loadDetails(0, searchParams);
			}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	private void initDatePopup() {
		// 给Popup窗口装载要显示的布局
		View popupView = inflater.inflate(R.layout.layout_popup_datepicker, null, false);
		// Built once in initView and reused for every month pick; it also sets the button label to
		// the picker's starting year and month, with the picker's day column hidden by walking its
		// internal child views.
		datePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, true);	// 设置布局和尺寸
		
		popupView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePopup.dismiss();
			}
		});
		
		datePopup.setAnimationStyle(R.style.popup_anim_style);	// 设置动画样式
		
		datePopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 阴影消失
				shadowView.startAnimation(AnimationUtils.loadAnimation(BalanceAty.this, R.anim.popup_fadeout));
				shadowView.setVisibility(View.GONE);
			}
		});
		
		//准备Popupwindow中的控件 
		final DatePicker dp = (DatePicker) popupView.findViewById(R.id.date_picker); 
		
		// 隐藏日期选择器中的“日”列
		((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		((TextView)timeLayout.getChildAt(0)).setText(dp.getYear()+"年"+(dp.getMonth()+1)+"月");
		
		// The same Calendar is used for the starting range and for every confirm, so only its year
		// and month are changed by the picker.
		final Calendar cal = Calendar.getInstance();
		
		Button cancel = (Button) popupView.findViewById(R.id.btn_cancel);
		Button confirm = (Button) popupView.findViewById(R.id.btn_sure);
		cancel.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				datePopup.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// The month is set before the year, both taken from the picker, and the other
				// fields keep the current time.
				cal.set(Calendar.MONTH, dp.getMonth());
				cal.set(Calendar.YEAR, dp.getYear());
				
				// Both ends of the range come from DateUtils2.getSpecialDate on the chosen month,
				// with offsets 0 and -1.
				dateFrom = DateUtils2.getSpecialDate(cal, Calendar.DATE, 0);
				dateTo = DateUtils2.getSpecialDate(cal, Calendar.DATE, -1);
				
				((TextView)timeLayout.getChildAt(0)).setText(dp.getYear()+"年"+(dp.getMonth()+1)+"月");
				datePopup.dismiss();
				
				// 根据筛选条件重新获取明细账目
				searchParams = null;
				// searchParams was cleared just above, so a month pick replaces any range and
				// filters from the search screen.
				loadDetails(0, searchParams);
			}
		});
		
		// The starting range is worked out from the current date, so the first load shows the
		// current month.
		dateFrom = DateUtils2.getSpecialDate(cal, Calendar.DATE, 0);
		dateTo = DateUtils2.getSpecialDate(cal, Calendar.DATE, -1);
		
	}
	
	@Override
	public void processingLogic() {
		
	}
	
	/** 显示收支类型下拉列表PopupWindow */
	public void showTypePop() {
		// typePopup stays null until both category lists have loaded, so taps before then do
		// nothing; a second tap closes an open popup.
		if (typePopup != null) {
			if (typePopup.isShowing()) {
				typePopup.dismiss();
			} else {
				// The shadow fades in before the popup shows, and the popup's dismiss listener
				// reverses it.
				shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
				shadowView.setVisibility(View.VISIBLE);
				typePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
			}
		}
	}
	
	/** 显示时间下拉框（日历PopupWindow） */
	public void showTimePop() {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_right:
			// Passes the current range so the search screen can start from it; results come back
			// in onActivityResult under searchRequestCode.
			Intent intent = new Intent(this, BalanceSearchAty.class);
			intent.putExtra("KEY_OUTIN_DATE_FROM", dateFrom);
			intent.putExtra("KEY_OUTIN_DATE_TO", dateTo);
			startActivityForResult(intent, searchRequestCode);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared so the onResume that follows does not reload again; a search result starts its
		// own load below, and a cancelled search (null data) keeps the list as it was.
		needReload = false;
		if (requestCode == searchRequestCode && data != null) {
			Bundle b = data.getBundleExtra("data");
			searchParams = b;
			try {
				((TextView)timeLayout.getChildAt(0)).setText(b.getString("detail_date_from")+" 至 "+b.getString("detail_date_to"));
				// The returned Bundle is also kept in searchParams, so refresh, retry and
				// load-more keep using the same filters.
				loadDetails(0, b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called after handling in every case, including when the result is not from the search
		// screen.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**获取支出的各类别的id对应各类别的名字*/
	private void loadOutCategories() {
		// Each category load attempt adds one, and loadDetails uses the count to decide when to
		// stop and show a network error.
		failCount ++;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeOneLevel", "0");
		params.put("level", "");
		
		String url = "https://ledger.example/inout/listForMobile";
		
		HttpUtils.post(BalanceAty.this, params, url, new StringCallback() {
	
			@Override
			public void onError(Call call, Exception e, int id) {
				refreshLayout.setRefreshing(false);

				Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
						Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onResponse(String response, int id) {
				// A response that can't be parsed into the base bean is treated as a network
				// error, and no further request is made.
				Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
				if (bean == null) {
					Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				switch (bean.getCode()) {
				case 0:	// 请求成功
					try {
						// The category array sits under data.dataList in the response JSON and is
						// turned into IncomeExpandBean objects with Gson.
						String dataList = JsonUtils.getString(JsonUtils.getString(response, "data"), "dataList");
						outCategories = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<IncomeExpandBean>>(){}.getType());
						
						// 接着加载收入类型
						loadInCategories();
						
					} catch (Exception e) {
						e.printStackTrace();
						// Resetting to null makes the next loadDetails call start category loading
						// again rather than request details.
						outCategories = null;
						Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Code 101 means the session has ended: the stored token is blanked, every
				// activity in ActivityStack is finished and the login screen is opened.
				case 101:		// 掉线
					ToastHelper.startShortToast("您已掉线，请重新登录",BalanceAty.this);
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent1 = new Intent(BalanceAty.this,LoginAty.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent1);
					break;
				default:	// 请求失败
					Toast.makeText(BalanceAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
					break;	
				}
			}
		});
	}
	
	/**获取收入的各类别的id对应各类别的名字*/
	private void loadInCategories() {
	
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeOneLevel", "1");
		params.put("level", "");
		
		String url = "https://ledger.example/inout/listForMobile";
		
		HttpUtils.post(BalanceAty.this, params, url, new StringCallback() {
	
			@Override
			public void onError(Call call, Exception e, int id) {
				refreshLayout.setRefreshing(false);
				Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
						Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onResponse(String response, int id) {
				Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
				switch (bean.getCode()) {
				case 0:	// 请求成功
					try {
						String dataList = JsonUtils.getString(JsonUtils.getString(response, "data"), "dataList");
						// inCategories is assigned before initTypePopup runs; if the popup setup
						// throws, the catch sets it back to null so a retry reloads both lists.
						inCategories = JsonUtils.getGson().fromJson(dataList, new TypeToken<List<IncomeExpandBean>>(){}.getType());
						
						// 初始化收支类型弹窗
						initTypePopup();
						// 加载明细数据
						loadDetails(0, searchParams);
					} catch (Exception e) {
						e.printStackTrace();
						inCategories = null;
						Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 101:		// 掉线
					ToastHelper.startShortToast("您已掉线，请重新登录",BalanceAty.this);
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent1 = new Intent(BalanceAty.this,LoginAty.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent1);
					break;
				default:	// 请求失败
					Toast.makeText(BalanceAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
					break;	
				}
			}
		});
	}
	
	/**获取收支明细数据*/
	private void loadDetails(int type, Bundle b) {
		// Hides the empty/error layout at the start of each attempt; the branches below show it
		// again where needed.
		emptyLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		
		// Every third attempt is cut short with an error instead. Example: failCount is 1 after
		// the first category load and page 1 runs; two more category reloads bring it to 3, so the
		// next call shows the error, moves the count to 4 and returns.
		if (failCount % 3 == 0) {
			refreshLayout.setRefreshing(false);
			failCount ++;
			
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.getChildAt(0).setVisibility(View.VISIBLE);
			emptyLayout.getChildAt(1).setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			return;
		} else if (inCategories == null || outCategories == null) {
			// Details are never requested until both category lists are present, because typeId
			// and the adapter come from them.
			refreshLayout.setRefreshing(false);
			loadOutCategories();
			return;
		}
		
		// The spinner is turned off again in both the error and the response callbacks.
		refreshLayout.setRefreshing(true);
		
		// Type 0 starts over at page 1; onLoad passes -1 so the page already stored in currentPage
		// is requested.
		if (type == 0) {
			currentPage = 1;
		}
		
		// 请求数据
		Map<String, String> params = new HashMap<String, String>();
		// dateFrom and dateTo are sent first and are overwritten below whenever a search Bundle is
		// given.
		params.put("currentPage", currentPage+"");
		params.put("queryType", "1");		// 查询类型
		params.put("beginDate", dateFrom);
		params.put("endDate", dateTo);
		// The three aggregate ids (-1, -2, -3) go in inoutCategoryId; a real category id goes in
		// ids.
		if(!typeId.equals("-1") && !typeId.equals("-2")&& !typeId.equals("-3")){
			params.put("ids", typeId);
		}else{
			params.put("inoutCategoryId", typeId);
		}
		// Each search field missing from the Bundle is sent as an empty string instead of being
		// left out.
		if (b != null) {
			params.put("beginDate", b.getString("detail_date_from")==null?"":b.getString("detail_date_from"));
			params.put("endDate", b.getString("detail_date_to")==null?"":b.getString("detail_date_to"));
			params.put("staffId", b.getString("staff_id")==null?"":b.getString("staff_id"));
			params.put("projectId", b.getString("project_id")==null?"":b.getString("project_id"));
			params.put("departmentId", b.getString("department_id")==null?"":b.getString("department_id"));
			params.put("customerSupplierId", b.getString("customer_supplier_id")==null?"":b.getString("customer_supplier_id"));
			params.put("remark", b.getString("remark")==null?"":b.getString("remark"));
		}
		String url = "https://ledger.example/detail/inOut/getDetailDataByInOutCategory";
		
		HttpUtils.post(BalanceAty.this, params, url, new StringCallback() {
		
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(BalanceAty.this, getString(R.string.network_error), 
						Toast.LENGTH_SHORT).show();
				refreshLayout.setRefreshing(false);
				// A failed request still sets needReload, so returning to this screen tries the
				// load again.
				needReload = true;
			}
		
			@Override
			public void onResponse(String response, int id) {
				refreshLayout.setRefreshing(false);
				needReload = true;
				Bean_S_Base sbean = JsonUtils.getModle(response, Bean_S_Base.class);
				
				// Only code 0 changes the list and totals; code 101 logs out, and any other result
				// just shows a toast.
				if (sbean != null && sbean.getCode() == 0) {
					AccountDetailListBean bean = JsonUtils.getModle(response, AccountDetailListBean.class);
					
					// Page 1 replaces the list. A later page first drops the trailing empty bean
					// that stood for the load-more row, then appends the new entries.
					if (currentPage == 1) {
						details.clear();
					} else {
						// 移除末尾的“加载更多”占位项
						details.remove(details.size()-1);
					}
					details.addAll(bean.getData().getDataList());
					
					// An empty AccountDetailBean is appended as the load-more row while more pages
					// remain. Example: page 1 of 20 entries with hasNextPage true leaves 21 items
					// and currentPage 2; onLoad then removes the extra item and appends page 2.
					if (bean.getData().getPageInfo() != null && bean.getData().getPageInfo().isHasNextPage()) {
						currentPage ++;
						details.add(new AccountDetailBean());
					}
					
					detailAdapter.notifyDataSetChanged();
					// Checked after the placeholder is added, so an empty first page with a next
					// page would still count as non-empty.
					if (details.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						emptyLayout.getChildAt(0).setVisibility(View.VISIBLE);
						emptyLayout.getChildAt(1).setVisibility(View.GONE);
						refreshLayout.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
					}
					
					try {
						// The net total is income minus expense, each shown to two decimals.
						// Example: inSum "1200.5" and outSum "300" show ¥1200.50, ¥300.00 and
						// ¥900.50.
						double inD = Double.parseDouble(bean.getData().getStatistics().getInSum());
						double outD = Double.parseDouble(bean.getData().getStatistics().getOutSum());
						double sumD = inD - outD;
						String resultIn = String.format("%.2f", inD);
						String resultOut = String.format("%.2f", outD);
						String result = String.format("%.2f", sumD);
						inSumText.setText("收入：¥"+resultIn);
						outSumText.setText("支出：¥"+resultOut);
						sumText.setText("合计：¥"+result);
					} catch (Exception e) {
						// Missing statistics or unparsable sums reset all three totals to ¥0
						// without touching the loaded list.
						e.printStackTrace();
						inSumText.setText("收入：¥0");
						outSumText.setText("支出：¥0");
						sumText.setText("合计：¥0");
					}
				} else if(sbean != null && sbean.getCode()==101){			// 掉线
					ToastHelper.startShortToast("您已掉线，请重新登录",BalanceAty.this);
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent = new Intent(BalanceAty.this,LoginAty.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent);
				}else {
					// Falls back to the network error text when the body could not be parsed, and
					// to an empty message when the server sent none.
					Toast.makeText(BalanceAty.this, sbean == null ? getString(R.string.network_error) : (sbean.getMsg()==null?"":sbean.getMsg()), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	public void onItemClick(AccountDetailBean bean) {
		// Entries of detail type "28" are only told to be handled on the web; every other type
		// opens RecordAty with its type and the whole bean.
		if (bean.getDetailType().equals("28")) {
			Toast.makeText(this, "请到web端操作", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, RecordAty.class);
			intent.putExtra("KEY_OUTIN_TYPE", bean.getDetailType());
			intent.putExtra("KEY_DETAIL_DATA", bean);
			startActivity(intent);
		}
	}

	@Override
	public void onLoad() {
		// Called by the adapter when the load-more row is reached; passing -1 keeps currentPage,
		// and searchParams keeps the active filters.
		loadDetails(-1, searchParams);
	}
}
