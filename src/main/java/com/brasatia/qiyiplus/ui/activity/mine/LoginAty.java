/*
 * Runs the login screen in one of two modes, chosen from stored preferences: a full
 * username-and-password form, or a returning-user form that shows only the saved name and asks for
 * the password. A login click first posts the username to the qyjlogerrtimes endpoint. Its reply
 * either opens an image-captcha dialog that ends in loginWithCaptcha, or calls loginWithPassword
 * directly. A successful login keeps a temporary token and the username, then loadCompanyList
 * counts the user's companies to pick the next screen. showProgressDialog and
 * dismissProgressDialog share one progress dialog and one delayed handler message that acts as a
 * 15-second timeout.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view on the screen uses this activity as its listener, and onClick tells them
 * apart by view id.
 */
public class LoginAty extends BaseActivity implements View.OnClickListener {
    private ImageView userIconImage, passwordEyesImage,phoneCancelImage,pwdCancelImage;
    private EditText usernameEdit, passwordEdit;
    private Button loginButton;
    /**
     * Starts true to match a password field that masks its input. Only the eye icon in onClick
     * flips it.
     */
    private boolean isPasswordHidden = true;
    private TextView usernameHintView, passwordHintView, registerView, forgetPasswordView, xzbView,otherUserView,savedUsernameView;
    private LinearLayout loginBackLayout,topLayout,parentLayout,topLoginLayout;
    /**
     * True shows the full form, false the saved-user form. initView also forces it to true when
     * the stored username is empty. It decides which rule styles the login button and which
     * username the login click sends.
     */
    private boolean isFirstLogin;
    private RelativeLayout savedUsernameLayout;
    /**
     * Held in milliseconds and starts at 0, so the first back press always lands outside the 3000
     * ms window.
     */
    private long lastBackPressTime;
    /**
     * Set by loadCaptchaImage and sent by loginWithCaptcha together with the typed code. It stays
     * null until the first captcha reply arrives, and each image refresh replaces it.
     */
    private String vTokenId;
    private String captchaImageData;
    /**
     * Assigned only in the saved-user branch of initView. The saved-user login path sends it as
     * the username.
     */
    private String savedUserName;

    /**
     * One field holds whichever dialog is open, either the captcha dialog or the login-error
     * dialog. Close handlers set it back to null so the next flow builds a fresh one.
     */
    private CustomDialog imgCodeDialog;
    private ProgressDialog progressDialog;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, and
     * handleMessage therefore runs on the UI thread.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 15000 ms after each showProgressDialog call. It fires only if
                // dismissProgressDialog has not removed it first. When it fires it shows a timeout
                // toast and closes the progress dialog.
                case 16811537:
                    ToastHelper.startLongToast("请求超时，等会儿再试吧",LoginAty.this);
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plus_login);
    }

    /**
     * Finds every view, then picks the mode. First login, or a stored username that is empty,
     * wires the full form. Otherwise the layout is restyled for the saved user.
     */
    @Override
    public void initView() {
        userIconImage = (ImageView) findViewById(R.id.login_plus_user_icon_iv);
        usernameHintView = (TextView) findViewById(R.id.login_plus_hint_username_tv);
        usernameEdit = (EditText) findViewById(R.id.login_plus_username_et);
        passwordHintView = (TextView) findViewById(R.id.login_plus_hint_pwd_tv);
        passwordEdit = (EditText) findViewById(R.id.login_plus_pwd_et);
        passwordEyesImage = (ImageView) findViewById(R.id.login_plus_pwd_eyes_iv);
        forgetPasswordView = (TextView) findViewById(R.id.forget_pwd_tv);
        loginButton = (Button) findViewById(R.id.login_plus_bnt);
        xzbView = (TextView) findViewById(R.id.login_plus_xzb_tv);
        phoneCancelImage=(ImageView)findViewById(R.id.phone_cancel_img);
        pwdCancelImage=(ImageView)findViewById(R.id.pwd_cancel_img);
        loginBackLayout = (LinearLayout) findViewById(R.id.login_goback);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        parentLayout=(LinearLayout)findViewById(R.id.parent_layout);
        topLoginLayout=(LinearLayout)findViewById(R.id.top_login_layout);
        savedUsernameView = (TextView) findViewById(R.id.login_plus_username_tv);
        savedUsernameLayout = (RelativeLayout) findViewById(R.id.login_plus_username_layout);
        otherUserView = (TextView) findViewById(R.id.login_plus_ether_user_tv);
        registerView = (TextView) findViewById(R.id.tv_ordinary_register_ac_plus_login);
        // The register link is wired in both modes. The phone clear icon is wired only inside
        // setupInputListeners.
        registerView.setOnClickListener(this);

        // The password clear icon is wired here because the password field exists in both modes.
        pwdCancelImage.setOnClickListener(this);
        isFirstLogin = LoginPreferences.getInstance(this).getIsFirstLogin();
        if (isFirstLogin) {
            setupInputListeners();
        } else {
            // A stored username of "" sends the user back to the full form. Setting isFirstLogin
            // to true keeps the button rule and the login path consistent with that form.
            if (LoginPreferences.getInstance(this).getUserName().equals("")){
                isFirstLogin = true;
                setupInputListeners();
            }else {
                // Saved-user branch: the backgrounds turn white, the username entry and
                // forgot-password link are hidden, and the saved name plus an other-user link are
                // shown.
                loginBackLayout.setBackgroundColor(getResources().getColor(R.color.white));
                parentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                topLayout.setBackgroundColor(getResources().getColor(R.color.white));
                userIconImage.setImageResource(R.drawable.login_logo_blue);
                xzbView.setVisibility(View.GONE);
                topLoginLayout.setVisibility(View.GONE);
                savedUsernameLayout.setVisibility(View.GONE);
                forgetPasswordView.setVisibility(View.GONE);
                otherUserView.setVisibility(View.VISIBLE);
                savedUsernameView.setVisibility(View.VISIBLE);
                savedUserName=LoginPreferences.getInstance(this).getUserName();
                // Puts two spaces after the first three characters, so "13812345678" becomes "138
                // 12345678". A stored name shorter than three characters makes substring throw.
                savedUsernameView.setText(savedUserName.substring(0,3)+"  "+savedUserName.substring(3,savedUserName.length()));
                // Only the password field gets the floating-hint animation here, because the
                // username entry is hidden in this mode.
                passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Floating hint: when the field gains focus while empty, the hint rises by
                        // its own height and shrinks to 70% over 300 ms. When it loses focus still
                        // empty, the motion reverses. A field that already holds text leaves the
                        // hint where it is.
                        if (hasFocus&&TextUtils.isEmpty(passwordEdit.getText().toString())){
                            AnimationHelper.initAnimations();
                            AnimationHelper.setTranslateAttribute(0,0,0,-passwordHintView.getHeight(),300);
                            AnimationHelper.setScaleAttribute(1.0f,0.7f,1.0f,0.7f,300);
                            AnimationHelper.startAnim(LoginAty.this,passwordHintView);
                        }else if (TextUtils.isEmpty(passwordEdit.getText().toString())){
                            AnimationHelper.initAnimations();
                            AnimationHelper.setTranslateAttribute(0,0,-passwordHintView.getHeight(),0,300);
                            AnimationHelper.setScaleAttribute(0.7f,1.0f,0.7f,1.0f,300);
                            AnimationHelper.startAnim(LoginAty.this,passwordHintView);
                        }
                    }
                });

                // Despite its name, this installs a password TextWatcher instead of styling the
                // button once. Before the first keystroke the button keeps its layout style.
                updateLoginButtonState();
            }
        }
    }

    /**
     * Wires the full form: the username clear icon, floating hints on both fields, clear-icon
     * visibility for the username, and the password watcher that styles the button.
     */
    private void setupInputListeners() {
        phoneCancelImage.setOnClickListener(this);
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rise-and-shrink rule as the password hint, applied to the username hint.
                if (hasFocus&&TextUtils.isEmpty(usernameEdit.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0,0,0,-usernameHintView.getHeight(),300);
                    AnimationHelper.setScaleAttribute(1.0f,0.7f,1.0f,0.7f,300);
                    AnimationHelper.startAnim(LoginAty.this,usernameHintView);
                }else if (TextUtils.isEmpty(usernameEdit.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0,0,-usernameHintView.getHeight(),0,300);
                    AnimationHelper.setScaleAttribute(0.7f,1.0f,0.7f,1.0f,300);
                    AnimationHelper.startAnim(LoginAty.this,usernameHintView);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus&&TextUtils.isEmpty(passwordEdit.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0,0,0,-passwordHintView.getHeight(),300);
                    AnimationHelper.setScaleAttribute(1.0f,0.7f,1.0f,0.7f,300);
                    AnimationHelper.startAnim(LoginAty.this,passwordHintView);
                }else if (TextUtils.isEmpty(passwordEdit.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0,0,-passwordHintView.getHeight(),0,300);
                    AnimationHelper.setScaleAttribute(0.7f,1.0f,0.7f,1.0f,300);
                    AnimationHelper.startAnim(LoginAty.this,passwordHintView);
                }
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears as soon as the username has one character and hides again
                // when it is emptied.
                if (s.length()>0){
                    phoneCancelImage.setVisibility(View.VISIBLE);
                }else {
                    phoneCancelImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called once from each mode of initView. Calling it again would stack a second password
        // watcher.
        updateLoginButtonState();
    }

    /**
     * Each call adds a new TextWatcher to the password field. The button styling is re-evaluated
     * only when the password changes, not when the username changes.
     */
    private void updateLoginButtonState() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password clear icon follows the same show-when-non-empty rule as the
                // username icon.
                if (s.length()>0){
                    pwdCancelImage.setVisibility(View.VISIBLE);
                }else {
                    pwdCancelImage.setVisibility(View.GONE);
                }
                // The button looks active once the password has at least 6 characters: "abc12"
                // stays gray and "abc123" turns blue. The full form also needs a non-empty
                // username. This is styling only; the click handler checks just for empty fields,
                // not for length.
                if (isFirstLogin){
                    if (usernameEdit.getText().length()>0&&s.length()>5){
                        loginButton.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                        loginButton.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        loginButton.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                        loginButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }else {
                    if (s.length()>5){
                        loginButton.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                        loginButton.setTextColor(getResources().getColor(R.color.white));
                    }else {
                        loginButton.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                        loginButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {
        passwordEyesImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        xzbView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        otherUserView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Ids without a case fall through to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.phone_cancel_img:
                // Empties the field. setFocusable only allows focus and does not move focus onto
                // the field.
                usernameEdit.setText("");
                usernameEdit.setFocusable(true);
                break;
            case R.id.tv_ordinary_register_ac_plus_login:
                // Register and forgot-password both open PhoneRegisterAty. They differ only in the
                // "loadingtype" extra.
                startActivity(new Intent(this,PhoneRegisterAty.class).putExtra("loadingtype","ordinary_register"));
                break;
            case R.id.pwd_cancel_img:
                passwordEdit.setText("");
                passwordEdit.setFocusable(true);
                break;
            case R.id.login_plus_pwd_eyes_iv:
                if (isPasswordHidden) {
                    passwordEyesImage.setImageResource(R.drawable.open_eyes);
                    // The visible variation shows the text. The masking branch combines the text
                    // class with the password variation. Moving the selection keeps the cursor at
                    // the end after the input type changes.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    isPasswordHidden = false;

                } else {
                    passwordEyesImage.setImageResource(R.drawable.close_eyes);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    isPasswordHidden = true;

                }
                break;
            case R.id.forget_pwd_tv:
                startActivity(new Intent(this,PhoneRegisterAty.class).putExtra("loadingtype","forgetpassword"));
                break;
            case R.id.login_plus_bnt:
                // Full-form login: checks that both fields are non-empty, then sends only the
                // username to learn whether a captcha is needed.
                if (isFirstLogin) {
                    if (TextUtils.isEmpty(usernameEdit.getText().toString())) {
                        ToastHelper.startShortToast("用户名为空", this);
                    } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        ToastHelper.startShortToast("密码为空", this);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", usernameEdit.getText().toString());
                        showProgressDialog();
                        // Reply handling: code "0" with needimagecode "true" opens the captcha
                        // dialog; code "0" with logerrtimes below 3 logs in directly. For example,
                        // logerrtimes "3" with needimagecode "false" matches neither branch, and
                        // the progress dialog stays up until the 15-second timeout.
                        HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/login/qyjlogerrtimes", false, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("企易+登录错误次数", response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("code").equals("0")) {
                                        if (obj.getString("needimagecode").equals("true")) {
                                            // The progress dialog closes before the captcha dialog
                                            // opens, because the user now has to type the code.
                                            dismissProgressDialog();
                                            imgCodeDialog = new CustomDialog(LoginAty.this);
                                            View contextView = LayoutInflater.from(LoginAty.this).inflate(R.layout.dialog_get_imgcode, null);
                                            final TextView hint_tv = (TextView) contextView.findViewById(R.id.hint_tv);
                                            final EditText img_code_et = (EditText) contextView.findViewById(R.id.img_code_et);
                                            final ImageView img_code_iv = (ImageView) contextView.findViewById(R.id.img_code_iv);
                                            TextView cancel_tv = (TextView) contextView.findViewById(R.id.cancel_tv);
                                            final TextView ok_tv = (TextView) contextView.findViewById(R.id.ok_tv);

                                            // The captcha code field gets the same floating-hint
                                            // animation as the login fields.
                                            img_code_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View v, boolean hasFocus) {
                                                    if (hasFocus && TextUtils.isEmpty(img_code_et.getText().toString())) {
                                                        AnimationHelper.initAnimations();
                                                        AnimationHelper.setTranslateAttribute(0, 0, 0, -hint_tv.getHeight(), 300);
                                                        AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                                                        AnimationHelper.startAnim(LoginAty.this, hint_tv);
                                                    } else if (TextUtils.isEmpty(img_code_et.getText().toString())) {
                                                        AnimationHelper.initAnimations();
                                                        AnimationHelper.setTranslateAttribute(0, 0, -hint_tv.getHeight(), 0, 300);
                                                        AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                                                        AnimationHelper.startAnim(LoginAty.this, hint_tv);
                                                    }
                                                }
                                            });
                                            // Fetches the first captcha image straight away. Each
                                            // tap on the image fetches a new one, replacing
                                            // vTokenId so it matches the picture shown.
                                            loadCaptchaImage(img_code_iv);
                                            img_code_iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loadCaptchaImage(img_code_iv);
                                                }
                                            });
                                            cancel_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closes the dialog without logging in. The field is
                                                    // cleared so later flows start fresh.
                                                    imgCodeDialog.dismiss();
                                                    imgCodeDialog = null;
                                                }
                                            });
                                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Sends the username as typed now, with the captcha
                                                    // text. loginWithCaptcha shows its own progress
                                                    // dialog.
                                                    loginWithCaptcha(usernameEdit.getText().toString(), img_code_et.getText().toString());

                                                }
                                            });
                                            imgCodeDialog.showDialog(contextView);
                                        } else if (Integer.parseInt(obj.getString("logerrtimes")) < 3 && !obj.getString("needimagecode").equals("true")) {
                                            loginWithPassword(usernameEdit.getText().toString());
                                        }
                                    } else {
                                        // A non-zero code shows the server's msg and ends the
                                        // wait.
                                        ToastHelper.startShortToast(obj.getString("msg"), LoginAty.this);
                                        dismissProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }
                } else {
                    // Saved-user login: only the password is checked. The error-count request uses
                    // the username from preferences, while the later login calls send
                    // savedUserName.
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        ToastHelper.startShortToast("密码为空", this);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", LoginPreferences.getInstance(this).getUserName());
                        showProgressDialog();
                        HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/login/qyjlogerrtimes", false, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("企易+登录错误次数", response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("code").equals("0")) {
                                        if (obj.getString("needimagecode").equals("true")) {
                                            dismissProgressDialog();
                                            // Any dialog still held is cancelled before a new one
                                            // is built, so only one captcha dialog exists at a
                                            // time.
                                            if (imgCodeDialog != null) {
                                                imgCodeDialog.cancel();
                                                imgCodeDialog = null;
                                            }
                                            imgCodeDialog = new CustomDialog(LoginAty.this);
                                            View contextView = LayoutInflater.from(LoginAty.this).inflate(R.layout.dialog_get_imgcode, null);
                                            final TextView hint_tv = (TextView) contextView.findViewById(R.id.hint_tv);
                                            final EditText img_code_et = (EditText) contextView.findViewById(R.id.img_code_et);
                                            final ImageView img_code_iv = (ImageView) contextView.findViewById(R.id.img_code_iv);
                                            TextView cancel_tv = (TextView) contextView.findViewById(R.id.cancel_tv);
                                            final TextView ok_tv = (TextView) contextView.findViewById(R.id.ok_tv);

                                            img_code_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                @Override
                                                public void onFocusChange(View v, boolean hasFocus) {
                                                    if (hasFocus && TextUtils.isEmpty(img_code_et.getText().toString())) {
                                                        AnimationHelper.initAnimations();
                                                        AnimationHelper.setTranslateAttribute(0, 0, 0, -hint_tv.getHeight(), 300);
                                                        AnimationHelper.setScaleAttribute(1.0f, 0.7f, 1.0f, 0.7f, 300);
                                                        AnimationHelper.startAnim(LoginAty.this, hint_tv);
                                                    } else if (TextUtils.isEmpty(img_code_et.getText().toString())) {
                                                        AnimationHelper.initAnimations();
                                                        AnimationHelper.setTranslateAttribute(0, 0, -hint_tv.getHeight(), 0, 300);
                                                        AnimationHelper.setScaleAttribute(0.7f, 1.0f, 0.7f, 1.0f, 300);
                                                        AnimationHelper.startAnim(LoginAty.this, hint_tv);
                                                    }
                                                }
                                            });
                                            loadCaptchaImage(img_code_iv);
                                            img_code_iv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loadCaptchaImage(img_code_iv);
                                                }
                                            });
                                            cancel_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    imgCodeDialog.dismiss();
                                                    imgCodeDialog.cancel();
                                                    imgCodeDialog = null;
                                                }
                                            });
                                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Uses savedUserName because the username field is
                                                    // hidden in this mode.
                                                    loginWithCaptcha(savedUserName, img_code_et.getText().toString());

                                                }
                                            });
                                            imgCodeDialog.showDialog(contextView);
                                        } else if (Integer.parseInt(obj.getString("logerrtimes")) < 3 && !obj.getString("needimagecode").equals("true")) {
                                            // Direct login under the same rule as the full form:
                                            // fewer than 3 errors and no captcha needed.
                                            loginWithPassword(savedUserName);
                                        }
                                    } else {
                                        ToastHelper.startLongToast(obj.getString("msg"), LoginAty.this);
                                        dismissProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }
                }

                break;
            case R.id.login_plus_ether_user_tv:
                // Other user: clears the stored username, token, company fields and first-login
                // flag. When LoginAty is relaunched, initView sees an empty name and shows the
                // full form.
                LoginPreferences.getInstance(getApplicationContext()).setIsFirstLogin(true);
                LoginPreferences.getInstance(getApplicationContext()).setUserName("");
                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                LoginPreferences.getInstance(getApplicationContext()).setRelevancyId("");
                LoginPreferences.getInstance(getApplicationContext()).setCompanyName("");
                LoginPreferences.getInstance(getApplicationContext()).setBusinesslicenseNum("");
                LoginPreferences.getInstance(getApplicationContext()).setLegalPerson("");

                List<HashMap<String, String>> hashMapList = new ArrayList<>();
                // Passes an empty list, so whatever saveInfo stores is replaced with nothing.
                LoginPreferences.getInstance(getApplicationContext()).saveInfo(this, hashMapList);
                // With CLEAR_TOP and this activity as the target, a standard launch finishes the
                // current instance and creates a new one, so initView runs again.
                startActivity(new Intent(this,LoginAty.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.login_plus_xzb_tv:
                startActivity(new Intent(this, LoginXZBAty.class));
                break;
            default:
                break;
        }
    }

    /**
     * Posts clienttype, username and password to qyjLogin. It does not show its own progress
     * dialog; it relies on the one opened before the error-count request still being up.
     */
    private void loginWithPassword(final String username) {
        Map<String, String> params = new HashMap<>();
        params.put("clienttype", "app");
        params.put("username", username);
        params.put("userpass", passwordEdit.getText().toString());
        HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/login/qyjLogin", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // On success the token is held as a temporary token, not yet as BtokenId.
                    // loadCompanyList promotes it once the company list has been read.
                    if (obj.getString("code").equals("0")) {
                        LoginPreferences.getInstance(LoginAty.this);
                        LoginPreferences.setTempToken(obj.getString("btokenid"));
                        LoginPreferences.getInstance(LoginAty.this).setUserName(username);
                        // Marks the next launch as a returning user, so the saved-user form is
                        // shown.
                        LoginPreferences.getInstance(LoginAty.this).setIsFirstLogin(false);
                        loadCompanyList();
                    } else {
                        // Every failure closes the progress dialog first, then picks a message by
                        // code.
                        dismissProgressDialog();
                        if (obj.getString("code").equals("20052")) {
                            ToastHelper.startLongToast("未设置密码，请联系管理员", LoginAty.this);
                        } else if (obj.getString("code").equals("20053")||obj.getString("code").equals("20049")) {
                            if (imgCodeDialog != null) {
                                imgCodeDialog.cancel();
                                imgCodeDialog = null;
                            }
                            imgCodeDialog = new CustomDialog(LoginAty.this);
                            View view = LayoutInflater.from(LoginAty.this).inflate(R.layout.dialog_login_error_layout, null);
                            final TextView forget_password_txtv = (TextView) view.findViewById(R.id.forget_password_txtv);
                            final TextView conmit_txtv = (TextView) view.findViewById(R.id.conmit_txtv);
                            forget_password_txtv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the forgot-password flow, then closes and releases the
                                    // error dialog.
                                    startActivity(new Intent(LoginAty.this,PhoneRegisterAty.class).putExtra("loadingtype","forgetpassword"));
                                    imgCodeDialog.cancel();
                                    imgCodeDialog=null;
                                }
                            });
                            conmit_txtv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    imgCodeDialog.dismiss();
                                    imgCodeDialog.cancel();
                                    imgCodeDialog = null;
                                }
                            });
                            imgCodeDialog.showDialog(view);
                        } else {
                            ToastHelper.startShortToast(obj.getString("msg"), LoginAty.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same request as loginWithPassword plus vtokenid and vcode, so the vTokenId from the most
     * recently loaded image must belong to the code the user typed. It reopens the progress dialog
     * that was closed when the captcha dialog appeared.
     */
    private void loginWithCaptcha(final String username, String vCode) {
        Map<String, String> params = new HashMap<>();
        params.put("clienttype", "app");
        params.put("username", username);
        params.put("userpass", passwordEdit.getText().toString());
        params.put("vtokenid", vTokenId);
        params.put("vcode", vCode);
        showProgressDialog();
        HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/login/qyjLogin", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The captcha dialog closes after any parsable reply, success or failure.
                    // After a failure the user has to click login again to get a new captcha.
                    if (imgCodeDialog != null) {
                        imgCodeDialog.dismiss();
                        imgCodeDialog.cancel();
                        imgCodeDialog = null;
                    }
                    // Success does the same bookkeeping as loginWithPassword, storing the username
                    // passed in.
                    if (obj.getString("code").equals("0")) {
                        LoginPreferences.getInstance(LoginAty.this);
                        LoginPreferences.setTempToken(obj.getString("btokenid"));
                        LoginPreferences.getInstance(LoginAty.this).setUserName(username);
                        LoginPreferences.getInstance(LoginAty.this).setIsFirstLogin(false);
                        loadCompanyList();
                    } else {
                        ToastHelper.startLongToast(obj.getString("msg"), LoginAty.this);
                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses the next screen from the total count across mycompanylist and othercompanyList. For
     * example, 2 plus 0 takes the several-companies branch, 0 plus 1 auto-selects that one
     * company, and 0 plus 0 opens CompanySelectorActivity.
     */
    private void loadCompanyList() {
        Map<String, String> params = new HashMap<>();
        LoginPreferences.getInstance(this);
        params.put("btokenid", LoginPreferences.getTempToken());
        HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/company/companylist", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject oj = new JSONObject(response);
                    if (oj.getString("code").equals("0")) {
                        // Both lists arrive as string values and are parsed again as JSON arrays.
                        JSONArray array = new JSONArray(oj.getString("mycompanylist"));
                        JSONArray array1 = new JSONArray(oj.getString("othercompanyList"));
                        if (array.length() + array1.length() > 1) {
                            // Several companies with a remembered relevancy id: re-selects that
                            // company on the server, then opens HomeActivity without finishing
                            // this screen. With no remembered id, BossEnterpriseAty opens and this
                            // screen finishes.
                            if (!TextUtils.isEmpty(LoginPreferences.getInstance(LoginAty.this).getRelevancyId())) {
                                Map<String, String> params = new HashMap<>();
                                LoginPreferences.getInstance(LoginAty.this);
                                params.put("btokenid", LoginPreferences.getTempToken());
                                params.put("relevancyid", LoginPreferences.getInstance(LoginAty.this).getRelevancyId());
                                HttpUtils.postContext(LoginAty.this, params, "https://api.service.example/qiyijia/company/selectcompany", false, new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject oj = new JSONObject(response);
                                            // The progress dialog closes on any parsable reply.
                                            // Only code "0" continues to HomeActivity.
                                            dismissProgressDialog();
                                            if (oj.getString("code").equals("0")) {
                                                startActivity(new Intent(LoginAty.this, HomeActivity.class));

                                            } else {
                                                ToastHelper.startShortToast(oj.getString("msg"), LoginAty.this);

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                dismissProgressDialog();
                                startActivity(new Intent(LoginAty.this, BossEnterpriseAty.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                            // In the several-companies branch, BtokenId is stored right away,
                            // before the selectcompany reply has arrived.
                            LoginPreferences lc = LoginPreferences.getInstance(LoginAty.this);
                            lc.setBtokenId(LoginPreferences.getTempToken());
                        } else if (array.length() + array1.length() > 0) {
                            dismissProgressDialog();

                            JSONObject jsonObject = null;
                            // Exactly one company: mycompanylist is preferred. jsonObject is
                            // non-null here because the total is above 0.
                            if (array.length() > 0) {
                                jsonObject = array.getJSONObject(0);
                            } else {
                                if (array1.length() > 0) {
                                    jsonObject = array1.getJSONObject(0);
                                }
                            }
                            // Remembers the chosen company's relevancy id and name for later
                            // launches.
                            LoginPreferences.getInstance(LoginAty.this).setRelevancyId(jsonObject.getString("relevancyid"));
                            LoginPreferences.getInstance(getApplicationContext()).setCompanyName(jsonObject.getString("companyname"));
                            startActivity(new Intent(LoginAty.this, HomeActivity.class));
                            finish();
                            LoginPreferences lc = LoginPreferences.getInstance(LoginAty.this);
                            lc.setBtokenId(LoginPreferences.getTempToken());

                        } else {
                            // With no companies, this screen stays open and the temporary token is
                            // not copied to BtokenId.
                            dismissProgressDialog();

                            startActivity(new Intent(LoginAty.this, CompanySelectorActivity.class));
                        }
                    } else {
                        ToastHelper.startLongToast(oj.getString("msg"), LoginAty.this);

                        dismissProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches a captcha image with no parameters and stores its vtokenid. imgData is cut after the
     * first comma, so "data:image/png;base64,AAAA" becomes "AAAA". With no comma, indexOf returns
     * -1, the start is 0 and the whole string is kept. The base64 text is then decoded into the
     * dialog's ImageView.
     */
    private void loadCaptchaImage(final ImageView img_code_iv) {
        HttpUtils.postContext(this, null, "https://api.service.example/common/captcha/image", false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    vTokenId = jo.getString("vtokenid");
                    captchaImageData = jo.getString("imgData");
                    captchaImageData = captchaImageData.substring(captchaImageData.indexOf(",") + 1, captchaImageData.length());
                    Bitmap imgBit = ImageUtils.base64ToBitmap(captchaImageData);
                    img_code_iv.setImageBitmap(imgBit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Double back-to-exit. With the last press at 0, a press at 10000 ms shows the toast. A second
     * press at 12000 gives a gap of 2000, which is within the window, so every activity is
     * finished. A second press at 14000 gives 4000 and shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
                ToastHelper.startShortToast("再按一次退出程序", LoginAty.this);
                lastBackPressTime = System.currentTimeMillis();
                return false;
            } else {
                ActivityStack.finishAll();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog() {
        // The dialog is built lazily and reused until dismissProgressDialog sets the field to
        // null. Touching outside does not close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // Each call queues another timeout message. Two calls before a dismiss leave two pending
        // messages, and removeMessages in dismissProgressDialog clears both.
        timeoutHandler.sendEmptyMessageDelayed(16811537, 15000L);
    }

    /**
     * 结束进度对话框
     */
    private void dismissProgressDialog() {
        // After the first dismiss the field is null, so later calls, including the one from the
        // timeout message, do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
            timeoutHandler.removeMessages(16811537);
        }
    }
}
