/*
 * Login screen that takes an enterprise code, a username and a password, and reaches the server by
 * one of two routes chosen by the "path" intent extra. Without that extra, Next first posts the
 * code and username to ask about failed attempts and whether a captcha is needed, then either logs
 * in straight away through doLogin or opens the captcha dialog. With the extra, Next always opens
 * the captcha dialog, and submitLogin posts to the binding endpoint with the temporary token
 * instead of logging in. loadCaptcha fills vtokenId, which submitLogin later sends with the typed
 * code, and submitLogin's response is what finally closes the dialog that showImgCodeDialog
 * stored. A successful result writes the returned token to LoginPreferences, then opens
 * HomeActivity or PhoneRegisterAty.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginXZBAty extends BaseActivity implements View.OnClickListener {
    private ImageView goBackIv;
    private TextView enterpriseHintTv;
    private EditText enterpriseEt;
    private TextView usernameHintTv;
    private EditText usernameEt;
    private TextView pwdHintTv;
    private EditText pwdEt;
    private ImageView pwdEyesIv;
    private Button nextBtn;
    private ImageView enterpriseCancelIv;
    private ImageView usernameCancelIv;
    private ImageView pwdCancelIv;
    /**
     * Despite its name, true means the password is currently hidden, so the next eye tap will
     * reveal it; onClick flips it on every tap.
     */
    private boolean pwdVisible = true;
    /**
     * Holds the dialog made by the latest showImgCodeDialog call so that submitLogin's response
     * can cancel it; the dialog's Cancel button and submitLogin reset it to null.
     */
    private CustomDialog imgCodeDialog;
    /**
     * Captcha token from the most recent loadCaptcha response; it pairs the typed code with the
     * image shown, so each refresh replaces it, and it stays null if no captcha response has
     * arrived.
     */
    private String vtokenId;
    /**
     * Holds the captcha image text after its data-URL prefix is removed; it is only used inside
     * loadCaptcha.
     */
    private String imgData;
    /**
     * Set from the "path" intent extra; non-null switches the screen to the join-enterprise flow,
     * and the value "CompanySelectorActivity" picks which success branch submitLogin takes.
     */
    private String path;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plus_xzb_login);
    }

    @Override
    public void initView() {
        path = getIntent().getStringExtra("path");
        goBackIv = (ImageView) findViewById(R.id.go_back_iv);
        enterpriseHintTv = (TextView) findViewById(R.id.login_xzb_hint_enterprise_tv);
        enterpriseEt = (EditText) findViewById(R.id.login_xzb_enterprise_et);
        usernameHintTv = (TextView) findViewById(R.id.login_xzb_hint_username_tv);
        usernameEt = (EditText) findViewById(R.id.login_xzb_username_et);
        pwdHintTv = (TextView) findViewById(R.id.login_xzb_hint_pwd_tv);
        pwdEt = (EditText) findViewById(R.id.login_xzb_pwd_et);
        pwdEyesIv = (ImageView) findViewById(R.id.login_xzb_pwd_eyes_iv);
        nextBtn = (Button) findViewById(R.id.login_xzb_next_bnt);
        enterpriseCancelIv = (ImageView) findViewById(R.id.enterprise_cancel_img);
        usernameCancelIv = (ImageView) findViewById(R.id.username_cancel_img);
        pwdCancelIv = (ImageView) findViewById(R.id.pwd_cancel_img);

        enterpriseCancelIv.setOnClickListener(this);
        usernameCancelIv.setOnClickListener(this);
        pwdCancelIv.setOnClickListener(this);

        initListeners();

        // In the join flow only the title changes here; the routing difference happens in onClick
        // and submitLogin.
        if (path != null) {
            TextView title_tv = (TextView) findViewById(R.id.title_tv);
            title_tv.setText("加入企业");
        }
    }

    private void initListeners() {
        enterpriseEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Floating-hint behaviour: when an empty field gains focus, its hint moves up by
                // its own height and shrinks to 70% over 300 ms. A field that already holds text
                // gets no animation, so its hint stays raised.
                if (hasFocus && TextUtils.isEmpty(enterpriseEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -enterpriseHintTv.getHeight(), 300);
                    AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, enterpriseHintTv);
                } else if (TextUtils.isEmpty(enterpriseEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -enterpriseHintTv.getHeight(), 0, 300);
                    AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, enterpriseHintTv);
                }
            }
        });

        // Same floating-hint animation as the enterprise field, applied to the username hint.
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && TextUtils.isEmpty(usernameEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -usernameHintTv.getHeight(), 300);
                    AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, usernameHintTv);
                } else if (TextUtils.isEmpty(usernameEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -usernameHintTv.getHeight(), 0, 300);
                    AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, usernameHintTv);
                }
            }
        });

        // Same floating-hint animation, applied to the password hint.
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && TextUtils.isEmpty(pwdEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -pwdHintTv.getHeight(), 300);
                    AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, pwdHintTv);
                } else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -pwdHintTv.getHeight(), 0, 300);
                    AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, pwdHintTv);
                }
            }
        });

        // The text watchers are attached after the focus listeners; the two sets act independently
        // on the same fields.
        initTextWatchers();

        nextBtn.setOnClickListener(this);
        goBackIv.setOnClickListener(this);
        pwdEyesIv.setOnClickListener(this);
    }

    private void initTextWatchers() {
        enterpriseEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear icon is shown only while the field holds at least one character;
                // clearing through the icon fires this again and hides it.
                if (charSequence.length() > 0) {
                    enterpriseCancelIv.setVisibility(View.VISIBLE);
                } else {
                    enterpriseCancelIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    usernameCancelIv.setVisibility(View.VISIBLE);
                } else {
                    usernameCancelIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    pwdCancelIv.setVisibility(View.VISIBLE);
                } else {
                    pwdCancelIv.setVisibility(View.GONE);
                }

                // Only the password watcher recomputes the Next button's look, so typing in the
                // other two fields changes nothing until the password changes again. Blue needs
                // both other fields non-empty and a password of at least 6 characters: "abcde" (5)
                // stays gray, "abcdef" turns blue. The look is cosmetic, because onClick does its
                // own emptiness checks whatever the colour.
                if (enterpriseEt.getText().length() > 0 && usernameEt.getText().length() > 0 && charSequence.length() > 5) {
                    nextBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                    nextBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    nextBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                    nextBtn.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_iv:
                finish();
                break;

            case R.id.pwd_cancel_img:
                pwdEt.setText("");
                // setFocusable only makes the field able to take focus; it does not move focus or
                // raise the keyboard.
                pwdEt.setFocusable(true);
                break;

            case R.id.enterprise_cancel_img:
                enterpriseEt.setText("");
                enterpriseEt.setFocusable(true);
                break;

            case R.id.username_cancel_img:
                usernameEt.setText("");
                usernameEt.setFocusable(true);
                break;

            case R.id.login_xzb_pwd_eyes_iv:
                // Switching the input type between visible-password and password variations shows
                // or masks the text. setSelection afterwards puts the cursor back at the end of
                // the text.
                if (pwdVisible) {
                    pwdEyesIv.setImageResource(R.drawable.open_eyes);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEt.setSelection(pwdEt.getText().length());
                    pwdVisible = false;
                } else {
                    pwdEyesIv.setImageResource(R.drawable.close_eyes);
                    pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEt.setSelection(pwdEt.getText().length());
                    pwdVisible = true;
                }
                break;

            case R.id.login_xzb_next_bnt:
                // Validation goes in field order and stops at the first empty field, with one
                // toast for each case. Beyond emptiness, password length is not checked here.
                if (TextUtils.isEmpty(enterpriseEt.getText().toString())) {
                    ToastHelper.startShortToast("企业代码为空", this);
                } else if (TextUtils.isEmpty(usernameEt.getText().toString())) {
                    ToastHelper.startShortToast("用户名为空", this);
                } else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
                    ToastHelper.startShortToast("密码为空", this);
                } else if (this.path != null) {
                    showImgCodeDialog();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("companycode", enterpriseEt.getText().toString());
                    params.put("username", usernameEt.getText().toString());
                    // Pre-login check posts only the company code and username. Its reply decides
                    // whether the captcha dialog is needed before any password is sent.
                    HttpUtils.postContext(this, params, "https://api.lending-service.example/qiyijia/login/xzblogerrtimes", false, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("薪智宝登录错误次数", response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // A non-"0" code means failure, and the server's msg is shown to
                                // the user. The fields read after this are only looked at on
                                // success.
                                if (!obj.getString("code").equals("0")) {
                                    ToastHelper.startShortToast(obj.getString("msg"), LoginXZBAty.this);
                                } else {
                                    // The server decides whether a captcha is needed before logging in
                                    if (obj.getString("needimagecode").equals("true")) {
                                        showImgCodeDialog();
                                    } else {
                                        // Direct login happens only when the count is below 3 and
                                        // no captcha is asked for. For example, logerrtimes "3"
                                        // with needimagecode "false" matches neither branch, so
                                        // tapping Next does nothing visible.
                                        if (Integer.parseInt(obj.getString("logerrtimes")) < 3 && !obj.getString("needimagecode").equals("true")) {
                                            doLogin();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void showImgCodeDialog() {
        // Each call builds a new dialog and view tree, so the fresh dialog replaces the previous
        // reference in imgCodeDialog.
        imgCodeDialog = new CustomDialog(this);
        View contextView = LayoutInflater.from(this).inflate(R.layout.dialog_get_imgcode, null);
        final TextView hint_tv = (TextView) contextView.findViewById(R.id.hint_tv);
        final EditText img_code_et = (EditText) contextView.findViewById(R.id.img_code_et);
        final ImageView img_code_iv = (ImageView) contextView.findViewById(R.id.img_code_iv);
        TextView cancel_tv = (TextView) contextView.findViewById(R.id.cancel_tv);
        TextView ok_tv = (TextView) contextView.findViewById(R.id.ok_tv);


        // Same floating-hint animation as the main form, applied to the dialog's own hint.
        img_code_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && TextUtils.isEmpty(img_code_et.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -hint_tv.getHeight(), 300);
                    AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, hint_tv);
                } else if (TextUtils.isEmpty(img_code_et.getText().toString())) {
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -hint_tv.getHeight(), 0, 300);
                    AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                    AnimationHelper.startAnim(LoginXZBAty.this, hint_tv);
                }
            }
        });

        // The first image is requested as the dialog is built, and tapping the image asks for a
        // new one, which also replaces vtokenId.
        loadCaptcha(img_code_iv);

        img_code_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha(img_code_iv);
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgCodeDialog.dismiss();
                imgCodeDialog = null;
            }
        });

        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only dismissed here, not cleared. submitLogin's response cancels
                // it and sets the field to null once the server answers.
                imgCodeDialog.dismiss();
                submitLogin(img_code_et.getText().toString());
            }
        });

        imgCodeDialog.showDialog(contextView);
    }

    private void loadCaptcha(final ImageView img_code_iv) {
        // Posts with no parameters. The JSON reply carries vtokenid and imgData, the image as
        // Base64 text.
        HttpUtils.postContext(this, null, "https://api.lending-service.example/common/captcha/image", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    vtokenId = jo.getString("vtokenid");
                    imgData = jo.getString("imgData");
                    // Drops everything up to and including the first comma, such as a
                    // "data:image/png;base64," prefix, leaving bare Base64 for decoding. With no
                    // comma, indexOf returns -1, so substring starts at 0 and the whole string is
                    // kept.
                    imgData = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
                    Bitmap imgBit = ImageUtils.base64ToBitmap(imgData);
                    img_code_iv.setImageBitmap(imgBit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Password login without a captcha, used only after the pre-login check allows it. The final
     * boolean passed to postContext is true here and in submitLogin, but false for the check and
     * the captcha request.
     */
    private void doLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("clienttype", "app");
        params.put("companycode", enterpriseEt.getText().toString());
        params.put("username", usernameEt.getText().toString());
        params.put("userpass", pwdEt.getText().toString());
        HttpUtils.postContext(this, params, "https://api.lending-service.example/qiyijia/login/xzbLogin", true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getString("code").equals("0")) {
                        ToastHelper.startShortToast(obj.getString("msg"), LoginXZBAty.this);
                    } else {
                        // An isbindqyj of "1" finishes this screen and returns home with CLEAR_TOP
                        // after saving the token, clearing the stored user name and marking the
                        // first login as done. Any other value saves the token and opens phone
                        // registration with that token while this screen stays open.
                        if (obj.getString("isbindqyj").equals("1")) {
                            LoginPreferences.getInstance(LoginXZBAty.this).setBtokenId(obj.getString("btokenid"));
                            LoginPreferences.getInstance(LoginXZBAty.this).setUserName("");
                            LoginPreferences.getInstance(LoginXZBAty.this).setIsFirstLogin(false);
                            finish();
                            startActivity(new Intent(LoginXZBAty.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } else {
                            LoginPreferences.getInstance(LoginXZBAty.this).setBtokenId(obj.getString("btokenid"));
                            startActivity(new Intent(LoginXZBAty.this, PhoneRegisterAty.class).putExtra("loadingtype", "register").putExtra("Btokenid", obj.getString("btokenid")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the full form with the captcha token and code. The caller must have run loadCaptcha
     * first, since vtokenId comes from that response.
     */
    private void submitLogin(String vCode) {
        String url = "https://api.lending-service.example/qiyijia/login/xzbLogin";
        String token = LoginPreferences.getInstance(this).getBtokenId();
        // The join flow posts to the binding endpoint and authenticates with the temporary token;
        // a plain login sends the stored btokenid.
        if (this.path != null) {
            url = "https://api.lending-service.example/qiyijia/userbind/qyjbindxzb";
            token = LoginPreferences.getInstance(this).getTempToken();
        }
        Map<String, String> params = new HashMap<>();
        params.put("clienttype", "app");
        params.put("companycode", enterpriseEt.getText().toString());
        params.put("username", usernameEt.getText().toString());
        params.put("userpass", pwdEt.getText().toString());
        params.put("vtokenid", vtokenId);
        params.put("vcode", vCode);
        params.put("btokenid", token);
        HttpUtils.postContext(this, params, url, true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // On failure the server's message is shown and the dialog is dropped, so a
                    // retry goes through Next again and gets a fresh dialog and captcha.
                    if (!obj.getString("code").equals("0")) {
                        ToastHelper.startShortToast(obj.getString("msg"), LoginXZBAty.this);
                        imgCodeDialog.cancel();
                        imgCodeDialog = null;
                    } else {
                        if (path != null) {
                            // Joining from the company selector promotes the temporary token to
                            // the main token and opens HomeActivity. Any other path hands result
                            // code 10086 back to the caller. Both then finish this screen.
                            if ("CompanySelectorActivity".equals(path)) {
                                LoginPreferences loginPreferences = LoginPreferences.getInstance(LoginXZBAty.this);
                                loginPreferences.setBtokenId(loginPreferences.getTempToken());
                                showToast("已成功加入企业");
                                startActivity(new Intent(LoginXZBAty.this, HomeActivity.class));
                            } else {
                                setResult(10086);
                            }
                            finish();
                        } else {
                            // The plain-login outcome mirrors doLogin, except that this screen is
                            // not finished when going home.
                            if (obj.getString("isbindqyj").equals("1")) {
                                LoginPreferences.getInstance(LoginXZBAty.this).setBtokenId(obj.getString("btokenid"));
                                LoginPreferences.getInstance(LoginXZBAty.this).setUserName("");
                                LoginPreferences.getInstance(LoginXZBAty.this).setIsFirstLogin(false);
                                startActivity(new Intent(LoginXZBAty.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            } else {
                                LoginPreferences.getInstance(LoginXZBAty.this).setBtokenId(obj.getString("btokenid"));
                                startActivity(new Intent(LoginXZBAty.this, PhoneRegisterAty.class).putExtra("loadingtype", "register").putExtra("Btokenid", obj.getString("btokenid")));
                            }
                        }
                        // Runs after every successful branch. The dialog was already dismissed
                        // when OK was tapped, so this cancel just closes it off and the field is
                        // cleared for the next showImgCodeDialog.
                        imgCodeDialog.cancel();
                        imgCodeDialog = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
