/*
 * Lets a user set a password at registration or account binding, or reset it after SMS
 * verification, with the mode taken from the "loadingtype" intent extra. initLayout reads the
 * extras and starts a 60-second countdown. initView shows or hides rows for the mode and wires
 * listeners that animate hints, show clear icons, recolour the finish button and ask the server
 * for password strength. The get-code button opens an image-captcha dialog: loadCaptcha supplies
 * vTokenId, and verifyMobileCode uses it to request an SMS, refresh mTokenId and restart the
 * countdown. The finish button validates input and then calls either bindAccount or the SMS-verify
 * request followed by resetPassword, all sharing the one requestParams map that each request
 * clears before filling.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.widget.AnimationHelper;
import com.brasatia.qiyiplus.ui.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingXZBPasswordAty extends BaseActivity implements OnClickListener{
	private ImageView goBackIv,eyesIv,codeCancelIv,pwdCancelIv,pwdAgainCancelIv,trueNameCancelIv;
	private TextView titleTv,codeHintTv,usernameHintTv,pwdHintTv,pwdAgainHintTv,trueNameHintTv;
	private EditText usernameEt,codeEt,pwdEt,pwdAgainEt,trueNameEt;
	private Button finishBtn,getCodeBtn;
	private Map<String, String> requestParams = new HashMap<String, String>();
	/**
	 * vTokenId comes from the captcha response and mTokenId from the intent or the latest SMS
	 * send. passwordStrength starts at "0", so the finish checks (which need at least 3) fail
	 * until the server scores the password.
	 */
	private String vTokenId,loadingType,mTokenId,passwordStrength="0";
	private RelativeLayout userPhoneLayout,pwdAgainLayout,trueNameLayout;
	private CustomDialog customDialog;
	/**
	 * Runs on a background thread, so its ticks reach the UI only as messages posted to handler.
	 */
	private Timer countdownTimer; // 倒计时计时器
	private String userPhone,captchaBase64; // 用户手机号
	/**
	 * True means the next eye tap reveals the password; each tap flips it.
	 */
	private boolean passwordVisible = true; // 为 true 时点击眼睛图标将显示密码
	/**
	 * Created as a field during activity construction, so it handles messages on the main thread,
	 * where the button updates below may run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Countdown tick whose msg.obj holds the seconds left; startCountdown sends 60,
				// 59, …, 0, so the button is disabled with a wait label for 60 ticks and
				// re-enabled by the final 0.
				case 333333:
					int time = (int) msg.obj;
					if(time > 0){
						// 禁用按钮并显示等待时间
						getCodeBtn.setClickable(false);
						getCodeBtn.setText("等待" + time + "秒");
						getCodeBtn.setTextColor(getResources().getColor(R.color.wealth_slidbar_gray));
						getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
					}else if(time <= 0){
						getCodeBtn.setClickable(true);
						getCodeBtn.setText("获取验证码");
						getCodeBtn.setTextColor(getResources().getColor(R.color.actionsheet_blue));
						getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
					}
					break;

				// Sent 2000 ms after a successful bind: opens HomeActivity, closes the success
				// dialog, then finishes every activity tracked by ActivityStack and this one.
				case 77777:
					startActivity(new Intent(SettingXZBPasswordAty.this,HomeActivity.class));
					customDialog.cancel();
					ActivityStack.finishAll();
					finish();
					break;
			}
		};
	};
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		// All three extras are read before the layout exists; initView calls equals on
		// loadingType, so the "loadingtype" extra must be present.
		loadingType = getIntent().getStringExtra("loadingtype");
		userPhone = getIntent().getStringExtra("userphone");
		mTokenId = getIntent().getStringExtra("mtokenid");
		setContentView(R.layout.activity_plus_xzb_pwd_login);
		// Starting the countdown here keeps the get-code button disabled for the first 60 seconds,
		// while mTokenId comes from the intent.
		startCountdown();
	}

	@Override
	public void initView() {
		goBackIv = (ImageView) findViewById(R.id.go_back_iv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		codeHintTv = (TextView) findViewById(R.id.login_xzb_pwd_hint_code_tv);
		codeEt = (EditText) findViewById(R.id.login_xzb_pwd_code_et);
		pwdHintTv = (TextView) findViewById(R.id.login_xzb_pwd_hint_tv);
		pwdEt = (EditText) findViewById(R.id.login_pwd_xzb_et);
		pwdAgainHintTv = (TextView) findViewById(R.id.login_xzb_pwd_hint_again_tv);
		pwdAgainEt = (EditText) findViewById(R.id.login_pwd_xzb_again_et);
		pwdAgainLayout = (RelativeLayout) findViewById(R.id.pwd_again_layout);
		finishBtn = (Button) findViewById(R.id.login_xzb_pwd_finish_bnt);
		eyesIv = (ImageView) findViewById(R.id.login_xzb_pwd_eyes_iv);
		trueNameLayout =  (RelativeLayout) findViewById(R.id.login_plus_truename_layout);
		trueNameHintTv = (TextView) findViewById(R.id.login_xzb_pwd_hint_truename_tv);
		trueNameEt =  (EditText) findViewById(R.id.login_xzb_truename_et);
		userPhoneLayout = (RelativeLayout) findViewById(R.id.user_phone_layout);
		usernameHintTv = (TextView) findViewById(R.id.login_xzb_hint_username_tv);
		usernameEt = (EditText) findViewById(R.id.login_xzb_username_et);
		getCodeBtn = (Button) findViewById(R.id.get_code_bnt);
		codeCancelIv = (ImageView) findViewById(R.id.code_cancel_img);
		trueNameCancelIv = (ImageView) findViewById(R.id.truename_cancel_img);
		pwdCancelIv = (ImageView) findViewById(R.id.pwd_cancel_img);
		pwdAgainCancelIv = (ImageView) findViewById(R.id.pwd_again_cancel_img);

		// Set and register modes hide the confirmation row and show the phone number read-only;
		// confirm and forget modes hide the phone and real-name rows but keep the confirmation
		// row, which resetPassword sends as userpass2.
		if (loadingType.equals("setpassword") || loadingType.equals("ordinary_register") || loadingType.equals("register")) {
			pwdAgainLayout.setVisibility(View.GONE);
			titleTv.setText("设置密码");
			usernameEt.setText(userPhone);
			usernameEt.setTextColor(getResources().getColor(R.color.gray));
			usernameEt.setFocusable(false);
		} else if (loadingType.equals("confirmpassword")||loadingType.equals("forgetpassword")) {
			titleTv.setText("确认密码");
			userPhoneLayout.setVisibility(View.GONE);
			trueNameLayout.setVisibility(View.GONE);
		}

		// 添加监听器以动态调整动画效果
		setupInputListeners();
	}

	/**
	 * 设置输入框监听器以实现动态动画效果
	 */
	private void setupInputListeners() {
		// 真实姓名输入框
		trueNameEt.setOnFocusChangeListener((v, hasFocus) -> {
			// Empty field gaining focus: the hint moves up by its own height and shrinks to 70%
			// over 300 ms. Losing focus while still empty reverses it; with text present nothing
			// runs, so the hint stays raised above the text.
			if (hasFocus && TextUtils.isEmpty(trueNameEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, 0.0f, -trueNameHintTv.getHeight(), 300);
				AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, trueNameHintTv);
			} else if (TextUtils.isEmpty(trueNameEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, -trueNameHintTv.getHeight(), 0.0f, 300);
				AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, trueNameHintTv);
			}
		});

		// 验证码输入框
		codeEt.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && TextUtils.isEmpty(codeEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, 0.0f, -codeHintTv.getHeight(), 300);
				AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, codeHintTv);
			} else if (TextUtils.isEmpty(codeEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, -codeHintTv.getHeight(), 0.0f, 300);
				AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, codeHintTv);
			}
		});

		// 密码输入框
		pwdEt.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && TextUtils.isEmpty(pwdEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, 0.0f, -pwdHintTv.getHeight(), 300);
				AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, pwdHintTv);
			} else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, -pwdHintTv.getHeight(), 0.0f, 300);
				AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, pwdHintTv);
			}
		});

		// 再次输入密码框
		pwdAgainEt.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus && TextUtils.isEmpty(pwdAgainEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, 0.0f, -pwdAgainHintTv.getHeight(), 300);
				AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, pwdAgainHintTv);
			} else if (TextUtils.isEmpty(pwdAgainEt.getText().toString())) {
				AnimationHelper.initAnimations();
				AnimationHelper.setTranslateAttribute(0.0f, 0.0f, -pwdAgainHintTv.getHeight(), 0.0f, 300);
				AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
				AnimationHelper.startAnim(SettingXZBPasswordAty.this, pwdAgainHintTv);
			}
		});

		// The clear icon is shown only while the field has text; the same rule is used for the
		// other three fields below.
		codeEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					codeCancelIv.setVisibility(View.VISIBLE);
				}else {
					codeCancelIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		trueNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					trueNameCancelIv.setVisibility(View.VISIBLE);
				}else {
					trueNameCancelIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pwdAgainEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					pwdAgainCancelIv.setVisibility(View.VISIBLE);
				}else {
					pwdAgainCancelIv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pwdEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					pwdCancelIv.setVisibility(View.VISIBLE);
				}else {
					pwdCancelIv.setVisibility(View.GONE);
				}

				// The finish button is only restyled here, on password edits. In set and register
				// modes it turns blue once real name and code are non-empty and the password has
				// more than 5 characters; for example "abc12" stays gray and a sixth character
				// turns it blue. Clicking re-validates everything regardless of colour.
				if (loadingType.equals("setpassword") || loadingType.equals("ordinary_register") || loadingType.equals("register")) {
					if (trueNameEt.getText().length()>0 && codeEt.getText().length()>0 && s.length()>5) {
						finishBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
						finishBtn.setTextColor(getResources().getColor(R.color.white));
					}else {
						finishBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
						finishBtn.setTextColor(getResources().getColor(R.color.gray));
					}
				}else if (loadingType.equals("confirmpassword")||loadingType.equals("forgetpassword")) {
					// Confirm and forget modes have no real-name field, so only the code and the
					// 6-character minimum decide the colour.
					if (codeEt.getText().length()>0 && s.length()>5) {
						finishBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
						finishBtn.setTextColor(getResources().getColor(R.color.white));
					}else {
						finishBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
						finishBtn.setTextColor(getResources().getColor(R.color.gray));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The strength request is sent only for 6 to 20 characters, the same range the
				// finish handler enforces; other lengths send nothing and leave passwordStrength
				// unchanged. Each edit in range sends a new request, and whichever response
				// arrives sets the value.
				if (s.length()>=6 && s.length()<=20) {
					requestParams.clear();
					requestParams.put("userpass", s.toString());
					HttpUtils.postContext(SettingXZBPasswordAty.this, requestParams, "https://api.service.example/app/pass/strong", false, new StringCallback() {

						@Override
						public void onResponse(String response, int id) {
							Log.e("密码强度返回---", response);
							JSONObject oj;
							try {
								oj = new JSONObject(response);
								// A non-zero code shows the server message and stores "2", below
								// the threshold of 3, so finish is blocked. A network error resets
								// the value to "0".
								if (!oj.getString("code").equals("0")) {
									ToastHelper.startShortToast(oj.getString("msg"), SettingXZBPasswordAty.this);
									passwordStrength = "2";
								}else {
									passwordStrength = oj.getString("strong");
									Log.e("edit---strong", passwordStrength);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							passwordStrength = "0";
						}
					});
				}
			}
		});

	}

	@Override
	public void initData() {

	}

	@Override
	public void processingLogic() {
		eyesIv.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		goBackIv.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		codeCancelIv.setOnClickListener(this);
		trueNameCancelIv.setOnClickListener(this);
		pwdCancelIv.setOnClickListener(this);
		pwdAgainCancelIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id for every view registered in processingLogic.
		switch (v.getId()) {
			case R.id.go_back_iv:
				finish();
				break;
			case R.id.get_code_bnt:
				// Any earlier captcha dialog is cancelled first, so only one exists and
				// customDialog always refers to the one on screen.
				if (customDialog!=null) {
					customDialog.cancel();
					customDialog = null;
				}
				customDialog = new CustomDialog(this);
				View contextView = LayoutInflater.from(this).inflate(R.layout.dialog_get_imgcode, null);
				TextView hint_tv = (TextView) contextView.findViewById(R.id.hint_tv);
				EditText img_code_et = (EditText) contextView.findViewById(R.id.img_code_et);
				ImageView img_code_iv = (ImageView) contextView.findViewById(R.id.img_code_iv);
				TextView cancel_tv = (TextView) contextView.findViewById(R.id.cancel_tv);
				TextView ok_tv = (TextView) contextView.findViewById(R.id.ok_tv);
				// 添加焦点变化监听器
				img_code_et.setOnFocusChangeListener((v1, hasFocus) -> {
					if (hasFocus && TextUtils.isEmpty(img_code_et.getText().toString())) {
						AnimationHelper.initAnimations();
						AnimationHelper.setTranslateAttribute(0.0f, 0.0f, 0.0f, -hint_tv.getHeight(), 300);
						AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
						AnimationHelper.startAnim(SettingXZBPasswordAty.this, hint_tv);
					} else if (TextUtils.isEmpty(img_code_et.getText().toString())) {
						AnimationHelper.initAnimations();
						AnimationHelper.setTranslateAttribute(0.0f, 0.0f, -hint_tv.getHeight(), 0.0f, 300);
						AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
						AnimationHelper.startAnim(SettingXZBPasswordAty.this, hint_tv);
					}
				});
				// Fetches a captcha image and stores its vTokenId; tapping the image fetches a new
				// one, which replaces vTokenId.
				loadCaptcha(img_code_iv);
				img_code_iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadCaptcha(img_code_iv);
					}
				});
				cancel_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						customDialog = null;
					}
				});
				ok_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the typed captcha text; the dialog closes only when the SMS
						// request succeeds, so a wrong captcha leaves it open for another try.
						verifyMobileCode(img_code_et.getText().toString());
					}
				});
				customDialog.showDialog(contextView);
				break;
			case R.id.pwd_cancel_img:
				// Clearing to empty also fires the text watcher, which hides this clear icon
				// again.
				pwdEt.setText("");
				pwdEt.setFocusable(true);
				break;
			case R.id.login_xzb_pwd_eyes_iv:
				// The confirmation field follows the main field only while its row is visible.
				// setSelection moves the cursor back to the end after each input type change.
				if (passwordVisible) { // 显示密码
					eyesIv.setImageResource(R.drawable.open_eyes);
					pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwdEt.setSelection(pwdEt.getText().length());

					if (pwdAgainLayout.getVisibility() == View.VISIBLE) {
						pwdAgainEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						pwdAgainEt.setSelection(pwdAgainEt.getText().length());
					}
					passwordVisible = false;
				} else { // 隐藏密码
					eyesIv.setImageResource(R.drawable.close_eyes);
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwdEt.setSelection(pwdEt.getText().length());

					if (pwdAgainLayout.getVisibility() == View.VISIBLE) {
						pwdAgainEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						pwdAgainEt.setSelection(pwdAgainEt.getText().length());
					}
					passwordVisible = true;
				}
				break;
			case R.id.code_cancel_img:
				codeEt.setText("");
				codeEt.setFocusable(true);
				break;
			case R.id.truename_cancel_img:
				trueNameEt.setText("");
				trueNameEt.setFocusable(true);
				break;
			case R.id.pwd_again_cancel_img:
				pwdAgainEt.setText("");
				pwdAgainEt.setFocusable(true);
				break;
			case R.id.login_xzb_pwd_finish_bnt:
				// Checks run in order: code, real name, empty password, length 6 to 20, then
				// strength. The first failure shows a toast and returns, so bindAccount runs only
				// when all pass.
				if (loadingType.equals("setpassword") || loadingType.equals("ordinary_register") || loadingType.equals("register")) {
					if (TextUtils.isEmpty(codeEt.getText().toString())) {
						ToastHelper.startShortToast("短信验证码为空", SettingXZBPasswordAty.this);
						return;
					}else if (TextUtils.isEmpty(trueNameEt.getText().toString())) {
						ToastHelper.startShortToast("真实姓名为空", SettingXZBPasswordAty.this);
						return;
					}else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
						ToastHelper.startShortToast("密码为空", SettingXZBPasswordAty.this);
						return;
					}else if (pwdEt.getText().length()<6 || pwdEt.getText().length()>20) {
						ToastHelper.startShortToast("密码长度必须6-20位", SettingXZBPasswordAty.this);
						return;
					}else if (Integer.parseInt(passwordStrength)<3) {
						ToastHelper.startShortToast("密码强度过低（密码请至少包含大小写字母与数字，并且不能连续的数字或字母组合）", SettingXZBPasswordAty.this);
						return;
					}
					bindAccount();
				}else if (loadingType.equals("confirmpassword")||loadingType.equals("forgetpassword")) {
					Log.e("btn---strong", passwordStrength);
					if (TextUtils.isEmpty(codeEt.getText().toString())) {
						ToastHelper.startShortToast("短信验证码为空", SettingXZBPasswordAty.this);
						return;
					}else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
						ToastHelper.startShortToast("密码为空", SettingXZBPasswordAty.this);
						return;
					}else if (pwdEt.getText().length()<6 || pwdEt.getText().length()>20) {
						ToastHelper.startShortToast("密码长度必须6-20位", SettingXZBPasswordAty.this);
						return;
					}else if (Integer.parseInt(passwordStrength)<3) {
						ToastHelper.startShortToast("密码强度过低（密码请至少包含大小写字母与数字，并且不能连续的数字或字母组合）", SettingXZBPasswordAty.this);
						return;
					}
					// Confirm and forget modes first verify the SMS code against mTokenId. A
					// success response carries a btokenid, which is saved with the phone number
					// and then passed to resetPassword, so the reset runs only after verification.
					requestParams.clear();
					requestParams.put("mobile", userPhone);
					requestParams.put("mcode", codeEt.getText().toString());
					requestParams.put("mtokenid", mTokenId);
					HttpUtils.postContext(SettingXZBPasswordAty.this, requestParams, "https://api.service.example/app/pass/verifymcode", false, new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							JSONObject oj;
							try {
								oj = new JSONObject(response);
								if (!oj.getString("code").equals("0")) {
									ToastHelper.startShortToast(oj.getString("msg"), SettingXZBPasswordAty.this);
								}else {
									LoginPreferences.getInstance(SettingXZBPasswordAty.this).setBtokenId(oj.getString("btokenid"));
									LoginPreferences.getInstance(SettingXZBPasswordAty.this).setUserName(userPhone);
									resetPassword(oj.getString("btokenid"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
						}
					});
				}
				break;

		}
	}

	/**
	 * Sends both password fields with the token from SMS verification. On success it marks the
	 * next login as a first login, opens LoginAty with FLAG_ACTIVITY_CLEAR_TOP and finishes; a
	 * failure code only shows the server message.
	 */
	private void resetPassword(String bTokenid){
		requestParams.clear();
		requestParams.put("btokenid", bTokenid);
		requestParams.put("userpass1", pwdEt.getText().toString());
		requestParams.put("userpass2", pwdAgainEt.getText().toString());
		HttpUtils.postContext(SettingXZBPasswordAty.this, requestParams, "https://api.service.example/app/pass/reset", false, new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				JSONObject oj;
				try {
					oj = new JSONObject(response);
					if (!oj.getString("code").equals("0")) {
						ToastHelper.startShortToast(oj.getString("msg"), SettingXZBPasswordAty.this);
					}else {
						ToastHelper.startShortToast("密码修改成功", SettingXZBPasswordAty.this);//动态调用自定义的toast
						LoginPreferences.getInstance(SettingXZBPasswordAty.this).setIsFirstLogin(true);
						startActivity(new Intent(SettingXZBPasswordAty.this, LoginAty.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
			}
		});
	}

	/**
	 * 注册新用户或绑定帐号
	 */
	private void bindAccount(){
		requestParams.clear();
		// Binding is the default target and sends the btokenid saved in LoginPreferences; only
		// "ordinary_register" switches to the registration endpoint and sends regfrom instead of a
		// token.
		String url = "https://api.service.example/app/userbind/bind";
		if (loadingType.equals("ordinary_register")) {
			url = "https://api.service.example/app/reg/verifymcode";
			requestParams.put("regfrom", "android");
		}else {
			requestParams.put("btokenid", LoginPreferences.getInstance(SettingXZBPasswordAty.this).getBtokenId());
		}
		requestParams.put("clienttype", "app");
		requestParams.put("username", userPhone); 
		requestParams.put("truename", trueNameEt.getText().toString());
		// The confirmation row is hidden in these modes, so the main password is sent as both
		// userpass1 and userpass2.
		requestParams.put("userpass1", pwdEt.getText().toString());
		requestParams.put("userpass2", pwdEt.getText().toString());
		requestParams.put("mtokenid", mTokenId);
		requestParams.put("mcode", codeEt.getText().toString());

		HttpUtils.postContext(SettingXZBPasswordAty.this, requestParams, url, true, new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				Log.e("应用+平台帐号绑定", response);
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					if (!jo.getString("code").equals("0")) {
						ToastHelper.startShortToast(jo.getString("msg"), SettingXZBPasswordAty.this);
					}else {
						// The phone and real name are saved only after a zero response code, so a
						// failed bind leaves the stored values unchanged.
						LoginPreferences.getInstance(SettingXZBPasswordAty.this).setUserName(userPhone);

						LoginPreferences.getInstance(SettingXZBPasswordAty.this).setTruename(trueNameEt.getText().toString());
						if (loadingType.equals("ordinary_register")) {
							// A plain registration continues to CompanySelectorActivity and keeps
							// the returned btokenid through setTempToken. Other modes show a
							// success dialog and let the delayed 77777 message move to the home
							// screen.
							SettingXZBPasswordAty.this.startActivity(new Intent(SettingXZBPasswordAty.this,CompanySelectorActivity.class));
							LoginPreferences.getInstance(SettingXZBPasswordAty.this);
							LoginPreferences.setTempToken(jo.getString("btokenid"));
							showToast("注册成功");
						}else {
							customDialog = new CustomDialog(SettingXZBPasswordAty.this);
							customDialog.showDialog(LayoutInflater.from(SettingXZBPasswordAty.this).inflate(R.layout.dialog_setpwd_succese, null));
							handler.sendEmptyMessageDelayed(77777, 2000);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {

			}
		});
	}

	// 提交图片验证码并请求发送短信验证码
	private void verifyMobileCode(String vCode) {
		// vTokenId must come from a loaded captcha, because the server checks vcode against it;
		// the dialog loads one before ok can be tapped.
		requestParams.clear();
		requestParams.put("mobile", userPhone);
		requestParams.put("vtokenid", vTokenId);
		requestParams.put("vcode", vCode);
		HttpUtils.postContext(SettingXZBPasswordAty.this, requestParams,
				"https://api.service.example/common/mobile/getcode", false, new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						Log.e("手机验证码的tokenid---", response);
						JSONObject obj;
						try {
							obj = new JSONObject(response);
							if (!obj.getString("code").equals("0")) {
								ToastHelper.startShortToast(obj.getString("msg"), SettingXZBPasswordAty.this);
							} else {
								// The countdown restarts only after a successful send, and the new
								// mtokenid replaces the one from the intent, so finish verifies
								// the code against the latest SMS.
								startCountdown(); // 每次发送验证码后启动计时器
								mTokenId = obj.getString("mtokenid");
								ToastHelper.startShortToast("验证码已发送至手机", SettingXZBPasswordAty.this);
								if (customDialog != null) {
									customDialog.cancel();
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					@Override
					public void onError(Call call, Exception e, int id) {
					}
				});
	}
	
	//加载图片验证码
	private void loadCaptcha(final ImageView img_code_iv){
		// Posts with no parameters. The response holds vtokenid and imgData, and both overwrite
		// the fields on each load, so only the latest captcha can be answered.
		HttpUtils.postContext(SettingXZBPasswordAty.this, null, "https://api.service.example/common/captcha/image", false, new StringCallback() {
			@Override
			public void onResponse(String response, int id) {
				Log.e("图片验证码---", response);
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					vTokenId = jo.getString("vtokenid");
					captchaBase64 = jo.getString("imgData");
					// Base64编码的图片数据
					captchaBase64 = captchaBase64.substring(captchaBase64.indexOf(",") + 1, captchaBase64.length());
					Bitmap imgBit = ImageUtils.base64ToBitmap(captchaBase64);
					img_code_iv.setImageBitmap(imgBit);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
			}
		});
	}

	/**
	 * Cancels any running countdown first, so a resend restarts from 60 instead of two timers
	 * posting ticks at once.
	 */
	private void startCountdown() {
		if (countdownTimer!=null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		// The first run is immediate and then repeats every 1000 ms: it posts 60 down to 0 (61
		// messages). The run after 0 cancels the timer from its own thread and clears the field.
		countdownTimer.schedule(new TimerTask() {
			int remainingSeconds = 60; // 初始倒计时时间（秒）

			@Override
			public void run() {
				if (remainingSeconds >= 0) {
					SettingXZBPasswordAty.this.handler.sendMessage(handler.obtainMessage(333333, remainingSeconds--));
				} else {
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
		}, 0, 1000); // 每秒执行一次
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is copied first because the timer thread may set it to null between the check
		// and the cancel; cancelling stops ticks from being posted after the activity is gone.
		Timer timer = countdownTimer;
		if (timer != null) {
			timer.cancel();
		}
	}
}
