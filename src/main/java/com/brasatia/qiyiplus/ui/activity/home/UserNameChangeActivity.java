/*
 * Lets the user edit their Truename. The field is prefilled from LoginPreferences, and an empty or
 * unchanged value never reaches the server. A changed value is posted together with the btokenid.
 * Only when the server answers with code 0 is the new name written to LoginPreferences and
 * RESULT_OK returned, so the stored name is changed only after the server accepts it.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.ChangeNameInFo;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.view.TitleView;

import java.util.HashMap;

import okhttp3.Call;

public class UserNameChangeActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private EditText nameEdit;
	private TextView saveButton;
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_username_change);
	}
	@Override
	public void initView() {
		titleView=(TitleView)findViewById(R.id.title_changge_name);
		nameEdit=(EditText)findViewById(R.id.edit_name);
		saveButton=(TextView)findViewById(R.id.save);
		titleView.setHeadTexttRight(this, "姓名");
		saveButton.setOnClickListener(this);
		String name_nike = LoginPreferences.getInstance(getApplicationContext()).getTruename();
		nameEdit.setText(name_nike);
	}
	
	@Override
	public void initData() {
	
	}
	
	@Override
	public void processingLogic() {
	
	}
	@Override
	public void onClick(View v) {
		// The save button is the only view registered with this listener, so every click here is a
		// save attempt.
		String name=nameEdit.getText().toString();
		// Empty input shows a toast and keeps the screen open. Input equal to the stored Truename
		// closes the screen without sending any request.
		if (name==null||TextUtils.isEmpty(name)) {
			ToastHelper.startShortToast("请填写姓名", this);
	}else{
		if (name.equals(LoginPreferences.getInstance(getApplicationContext()).getTruename())) {
			finish();
		}else{
		submitTruename();
		}
	}
}
	private void submitTruename() {
		String url = "https://api.service.example/app/user/edit";
		HashMap<String, String> stringHashMap = new HashMap<>();
		stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
		// The name is read from the field at send time. It is read again in onResponse for
		// storing, so both reads come from the same field.
		stringHashMap.put("truename", nameEdit.getText().toString());
		HttpUtils.postContext(this, stringHashMap, url, true, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastHelper.startShortToast(e.getMessage(), UserNameChangeActivity.this);
			}
			@Override
			public void onResponse(String response, int id) {
				ChangeNameInFo changeNameInFo = JsonUtils.getModle(response, ChangeNameInFo.class);
				 // A null parse result or any non-zero code shows a failure toast and leaves the
				 // screen open for another attempt.
				 if (changeNameInFo != null && changeNameInFo.getCode() == 0) {
					LoginPreferences.getInstance(getApplicationContext()).setTruename(nameEdit.getText().toString());
					Intent intent=new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastHelper.startShortToast("修改失败", UserNameChangeActivity.this);
				}
			}
		});
	}
}
