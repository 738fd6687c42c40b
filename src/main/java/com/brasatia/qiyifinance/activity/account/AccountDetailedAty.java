/*
 * Shows an account's transaction entries in a pull-to-refresh RecyclerView, filtered by account,
 * date range and search criteria. Data comes from two loaders that share currentPage, detailList
 * and the filter fields: loadDetailList queries by account and dates, and loadFilteredDetails adds
 * the criteria returned by the search screen. Refresh and paging pick a loader depending on
 * whether any filter field is non-blank. The month arrows, the account picker popup and the search
 * result each update that shared state and then reload page 1. processingLogic needs initData to
 * have created detailList and initView to have found the views.
 */
package com.brasatia.qiyifinance.activity.account;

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
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.home.BalanceSearchAty;
import com.brasatia.qiyifinance.adapter.AccountDetailAdapter;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.AccountDetailListBean;
import com.brasatia.qiyifinance.bean.AllAccountListBean;
import com.brasatia.qiyifinance.bean.Pickers;
import com.brasatia.qiyifinance.ui.PickerScrollView;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * 流水查询界面
 */

public class AccountDetailedAty extends BaseActivity implements AccountDetailAdapter.AccountDetailListener {

	private ImageButton btnLeft, btnRight;
	private TextView titleText, allAccountText;
	private TextView dateText;
	private ImageButton lastMonthBtn, nextMonthBtn;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private AccountDetailAdapter adapter;

	/**
	 * Backs the adapter. When the server reports another page, the list ends with an empty
	 * AccountDetailBean that acts as a footer row, and the next page load removes it.
	 */
	private List<AccountDetailBean> detailList;
	/**
	 * Last successfully parsed page response, overwritten on every load.
	 */
	private AccountDetailListBean accountDetail;

	private PopupWindow popupWindow;
	private Button pickerCancelBtn;
	private Button pickerOkBtn;
	private View shadowView;
	private RelativeLayout pickerLayout, contentLayout;
	private PickerScrollView pickerScrollView;

	/**
	 * Entries in the account picker. Index 0 is always the "all accounts" entry with an empty id;
	 * it is null until the account list arrives.
	 */
	private List<Pickers> pickerList;

	private String dateLabel;
	/**
	 * Month shown by the arrow buttons. updateMonthLabel creates it lazily and moves it; year and
	 * month hold its 1-based copy.
	 */
	private Calendar calendar;

	private int year, month;

	/**
	 * An empty id means no account filter; the loaders append accountId only when it is non-blank.
	 */
	private String accountId = "";
	private AllAccountListBean allAccountList;
	private String accountName = "";
	/**
	 * Criteria from the search screen. If any is non-blank, refresh and paging go through
	 * loadFilteredDetails instead of loadDetailList.
	 */
	private String dateFrom, dateTo, remark, staffId, projectId, departmentId, customerSupplierId;

	/**
	 * Sent as queryType. This class only ever assigns "1"; loadFilteredDetails also has label
	 * branches for "2", "3", "4" and "6".
	 */
	private String queryType = "1";
	/**
	 * Next page to request. Loaders reset it to 1 for a fresh load and increment it after a
	 * response that has a next page.
	 */
	private int currentPage = 1;

	/**
	 * Only records the pending name and id; nothing is reloaded until the picker's OK button is
	 * pressed.
	 */
	PickerScrollView.OnSelectListener onSelectListener = new PickerScrollView.OnSelectListener() {
		@Override
		public void onSelect(Pickers pickers) {
			Log.i("####ddd =", "选择：" + pickers.getShowId() + "--银行：" + pickers.getShowConetnt());
			accountName = pickers.getShowConetnt();
			accountId = pickers.getShowId();
		}
	};

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_detaile);
	}

	@Override
	public void initView() {
		btnLeft = (ImageButton) findViewById(R.id.imgbtn_left);
		btnRight = (ImageButton) findViewById(R.id.imgbtn_right);

		titleText = (TextView) findViewById(R.id.txtv_title);
		allAccountText = (TextView) findViewById(R.id.txtv_all);
		dateText = (TextView) findViewById(R.id.txtv_date);
		lastMonthBtn = (ImageButton) findViewById(R.id.imgbtn_last);
		nextMonthBtn = (ImageButton) findViewById(R.id.imgbtn_next);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_account_detaile_refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.activity_account_detaile);
		contentLayout = (RelativeLayout) findViewById(R.id.mLayContent);
		shadowView = (View) findViewById(R.id.v_shadow);

		// updateMonthLabel(0) also sets dateFrom and dateTo from the calendar; processingLogic
		// later overwrites both.
		dateText.setText(updateMonthLabel(0));
		titleText.setText(R.string.s_txtv_account_detaile);

		btnLeft.setBackgroundResource(R.drawable.img_back);
		btnRight.setBackgroundResource(R.drawable.img_search);

		initPopup();

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		refreshLayout.setColorSchemeResources(R.color.blue_theme);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Any non-blank filter means the list came from the filtered query, so the refresh
				// repeats that query from page 1; otherwise it reloads the selected account.
				if (!JsonUtils.isStringNull(dateFrom) || !JsonUtils.isStringNull(dateTo) || !JsonUtils.isStringNull(remark) || !JsonUtils.isStringNull(staffId)
						|| !JsonUtils.isStringNull(projectId) || !JsonUtils.isStringNull(departmentId) || !JsonUtils.isStringNull(customerSupplierId)) {
					loadFilteredDetails(1);
				} else {
					// Replaces whatever JsonUtils.isStringNull treats as blank with an empty
					// string, so the "no account" case is passed as "".
					if (JsonUtils.isStringNull(accountId)) {
						accountId = "";
					}
					loadDetailList(accountId, 1);
				}
			}
		});

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountDetailedAty.this.finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountDetailedAty.this, BalanceSearchAty.class);
				// Hands the current range to the search screen. onActivityResult reads the
				// returned bundle without checking request code 10001.
				intent.putExtra("KEY_OUTIN_DATE_FROM", dateFrom);
				intent.putExtra("KEY_OUTIN_DATE_TO", dateTo);
				startActivityForResult(intent, 10001);
			}
		});

		allAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop();
			}
		});

		lastMonthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the calendar back one month, then builds a date prefix with a zero-padded
				// month. For month 3 the prefix is year + "-03-", so dateFrom ends in "-03-01".
				dateText.setText(updateMonthLabel(1));
				String date;
				if (month < 10) {
					date = year + "-0" + month + "-";
				} else {
					date = year + "-" + month + "-";
				}
				queryType = "1";
				dateFrom = date + "01";
				try {
					// Derives the month's last day. If it throws, dateTo keeps the value that
					// updateMonthLabel just set.
					dateTo = DateUtils2.getLastDay(dateFrom);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadFilteredDetails(1);
			}
		});
		nextMonthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the previous-month button, but moves the calendar forward one month.
				dateText.setText(updateMonthLabel(2));

				queryType = "1";
				String date;
				if (month < 10) {
					date = year + "-0" + month + "-";
				} else {
					date = year + "-" + month + "-";
				}
				queryType = "1";
				dateFrom = date + "01";
				try {
					dateTo = DateUtils2.getLastDay(dateFrom);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadFilteredDetails(1);
			}
		});
	}

	@Override
	public void initData() {
		detailList = new ArrayList<AccountDetailBean>();
	}

	@Override
	public void processingLogic() {
		//填充数据
		adapter = new AccountDetailAdapter(AccountDetailedAty.this, detailList, this);
		recyclerView.setAdapter(adapter);

		loadAccountList();
		// Sets the initial range. pageType -1 leaves currentPage at its initial 1, so this first
		// load still clears the list.
		dateFrom = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DATE, 0);
		dateTo = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DATE, -1);
		loadDetailList("", -1);
	}

	/**
	 * Type 0 reads the calendar as is, 1 moves it back a month and 2 moves it forward; any other
	 * value keeps the stored year and month. Calendar.MONTH is 0-based, hence the +1: December
	 * gives 11 + 1 = 12 and the label "年12月", while March gives "年03月". add() rolls the year, so
	 * going back from January yields December of the previous year.
	 */
	private String updateMonthLabel(int type) {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (type == 0) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		} else if (1 == type) {
			calendar.add(Calendar.MONTH, -1);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		} else if (2 == type) {
			calendar.add(Calendar.MONTH, 1);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		}
		if (month < 10) {
			dateLabel = year + "年" + "0" + month + "月";
		} else {
			dateLabel = year + "年" + month + "月";
		}

		// Field 5 is Calendar.DATE. This call overwrites dateFrom and dateTo each time the label
		// is rebuilt, including from loadFilteredDetails for queryType "4".
		dateFrom = DateUtils2.getSpecialDate(calendar, 5, 0);
		dateTo = DateUtils2.getSpecialDate(calendar, 5, -1);
		return dateLabel;
	}

	/**
	 * 获取账目列表
	 */
	private void loadAccountList() {
		// Code 0 fills the picker, code 101 forces a new login, and any other code shows the
		// server message. An unparseable response and network errors produce no visible feedback.
		HttpUtils.get(this, "https://ledger.example/account/list", new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("error", "error:" + e.toString());

			}

			@Override
			public void onResponse(String response, int id) {
				allAccountList = (AllAccountListBean) JsonUtils.getModle(response, AllAccountListBean.class);
				if (null != allAccountList && allAccountList.getCode() == 0) {
					fillAccountPicker();
				} else if (null != allAccountList && allAccountList.getCode() == 101) {
					ToastHelper.startShortToast("您已掉线，请重新登录", AccountDetailedAty.this);
					// Clears the stored token and finishes every activity tracked by
					// ActivityStack, then opens the login screen.
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent = new Intent(
							AccountDetailedAty.this,
							LoginAty.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent);
				} else if (null != allAccountList) {
					Toast.makeText(AccountDetailedAty.this, allAccountList.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initPopup() {
		// Full-screen and focusable, so the popup takes touches; tapping the v_dialog_space area
		// dismisses it.
		View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_choose_dialog, null, false);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupView.findViewById(R.id.v_dialog_space).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setAnimationStyle(R.style.popup_anim_style);

		// Every dismissal path (OK, cancel, background tap, toggle) runs this, so the dim overlay
		// is always hidden again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				shadowView.startAnimation(AnimationUtils.loadAnimation(AccountDetailedAty.this, R.anim.popup_fadeout));
				shadowView.setVisibility(View.GONE);
			}
		});

		pickerLayout = (RelativeLayout) popupView.findViewById(R.id.picker_rel);
		pickerScrollView = (PickerScrollView) popupView.findViewById(R.id.pickerscrlllview);
		pickerOkBtn = (Button) popupView.findViewById(R.id.picker_ok);
		pickerCancelBtn = (Button) popupView.findViewById(R.id.picker_cancel);

		pickerScrollView.setOnSelectListener(onSelectListener);
		pickerOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no pending selection, OK falls back to entry 0, which loads all accounts.
				// If the account list has not loaded yet, there is nothing to choose and the popup
				// just closes. A name picked earlier stays in accountName for later openings.
				if (JsonUtils.isStringNull(accountName)) {
					if (null == pickerList || pickerList.isEmpty()) {
						popupWindow.dismiss();
						return;
					}
					Pickers pickers = pickerList.get(0);
					accountName = pickers.getShowConetnt();
					accountId = pickers.getShowId();
					allAccountText.setText(accountName);
				} else {
					allAccountText.setText(accountName);
				}
				Log.d("dd", "### clickFlag = " + accountId);
				// Reloads page 1 for the chosen account, keeping the current dateFrom and dateTo.
				loadDetailList(accountId, 1);
				popupWindow.dismiss();
			}
		});
		pickerCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 点击显示popupWindow
	 */

	public void showPop() {
		// Acts as a toggle: opens the popup with the fade-in overlay, or dismisses it if already
		// showing.
		pickerLayout.setVisibility(View.VISIBLE);
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				shadowView.startAnimation(AnimationUtils.loadAnimation(AccountDetailedAty.this, R.anim.popup_fadein));
				shadowView.setVisibility(View.VISIBLE);
				popupWindow.showAtLocation(contentLayout, Gravity.RIGHT, 0, 0);
			}
		}
	}

	/**
	 * 填充账户名到选择器
	 */
	private void fillAccountPicker() {
		// Rebuilt on each account-list response. Ids are turned into strings by concatenation, and
		// the selection is reset to "all accounts".
		pickerList = new ArrayList<Pickers>();
		pickerList.add(new Pickers("全部账户", ""));
		for (int i = 0; i < allAccountList.getData().getDataList().size(); i++) {
			pickerList.add(new Pickers(allAccountList.getData().getDataList().get(i).getName(), "" + allAccountList.getData().getDataList().get(i).getAccountId()));

		}
		pickerScrollView.setData(pickerList);
		pickerScrollView.setSelected(0);
	}

	/**
	 * 加载账户流水信息
	 */

	private void loadDetailList(String accountId, int pageType) {
		// pageType 1 starts over. Any other value continues from currentPage, which is how onLoad
		// fetches the next page.
		if (1 == pageType) {
			currentPage = 1;
		}
		String uri = "https://ledger.example/detail/listPageByAccount?currentPage=" + currentPage + "&queryType=" + encodeParam(JsonUtils.getContext(queryType, "")) + "&beginDate=" + encodeParam(JsonUtils.getContext(dateFrom, "")) + "&endDate=" + encodeParam(JsonUtils.getContext(dateTo, "")) + "&queryType=1";

		// An empty id (the "all accounts" entry) sends no accountId parameter at all.
		if (!JsonUtils.isStringNull(accountId)) {
			uri = uri + "&accountId=" + encodeParam(accountId);
		}
		HttpUtils.get(this, uri, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("error", "error:" + e.toString());
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onResponse(String response, int id) {
				// Parsed twice: first as the base bean to read the status code, then as the full
				// list bean only when the code is 0.
				Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
				if (null != baseBean && baseBean.getCode() == 0) {
					accountDetail = JsonUtils.getModle(response, AccountDetailListBean.class);
					if (null != accountDetail) {
						// Page 1 replaces the list. A later page first drops the trailing footer
						// placeholder. Example: page 1 returns 20 items with a next page, giving
						// 21 entries with currentPage 2; page 2 then removes entry 21 and appends
						// its own items.
						if (currentPage == 1) {
							detailList.clear();
						} else {
							detailList.remove(detailList.size() - 1);
						}

						detailList.addAll(accountDetail.getData().getDataList());

						if (accountDetail.getData().getPageInfo() != null) {
							if (accountDetail.getData().getPageInfo().isHasNextPage()) {
								currentPage++;
								// 添加页脚布局
								AccountDetailBean accountDetailBean = new AccountDetailBean();
								detailList.add(accountDetailBean);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else if (null != baseBean && baseBean.getCode() == 101) {
					ToastHelper.startShortToast("您已掉线，请重新登录", AccountDetailedAty.this);
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent = new Intent(AccountDetailedAty.this, LoginAty.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent);
				} else if (null != baseBean) {
					Toast.makeText(AccountDetailedAty.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
				}
				// Stops the spinner only while the refresh layout is on screen.
				if (refreshLayout.isShown()) {
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * 加载时间筛选之后的交易类型数据
	 */
	private void loadFilteredDetails(int pageType) {
		if (1 == pageType) {
			currentPage = 1;
		}
		// Without an account the first parameter must start with "?", and with an account it
		// follows "?accountId=...", so each branch below picks "?" or "&" to match.
		String url = "https://ledger.example/detail/listPageByAccount";
		if (!JsonUtils.isStringNull(accountId)) {
			url = "https://ledger.example/detail/listPageByAccount?accountId=" + encodeParam(accountId);
		}
		// queryType "1" sends the date range, all criteria and currentPage. Other types send only
		// queryType, without a page number.
		if ("1".equals(queryType)) {
			if (!JsonUtils.isStringNull(accountId)) {
				url = url + "&queryType=" + encodeParam(JsonUtils.getContext(queryType, "")) + "&beginDate=" + encodeParam(JsonUtils.getContext(dateFrom, "")) + "&endDate="
						+ encodeParam(JsonUtils.getContext(dateTo, "")) + "&remark=" + encodeParam(JsonUtils.getContext(remark, "")) + "&staffId=" + encodeParam(JsonUtils.getContext(staffId, ""))
						+ "&projectId=" + encodeParam(JsonUtils.getContext(projectId, "")) + "&departmentId=" + encodeParam(JsonUtils.getContext(departmentId, "")) + "&customerSupplierId="
						+ encodeParam(JsonUtils.getContext(customerSupplierId, "")) + "&currentPage=" + currentPage;
			} else {
				url = url + "?queryType=" + encodeParam(JsonUtils.getContext(queryType, "")) + "&beginDate=" + encodeParam(JsonUtils.getContext(dateFrom, "")) + "&endDate="
						+ encodeParam(JsonUtils.getContext(dateTo, "")) + "&remark=" + encodeParam(JsonUtils.getContext(remark, "")) + "&staffId=" + encodeParam(JsonUtils.getContext(staffId, ""))
						+ "&projectId=" + encodeParam(JsonUtils.getContext(projectId, "")) + "&departmentId=" + encodeParam(JsonUtils.getContext(departmentId, "")) + "&customerSupplierId="
						+ encodeParam(JsonUtils.getContext(customerSupplierId, "")) + "&currentPage=" + currentPage;
			}
		} else {
			if (!JsonUtils.isStringNull(accountId)) {
				url = url + "&queryType=" + encodeParam(queryType);
			} else {
				url = url + "?queryType=" + encodeParam(queryType);
			}
		}
		HttpUtils.get(this, url, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onResponse(String response, int id) {
				// The spinner is stopped before parsing, so it also stops when the response cannot
				// be parsed.
				refreshLayout.setRefreshing(false);
				Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
				if (null != baseBean && baseBean.getCode() == 0) {
					accountDetail = JsonUtils.getModle(response, AccountDetailListBean.class);
					if (accountDetail != null) {
						if (currentPage == 1) {
							detailList.clear();
						} else {
							detailList.remove(detailList.size() - 1);
						}
						detailList.addAll(accountDetail.getData().getDataList());
						// The header shows the raw range for type "1". Type "4" recomputes the
						// month label, which also resets dateFrom and dateTo from the calendar.
						if ("1".equals(queryType) && !JsonUtils.isStringNull(dateFrom) && !JsonUtils.isStringNull(dateTo)) {
							dateText.setText(dateFrom + "-" + dateTo);
						} else if ("3".equals(queryType)) {
							dateText.setText(DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_WEEK, 0)
									+ "-" + DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_WEEK, -1));
						} else if ("6".equals(queryType)) {
							dateText.setText(DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_YEAR, 0)
									+ "-" + DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_YEAR, -1));
						} else if ("4".equals(queryType)) {
							dateText.setText(updateMonthLabel(0));
						} else if ("2".equals(queryType)) {
							dateText.setText(DateUtils2.getThisYMD());
						}

						if (accountDetail.getData().getPageInfo() != null) {
							if (accountDetail.getData().getPageInfo().isHasNextPage()) {
								currentPage++;
								// 添加页脚布局
								AccountDetailBean accountDetailBean = new AccountDetailBean();
								detailList.add(accountDetailBean);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else if (null != baseBean && baseBean.getCode() == 101) {
					ToastHelper.startShortToast("您已掉线，请重新登录", AccountDetailedAty.this);
					LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
					Intent intent = new Intent(AccountDetailedAty.this, LoginAty.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityStack.finishAll();
					startActivity(intent);
				} else if (null != baseBean) {
					Toast.makeText(AccountDetailedAty.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * UTF-8 is always available on the platform, so the checked exception is only rethrown
	 * unchecked. Values are form-encoded, so a space becomes "+". A null value is passed straight
	 * to URLEncoder.
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning without a "data" bundle, for example after cancelling, leaves all filters and
		// the list unchanged. Keys missing from the bundle set their field to null, which counts
		// as blank in the refresh routing.
		if (null != data && null != data.getBundleExtra("data")) {
			Bundle bundle = data.getBundleExtra("data");
			queryType = "1";
			// 获取筛选时间段条件参数
			dateFrom = bundle.getString("detail_date_from");
			dateTo = bundle.getString("detail_date_to");
			// 获取交易类型条件参数
			remark = bundle.getString("remark");
			staffId = bundle.getString("staff_id");
			projectId = bundle.getString("project_id");
			departmentId = bundle.getString("department_id");
			customerSupplierId = bundle.getString("customer_supplier_id");

			if ("1".equals(queryType)) {
				loadFilteredDetails(1);
			} else {
				loadFilteredDetails(1);
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(AccountBean accountBean) {
	}

	/**
	 * Called by the adapter to fetch more rows. It uses the same routing as pull-to-refresh but
	 * with pageType -1, so currentPage continues from the last successful page.
	 */
	@Override
	public void onLoad() {
		if (!JsonUtils.isStringNull(dateFrom) || !JsonUtils.isStringNull(dateTo) || !JsonUtils.isStringNull(remark) || !JsonUtils.isStringNull(staffId)
				|| !JsonUtils.isStringNull(projectId) || !JsonUtils.isStringNull(departmentId) || !JsonUtils.isStringNull(customerSupplierId)) {
			loadFilteredDetails(-1);
		} else {
			if (JsonUtils.isStringNull(accountId)) {
				accountId = "";
			}
			loadDetailList(accountId, -1);
		}

	}
}
