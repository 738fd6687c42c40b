/*
 * Collects a phone number and leads the user to an SMS code request for one of three flows picked
 * by the "loadingtype" intent extra: ordinary registration, binding a phone, or password recovery.
 * In the two register flows, each time the field reaches exactly 11 characters the number is
 * posted to a check endpoint, and the reply sets registerAllowed and errorMsg. A captcha is
 * fetched when the view is set up and its token is kept in vTokenId. Tapping the get-code button
 * opens a dialog showing that image, and confirming posts the number, token and typed code to
 * request an SMS. On success the returned mtokenid, the loadingtype and the number are passed to
 * SettingXZBPasswordAty.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.TipDialog;
import com.brasatia.qiyiplus.ui.widget.AnimationHelper;
import com.brasatia.qiyiplus.ui.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, clear and get-code views, while the views inside
 * the captcha dialog get their own anonymous listeners.
 */
public class PhoneRegisterAty extends BaseActivity implements View.OnClickListener{
    private EditText usernameEt;
    private TextView hintUsernameTv;
    private Button getCodeBtn;
    private ImageView goBackIv;
    private  CustomDialog imgCodeDialog;
    /**
     * Token from the latest captcha response, sent with the typed code in requestSmsCode; it is
     * replaced on each successful loadCaptcha, so it belongs to the newest image fetched.
     */
    private String vTokenId;
    /**
     * Read from the "loadingtype" extra in initLayout; initView calls equals on it, so the extra
     * must be present or initView throws NullPointerException.
     */
    private String loadingType; //页面的加载类型
    private ImageView phoneCancelIv;
    private TextView titleTv;
    /**
     * Base64 of the latest captcha with everything up to the first comma removed; the dialog
     * decodes it when opened, so an image can show without a new fetch.
     */
    private String imgBase64;
    /**
     * Starts true, so a check that is still pending or never made does not block the dialog; only
     * the check callbacks of the two register flows change it.
     */
    private boolean registerAllowed=true;//该用户名是否可以注册
    /**
     * Message shown when the get-code button is tapped while registerAllowed is false; it stays
     * null until some check fails.
     */
    private String errorMsg;
    /**
     * One map reused by every request in this class; each caller clears it before filling it, so
     * keys from an earlier request are not sent with the next one.
     */
    private Map<String,String> params=new HashMap<String,String>();
    /**
     * Set only from a successful SMS code response and forwarded as the "mtokenid" extra.
     */
    private String mTokenId;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // The mode is read before the layout is set because initView branches on it to pick the
        // title and the text watcher.
        loadingType=getIntent().getStringExtra("loadingtype");
        setContentView(R.layout.activity_phone_register);
    }

    @Override
    public void initView(){
        this.hintUsernameTv=(TextView)findViewById(R.id.register_hint_username_tv);
        this.usernameEt=(EditText)findViewById(R.id.register_username_et);
        this.getCodeBtn=(Button)findViewById(R.id.get_code_bnt);
        this.goBackIv=(ImageView)findViewById(R.id.go_back_iv);
        this.titleTv=(TextView)findViewById(R.id.title_tv);
        this.phoneCancelIv=(ImageView)findViewById(R.id.phone_cancel_img);
        this.phoneCancelIv.setOnClickListener(this);

          // Each branch installs its own watcher on the same field; if loadingType matches none of
          // the three values, no watcher is added and the title keeps whatever the layout sets.
          if(loadingType.equals("ordinary_register")){//注册
              titleTv.setText("手机号码注册");
              usernameEt.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }
                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      // The clear button shows only while the field holds text.
                      if(s.length()>0){
                          phoneCancelIv.setVisibility(View.VISIBLE);
                      }else{
                          phoneCancelIv.setVisibility(View.GONE);
                      }
                      // Only a length of exactly 11 triggers the check, so each edit that lands on
                      // 11 sends a new request (deleting one digit and retyping it sends two), and
                      // going on to 12 characters keeps the result from the last check.
                      if (s.length() == 11) {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.white));
                          params.clear();
                          params.put("username", s.toString());
                          HttpUtils.postContext(PhoneRegisterAty.this, params, "https://api.lending.example/qiyijia/reg/checkusername",false, new StringCallback() {
                              @Override
                              public void onError(Call call, Exception e, int id) {
                                  // A network failure blocks this flow and stores a retry message
                                  // for the get-code tap.
                                  registerAllowed=false;
                                  errorMsg="网络异常，请稍后重试";
                              }
                              @Override
                              public void onResponse(String response, int id) {
                                  try {
                                      JSONObject jo = new JSONObject(response);
                                      // A code other than "0" blocks the flow, shows the server's
                                      // msg at once and keeps it for a later get-code tap.
                                      if(!jo.getString("code").equals("0")){
                                          registerAllowed=false;
                                          errorMsg=jo.getString("msg");
                                          ToastHelper.startLongToast(errorMsg,PhoneRegisterAty.this);
                                      }else{
                                         // With code "0", isreg "1" marks the number as already
                                         // registered and blocks the flow; any other value allows
                                         // it.
                                         if(jo.getString("isreg").equals("1")){
                                             errorMsg="该号码已注册";
                                             registerAllowed=false;
                                             ToastHelper.startLongToast(errorMsg,PhoneRegisterAty.this);
                                         }else{
                                              registerAllowed=true;
                                         }
                                      }
                                  } catch (JSONException e) {
                                      // On a parse failure registerAllowed and errorMsg keep their
                                      // previous values.
                                      e.printStackTrace();
                                  }
                              }
                          });
                      } else {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.wealth_slidbar_gray));
                      }
                  }
                  @Override
                  public void afterTextChanged(Editable s) {

                  }
              });
        }else if(loadingType.equals("register")){//绑定手机号
              titleTv.setText("手机号码绑定");
              usernameEt.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }
                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      if(s.length()>0){
                          phoneCancelIv.setVisibility(View.VISIBLE);
                      }else{
                          phoneCancelIv.setVisibility(View.GONE);
                      }
                      if (s.length() == 11) {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.white));
                          params.clear();
                          params.put("username", s.toString());
                          // The bind check also sends the "Btokenid" extra, read again from the
                          // intent on each check.
                          params.put("btokenid",getIntent().getStringExtra("Btokenid"));
                          HttpUtils.postContext(PhoneRegisterAty.this, params, "https://api.lending.example/qiyijia/userbind/checkqyjmobile",false, new StringCallback() {
                              // A network failure here leaves registerAllowed and errorMsg
                              // unchanged, unlike the ordinary flow.
                              @Override
                              public void onError(Call call, Exception e, int id) {

                              }
                              @Override
                              public void onResponse(String response, int id) {
                                  try {
                                      JSONObject jo = new JSONObject(response);
                                      // Unlike the ordinary flow, there is no isreg check: code
                                      // "0" alone allows the number.
                                      if(!jo.getString("code").equals("0")){
                                          registerAllowed=false;
                                          errorMsg=jo.getString("msg");
                                          ToastHelper.startLongToast(errorMsg,PhoneRegisterAty.this);
                                      }else{
                                          registerAllowed=true;
                                      }
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                              }
                          });
                      } else {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.wealth_slidbar_gray));
                      }
                  }
                  @Override
                  public void afterTextChanged(Editable s) {

                  }
              });
        }else if(loadingType.equals("forgetpassword")){//找回密码
              titleTv.setText("手机找回密码");
              usernameEt.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                  }
                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      if(s.length()>0){
                          phoneCancelIv.setVisibility(View.VISIBLE);
                      }else{
                          phoneCancelIv.setVisibility(View.GONE);
                      }
                      // Password recovery only restyles the button, with no server check, and it
                      // uses more than 10 characters, so any length of 11 or more turns the button
                      // blue.
                      if (s.length() > 10) {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_blue_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.white));
                      } else {
                          getCodeBtn.setBackgroundResource(R.drawable.login_plus_bnt_bg);
                          getCodeBtn.setTextColor(getResources().getColor(R.color.gray));
                      }
                  }
                  @Override
                  public void afterTextChanged(Editable s) {

                  }
              });
        }
        // The focus animation and the back and get-code clicks are wired here for all three modes;
        // the clear button was wired above.
        bindListeners();//绑定点击事件

        // Called with null because no dialog exists yet, so this first fetch only fills vTokenId
        // and imgBase64 for the dialog to use later.
        loadCaptcha(null);

    }
    /**
     * The username hint acts as a floating label: it rises when the empty field gains focus and
     * returns when the field loses focus while still empty.
     */
    private void bindListeners(){
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus with an empty field, the hint moves up by its own height and scales to
                // 70% over 300 ms; when focus leaves an empty field the motion is reversed, and
                // with text present nothing changes, so the hint stays raised.
                if(hasFocus&& TextUtils.isEmpty(usernameEt.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -hintUsernameTv.getHeight(), 300);
                    AnimationHelper.setScaleAttribute(1, 0.7f, 1, 0.7f, 300);
                    AnimationHelper.startAnim(PhoneRegisterAty.this,hintUsernameTv);
                }else if(TextUtils.isEmpty(usernameEt.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -hintUsernameTv.getHeight(), 0, 300);
                    AnimationHelper.setScaleAttribute(0.7f, 1, 0.7f, 1, 300);
                    AnimationHelper.startAnim(PhoneRegisterAty.this,hintUsernameTv);
                }
            }
        });
        getCodeBtn.setOnClickListener(this);
        goBackIv.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back_iv:
                finish();
                break;
            case R.id.phone_cancel_img:
                // Setting empty text fires the watcher with length 0, which hides the clear button
                // again.
                usernameEt.setText("");
                usernameEt.setFocusable(true);
                break;
            case R.id.get_code_bnt:
                // An empty field shows a toast; a non-empty field under 11 characters gets no
                // feedback at all.
                if(TextUtils.isEmpty(usernameEt.getText().toString())){
                    ToastHelper.startShortToast("手机号为空",PhoneRegisterAty.this);
                }else if (usernameEt.getText().toString().length()>=11){
                    // only the register modes depend on the username check result
                    if(!(loadingType.equals("register")||loadingType.equals("ordinary_register"))||registerAllowed){
                            // A new dialog and view are built on every tap, so the captcha text
                            // field always starts empty.
                            imgCodeDialog=new CustomDialog(PhoneRegisterAty.this);
                            View contextView = LayoutInflater.from(PhoneRegisterAty.this).inflate(R.layout.dialog_get_imgcode,null);
                            final TextView hint_tv=(TextView)contextView.findViewById(R.id.hint_tv);
                            final EditText img_code_et=(EditText)contextView.findViewById(R.id.img_code_et);
                            final ImageView img_code_iv=(ImageView)contextView.findViewById(R.id.img_code_iv);
                            TextView cancel_tv=(TextView)contextView.findViewById(R.id.cancel_tv);
                            TextView ok_tv=(TextView)contextView.findViewById(R.id.ok_tv);

                            // If no captcha has arrived yet, the image keeps the layout's default
                            // until the user taps it to fetch one.
                            if (!TextUtils.isEmpty(imgBase64)) {
                                Bitmap imgBit=ImageUtils.base64ToBitmap(imgBase64);
                                img_code_iv.setImageBitmap(imgBit);
                            }

                            // Same floating-label animation as the username hint, applied to the
                            // captcha hint.
                            img_code_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if(hasFocus&& TextUtils.isEmpty(img_code_et.getText().toString())){
                                        AnimationHelper.initAnimations();
                                        AnimationHelper.setTranslateAttribute(0, 0, 0, -hint_tv.getHeight(), 300);
                                        AnimationHelper.setScaleAttribute(1, 0.7f, 1, 0.7f, 300);
                                        AnimationHelper.startAnim(PhoneRegisterAty.this,hint_tv);
                                    }else if(TextUtils.isEmpty(img_code_et.getText().toString())){
                                        AnimationHelper.initAnimations();
                                        AnimationHelper.setTranslateAttribute(0, 0, -hint_tv.getHeight(), 0, 300);
                                        AnimationHelper.setScaleAttribute(0.7f, 1, 0.7f, 1, 300);
                                        AnimationHelper.startAnim(PhoneRegisterAty.this,hint_tv);
                                    }
                                }
                            });
                            // Passing the ImageView makes loadCaptcha draw the new image into it;
                            // vTokenId is replaced as well, so the typed code must match the new
                            // image.
                            img_code_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadCaptcha(img_code_iv);
                                }
                            });
                            cancel_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dropping the reference lets the next tap build a fresh
                                    // dialog.
                                    imgCodeDialog.dismiss();
                                    imgCodeDialog=null;
                                }
                            });
                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The reference is kept so the SMS response can close and
                                    // clear it; the typed code is sent as is, even if it is empty.
                                    imgCodeDialog.dismiss();
                                    requestSmsCode(img_code_et.getText().toString());
                                 }
                            });
                            imgCodeDialog.showDialog(contextView);
                    }else{
                        // Shows the message stored by the last failed username check.
                        ToastHelper.startShortToast(errorMsg,PhoneRegisterAty.this);
                    }
                }
                break;
        }
    }
    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode(String vCode){
        params.clear();
        params.put("mobile",usernameEt.getText().toString());
        params.put("vtokenid",vTokenId);
        params.put("vcode",vCode);
        HttpUtils.postContext(PhoneRegisterAty.this, params, "https://api.lending.example/common/mobile/getcode",true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // No dialog is passed, so only the stored token and image are refreshed for the
                // next dialog.
                loadCaptcha(null);
                ToastHelper.startShortToast("网络异常，请稍后重试",PhoneRegisterAty.this);
            }
            @Override
            public void onResponse(String response, int id) {
                // The dialog was already dismissed by the OK tap; cancelling and nulling it here
                // closes it fully and drops the reference.
                imgCodeDialog.dismiss();
                imgCodeDialog.cancel();
                imgCodeDialog=null;
                loadCaptcha(null);
                try {
                    JSONObject obj=new JSONObject(response);
                    // A non-"0" code shows the server message in a TipDialog and keeps the user on
                    // this screen.
                    if(!obj.getString("code").equals("0")){
                        TipDialog tipDialog=new TipDialog();
                        tipDialog.showTips(PhoneRegisterAty.this,obj.getString("msg"));
                    }else{
                        // On success the next screen opens without finishing this one, so pressing
                        // back returns here.
                        mTokenId=obj.getString("mtokenid");
                        ToastHelper.startShortToast("验证码已发送至手机",PhoneRegisterAty.this);
                        startActivity(new Intent(PhoneRegisterAty.this, SettingXZBPasswordAty.class).putExtra("loadingtype",loadingType)
                                .putExtra("mtokenid",mTokenId).putExtra("userphone",usernameEt.getText().toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 加载验证码
     */
    private void loadCaptcha(final ImageView img_code_iv){
        HttpUtils.postContext(PhoneRegisterAty.this, null, "https://api.lending.example/common/captcha/image",false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo=new JSONObject(response);
                    vTokenId=jo.getString("vtokenid");
                    imgBase64=jo.getString("imgData");
                    // Keeps only what follows the first comma, so "header,XYZ" becomes "XYZ"; with
                    // no comma, indexOf gives -1 and the start index 0 keeps the whole string.
                    imgBase64=imgBase64.substring(imgBase64.indexOf(",") + 1,imgBase64.length());
                    Bitmap imgBit=ImageUtils.base64ToBitmap(imgBase64);
                    // The view is null for startup and post-request fetches, and only the dialog's
                    // refresh tap passes one.
                    if(img_code_iv!=null){
                        img_code_iv.setImageBitmap(imgBit);
                    }
                } catch (JSONException e) {
                    // A parse failure can leave the token already replaced while the image stays
                    // old, since vTokenId is assigned before imgData is read.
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
