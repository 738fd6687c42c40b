/*
 * Shows the signed-in user's profile card (display name, avatar and company name, all read from
 * LoginPreferences) and routes taps on three rows to the profile editor, an enterprise list screen
 * and system settings. initView fills the card once. onActivityResult refreshes the name and
 * avatar when the editor comes back with result code 1. Both places use the same rule: show the
 * Truename value if it is present, otherwise the user name.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.BossEnterpriseAty;
import com.brasatia.qiyiplus.ui.view.CircleImageView;
import com.brasatia.qiyiplus.ui.view.TitleView;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layoutUserInfo,newGuideLayout,systemSettingsLayout;
	private TitleView titleView;
	private CircleImageView headImage;
	private TextView userNameText,companyNameText;
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_user_info);
	}
	@Override
	public void initView() {
		layoutUserInfo=(RelativeLayout)findViewById(R.id.layout_user_info);
		newGuideLayout=(RelativeLayout)findViewById(R.id.new_guide);
		systemSettingsLayout=(RelativeLayout)findViewById(R.id.system_settings);
		titleView = (TitleView) findViewById(R.id.title);
		headImage=(CircleImageView) findViewById(R.id.info_head_image);
		userNameText=(TextView)findViewById(R.id.user_name);
		companyNameText=(TextView)findViewById(R.id.user_companey);
		/** 设置事件监听*/
		layoutUserInfo.setOnClickListener(this);
		newGuideLayout.setOnClickListener(this);
		systemSettingsLayout.setOnClickListener(this);
		// The header gets an empty title and only the white left back arrow.
		titleView.setHeadWithLeftBack(this, "", R.drawable.return_white_left);
		String name = LoginPreferences.getInstance(getApplicationContext()).getUserName();
		String name_nike = LoginPreferences.getInstance(getApplicationContext()).getTruename();
		String head_url = LoginPreferences.getInstance(getApplicationContext()).getUserHead();
		
		 // When the stored login way is "xzb", the row leading to BossEnterpriseAty and its
		 // divider line are both hidden, so that screen cannot be opened from here.
		 if(LoginPreferences.getInstance(getApplicationContext()).getLoginWay().equals("xzb")){
			newGuideLayout.setVisibility(View.GONE);
			 findViewById(R.id.line_ac_home_user_info).setVisibility(View.GONE);
		}
		// Falls back to the user name when Truename is null or empty; for example, Truename "" and
		// user name "abc" shows "abc".
		if (!TextUtils.isEmpty(name_nike)) {
			userNameText.setText(name_nike);
		} else {
			userNameText.setText(name);
		}
		// Loads head_url into the circular avatar with options built from the big default head
		// portrait drawable.
		ImageLoaderUtils.showPic(headImage, head_url, ImageLoaderUtils.initOptions(R.drawable.head_portrait_big));
		companyNameText.setText(LoginPreferences.getInstance(getApplicationContext()).getCompanyName());
		
	}
	
	@Override
	public void initData() {
	
	}
	
	@Override
	public void processingLogic() {
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.layout_user_info:
				intent.setClass(this, UserCenterInfoActivity.class);
				// Request code 1 is sent, but onActivityResult does not check the request code; it
				// switches on the result code alone.
				startActivityForResult(intent,1);
				break;
			case R.id.new_guide:
				intent.setClass(this, BossEnterpriseAty.class);
				startActivity(intent);
				break;
			case R.id.system_settings:
				intent.setClass(this, SystemSettingActivity.class);
				startActivity(intent);
				break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 re-reads the name and avatar from LoginPreferences. The company name
		// is not refreshed here, and any other result code leaves the card unchanged.
		switch (resultCode){
			case 1: {
				String name = LoginPreferences.getInstance(getApplicationContext()).getUserName();
				String name_nike = LoginPreferences.getInstance(getApplicationContext()).getTruename();
				String head_url = LoginPreferences.getInstance(getApplicationContext()).getUserHead();
				if (!TextUtils.isEmpty(name_nike)) {
					userNameText.setText(name_nike);
				} else {
					userNameText.setText(name);
				}
				ImageLoaderUtils.showPic(headImage, head_url, ImageLoaderUtils.initOptions(R.drawable.head_portrait_big));				
				break;
			} default:
				break;				
		}
	}
}
