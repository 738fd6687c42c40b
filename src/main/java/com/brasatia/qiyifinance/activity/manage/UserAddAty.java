/*
 * Screen for adding a user, with text fields for email, phone and name and a done label on the
 * right that submits them. processingLogic wires the back and done handlers. submitUser checks the
 * fields, posts them and handles the reply by result code. On success it hands the parsed user
 * list back to the caller with result code 1013 and closes; on a lost session it clears the stored
 * token and restarts at login.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.NormalUserBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UserAddAty extends BaseActivity {

	private ImageButton leftImageButton;
	private ImageButton rightImageButton;
	private TextView titleView;
	private TextView rightTextView;
	private EditText mailEdit;
	private EditText phoneEdit;
	private EditText nameEdit;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uer_add);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		// The shared title bar is reused: the back image goes on the left button, the right image
		// button is hidden and the right text label becomes the done action.
		leftImageButton = (ImageButton) findViewById(R.id.imgbtn_left);
		rightImageButton = (ImageButton) findViewById(R.id.imgbtn_right);
		leftImageButton.setBackgroundResource(R.drawable.img_back);
		rightImageButton.setVisibility(View.GONE);
		
		rightTextView = (TextView) findViewById(R.id.txtv_right);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText("完成");
		titleView = (TextView) findViewById(R.id.txtv_title);
		titleView.setText("用户新增");
		
		mailEdit = (EditText) findViewById(R.id.textv_user_add_mail);
		phoneEdit = (EditText) findViewById(R.id.textv_user_add_phone);
		nameEdit = (EditText) findViewById(R.id.textv_user_add_name);
	}

	@Override
	public void processingLogic() {
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitUser();
			}
		});
		
	}

	private void submitUser(){
		// Fields are checked in order email, phone, name; only the first empty one is reported and
		// nothing is sent until all three have text.
		if(TextUtils.isEmpty(mailEdit.getText())){
			Toast.makeText(UserAddAty.this, "请填写电子邮箱", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phoneEdit.getText())){
			Toast.makeText(UserAddAty.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(nameEdit.getText())){
			Toast.makeText(UserAddAty.this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("email_add", mailEdit.getText().toString());
			// The phone number is sent under the username key.
			params.put("username_add", phoneEdit.getText().toString());
			params.put("showname_add", nameEdit.getText().toString());

			url = "https://service.example/user/subUser/add";
			HttpUtils.post(this, params, url, new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Toast.makeText(UserAddAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response, int id) {
					Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
					// The body is read as a base bean only for code and msg; the branches parse
					// the same raw string again for their payload.
					switch (baseBean.getCode()) {
						case 0://当code为0时，说明访问成功
							// The payload sits at data.dataList and becomes a user list through a
							// TypeToken, since a plain class cannot carry the List element type to
							// Gson.
							String data = JsonUtils.getString(response, "data");
							String customerList = JsonUtils.getString(data,"dataList");
							Type addReturnType = new TypeToken<List<NormalUserBean>>(){}.getType();
							List<NormalUserBean> NormalUserBeandataList = JsonUtils.getGson().fromJson(customerList,addReturnType);

							Intent backIntent = new Intent();
							// The cast requires the list Gson returns to be Serializable so it can
							// travel in the Intent.
							backIntent.putExtra("NormalUserBean", (Serializable) NormalUserBeandataList);
							setResult(1013,backIntent);
							finish();
							Toast.makeText(UserAddAty.this, "添加成功", Toast.LENGTH_SHORT).show();
							break;
						case 101://掉线
							ToastHelper.startShortToast("您已掉线，请重新登录",UserAddAty.this);
							// Code 101: the saved token is blanked, every activity in
							// ActivityStack is finished and login starts afresh.
							LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
							Intent intent = new Intent(UserAddAty.this, LoginAty.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ActivityStack.finishAll();
							startActivity(intent);
							break;
						default:
							// Prefixing with an empty string turns a null message into the text
							// null rather than passing null to makeText.
							Toast.makeText(UserAddAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();

							break;
					}
				}
			});
		}
	}
}
