/*
 * Lets the user pick a contact company from three pages (clients, providers and staff) held in a
 * ViewPager, with a row of radio-button tabs above it. The tabs and pager stay in step both ways:
 * a tab click calls selectTab, which moves the pager, and a swipe reaches onPageSelected, which
 * calls selectTab. onPageScrolled moves the TabScroll indicator as the pages slide. currentIndex
 * decides which add screen the right button opens. The lists reload either when an add screen
 * returns a matching result code or when a ContactPojo event arrives on the EventBus, which is
 * registered in initLayout and unregistered in onDestroy.
 */
package com.brasatia.qiyifinance.activity.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasatia.qiyifinance.adapter.SimpleFragmentAdapter;
import com.brasatia.qiyifinance.activity.manage.AddCustomerAty;
import com.brasatia.qiyifinance.activity.manage.AddEmployeeAty;
import com.brasatia.qiyifinance.activity.manage.UserAddAty;
import com.brasatia.qiyifinance.ledger.ClientListFragment;
import com.brasatia.qiyifinance.ledger.ProviderFragment;
import com.brasatia.qiyifinance.ledger.StaffFragment;
import com.brasatia.qiyifinance.base.BaseActivity2;
import com.brasatia.qiyifinance.bean.ContactPojo;
import com.brasatia.qiyifinance.ui.TabScroll;
import com.brasatia.qiyifinance.utils.EventBusHolder;
import com.brasatia.qiyiplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 往来单位选择
 */
public class ContactCompanyAty extends BaseActivity2 implements
		OnPageChangeListener {
	private TextView titleText;
	private ImageButton leftButton, rightButton;

	private ViewPager viewPager;

	private SimpleFragmentAdapter pagerAdapter;
	private Intent intent;

	private ClientListFragment clientFragment;
	private ProviderFragment providerFragment;
	private StaffFragment staffFragment;
	private TabScroll tabScroll;

	private Fragment fragments[];
	private RadioButton clientTab, providerTab, staffTab;
	private TextView[] tabViews;
	/**
	 * Index of the selected tab (0 client, 1 provider, 2 staff); selectTab keeps it in step with
	 * the pager.
	 */
	private int currentIndex = 0;
	private String exitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact_company);
		EventBusHolder.eventBus.register(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// The id from KEY_EXIT_ID is passed to all three fragments through setLastId.
		exitId = getIntent().getStringExtra("KEY_EXIT_ID");
		titleText = (TextView) findViewById(R.id.txtv_title);
		titleText.setText("选择往来单位");
		leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
		rightButton = (ImageButton) findViewById(R.id.imgbtn_right);

		leftButton.setBackgroundResource(R.drawable.img_back);
		rightButton.setBackgroundResource(R.drawable.img_add);
		viewPager = (ViewPager) findViewById(R.id.id_viewPager);
		tabScroll = (TabScroll) findViewById(R.id.id_tab_scroll);

		clientTab = (RadioButton) findViewById(R.id.txt_tab_client);
		providerTab = (RadioButton) findViewById(R.id.txt_tab_provider);
		staffTab = (RadioButton) findViewById(R.id.txt_tab_staff);

		tabScroll.setPaintColor(getResources().getColor(R.color.orange_theme));
		clientFragment = new ClientListFragment();
		providerFragment = new ProviderFragment();
		staffFragment = new StaffFragment();
		clientFragment.setLastId(exitId);
		providerFragment.setLastId(exitId);
		staffFragment.setLastId(exitId);

		tabScroll.setPaintColor(getResources()
				.getColor(R.color.color_menu_bg2));

		initTabs();
	}

	@Override
	public void processingLogic() {
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The codes are 1006 for a client (AddCustomerAty, type 0), 1007 for a provider
		// (AddCustomerAty, type 1) and 1002 for staff (AddEmployeeAty). onActivityResult matches
		// on the same numbers.
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (currentIndex) {
				case 0:
					intent = new Intent(ContactCompanyAty.this,
							AddCustomerAty.class);
					intent.putExtra("type", 0);
					startActivityForResult(intent, 1006);
					break;
				case 1:
					intent = new Intent(ContactCompanyAty.this,
							AddCustomerAty.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1007);
					break;
				case 2:
					intent = new Intent(ContactCompanyAty.this,
							AddEmployeeAty.class);
					startActivityForResult(intent, 1002);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * These take a View parameter so they can act as click handlers.
	 */
	public void addUser(View v) {
		Intent intent = new Intent(this, UserAddAty.class);
		startActivity(intent);
	}

	public void searchConatctCompany(View v) {
		Intent intent = new Intent(this, SearchContactCompanyAty.class);
		startActivity(intent);
	}

	/**
	 * 初始化切换
	 */
	private void initTabs() {
		tabViews = new TextView[3];
		tabViews[0] = clientTab;
		tabViews[1] = providerTab;
		tabViews[2] = staffTab;

		FragmentManager fm = getSupportFragmentManager();
		// The order of this list fixes the pager's page indices, and they must match the tabViews
		// order and the index checks in selectTab.
		List<Fragment> list = new ArrayList<Fragment>();
		fragments = new Fragment[3];
		tabViews[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		fragments[0] = clientFragment;
		list.add(clientFragment);
		tabViews[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tabViews[1].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectTab(1);
			}
		});
		fragments[1] = providerFragment;
		list.add(providerFragment);
		tabViews[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectTab(2);
			}
		});
		fragments[2] = staffFragment;
		list.add(staffFragment);

		tabScroll = (TabScroll) findViewById(R.id.id_tab_scroll);
		// 动态修改tabscroll de宽度
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Each tab gets an equal share of the screen width, for example 1080 px / 3 = 360 px for
		// each indicator segment.
		tabScroll.setItemLen(width / list.size());

		// ViewPager 适配器
		pagerAdapter = new SimpleFragmentAdapter(fm, list);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With three pages, a limit of 2 keeps every fragment created, whichever page is showing.
		viewPager.setOffscreenPageLimit(2);
		// Starts on the client tab and puts the indicator at its start.
		selectTab(0);
		tabScroll.scroll(0, 0);

	}

	/**
	 * setBackground needs API 16, which is why this method is marked JELLY_BEAN.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void selectTab(int index) {

		// Every tab is reset to its unselected color and edge drawable first, so only the chosen
		// tab ends up highlighted.
		for (TextView txt : tabViews) {
			txt.setTextColor(getResources().getColor(R.color.blue_theme));
		}
		tabViews[index].setTextColor(getResources().getColor(R.color.white));

		tabViews[0]
				.setBackground(getResources().getDrawable(
						R.drawable.border_activity_left));
		tabViews[1].setBackground(getResources().getDrawable(
				R.drawable.border_activity_mid));
		tabViews[2].setBackground(getResources().getDrawable(
				R.drawable.border_activity_right));

		if (index == 0) {

			tabViews[index].setBackground(getResources().getDrawable(
					R.drawable.border_activity_left_selected));
		} else if (1 == index) {

			tabViews[index].setBackground(getResources().getDrawable(
					R.drawable.border_activity_mid_selected));
		} else if (2 == index) {

			tabViews[index].setBackground(getResources().getDrawable(
					R.drawable.border_activity_right_selected));
		}

		// When a tab click moves the pager, onPageSelected calls back into this method with the
		// same index. The second setCurrentItem targets the page that is already showing, so the
		// cycle stops there.
		viewPager.setCurrentItem(index);
		currentIndex = index;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The switch reads the code that the add screen sets as its result, and reloads only the
		// matching list, with argument 1.
		if (resultCode != RESULT_CANCELED) {
			switch (resultCode) {
			case 1006:
				clientFragment.getClientList(1);
				break;
			case 1007:
				providerFragment.getProviderList(1);
				break;
			case 1002:
				staffFragment.getStaffList(1);
				break;
			}
			;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The arguments are the left page and the fraction scrolled. For example, halfway from
		// client to provider gives (0, 0.5f), which puts the indicator halfway between the first
		// two tabs.
		tabScroll.scroll(arg0, arg1);

	}

	@Override
	public void onPageSelected(int arg0) {
		selectTab(arg0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusHolder.eventBus.unregister(this);
	}

	/**
	 * Type strings "0", "1" and "2" reload the client, provider and staff lists; any other type is
	 * ignored.
	 */
	public void onEventMainThread(ContactPojo pojo) {
		if (pojo != null) {
			switch (pojo.getType()) {
			case "0":
				clientFragment.getClientList(1);
				break;
			case "1":
				providerFragment.getProviderList(1);
				break;
			case "2":
				staffFragment.getStaffList(1);
				break;
			}
		}
	}
}
