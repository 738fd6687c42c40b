/*
 * Collects a company name, posts it with the temporary token from LoginPreferences to an
 * add-company endpoint, and on a "0" code follows up with a company info request before leaving
 * the screen. The info reply body is never read. Success and failure both reach the same handler.
 * That handler either stores the temporary token as the btoken id and opens HomeActivity, or
 * returns result code 10086, depending on the "isRegister" extra. A focus listener moves the hint
 * label while the field is empty. BaseActivity's hooks set the layout and wire the views, and
 * initData and processingLogic do nothing here.
 */
package com.brasatia.qiyiplus.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.home.HomeActivity;
import com.brasatia.qiyiplus.ui.widget.AnimationHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建企业
 */

public class CreateCompanyActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // The layout has to be set before initView runs, because initView looks up every view by
        // id in it.
        setContentView(R.layout.activity_create_company_layout);
    }
    
    private EditText nameEdit;
    private TextView hintView;
    private Button nextButton;
    private ImageView backButton;
    @Override
    public void initView() {
        nameEdit = (EditText) findViewById(R.id.ed_name_ac_create_company);
        hintView = (TextView) findViewById(R.id.tv_hint_ac_create_company);
        nextButton = (Button) findViewById(R.id.btn_next_ac_create_company);
        backButton = (ImageView) findViewById(R.id.iv_back_ac_create_company);
        
        // The hint label moves only while the field is empty. On gaining focus it slides up by its
        // own height and shrinks to 70% over 300 ms, and on losing focus it returns to its place
        // and full size. When the field has text, neither branch runs and the label stays where it
        // is.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //如果获得焦点
                if (hasFocus && TextUtils.isEmpty(nameEdit.getText().toString())){
                    // The helper is reset before each new set of translate and scale attributes is
                    // given to it.
                    AnimationHelper.initAnimations();
                    // For example, with a hint 40 px tall the label moves from y 0 to y -40.
                    AnimationHelper.setTranslateAttribute(0, 0, 0, -hintView.getHeight(),300);
                    AnimationHelper.setScaleAttribute(1f, 0.7f, 1f, 0.7f, 300);
                    AnimationHelper.startAnim(CreateCompanyActivity.this, hintView);
                }else if (TextUtils.isEmpty(nameEdit.getText().toString())){
                    AnimationHelper.initAnimations();
                    AnimationHelper.setTranslateAttribute(0, 0, -hintView.getHeight(), 0,300);
                    AnimationHelper.setScaleAttribute(0.7f, 1f, 0.7f, 1f, 300);
                    AnimationHelper.startAnim(CreateCompanyActivity.this, hintView);
                }
            }
        });

        // Both buttons share onClick below, which chooses the action by view id.
        backButton.setOnClickListener(CreateCompanyActivity.this);
        nextButton.setOnClickListener(CreateCompanyActivity.this);


    }

    @Override
    public void initData() {
        
    }

    @Override
    public void processingLogic() {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.iv_back_ac_create_company:
                finish();
                break;
            case R.id.btn_next_ac_create_company:
                // The name is sent exactly as typed, without trimming. Only an empty string is
                // rejected.
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)){
                    showToast("请输入企业名称");
                    return;
                }
                Map<String  ,String > params = new HashMap<>();
                // companypid is always sent as "1".
                params.put("companypid","1");
                params.put("companyname",name);
                
                // The instance is obtained before the static getTempToken read, and its return
                // value is not used.
                LoginPreferences.getInstance(this);
                params.put("btokenid",LoginPreferences.getTempToken());
                // The fourth argument is true for this request and false for the follow-up info
                // request.
                HttpUtils.postContext(this, params, "https://api.service.example/qiyijia/company/addcompany", true, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("创建企业失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The reply must be a JSON object with a string "code". A
                            // JSONException is caught and printed, and the screen is left as it
                            // is.
                            JSONObject jo = new JSONObject(response);
                            Activity at = CreateCompanyActivity.this;
                            // Any code other than "0" shows the server's "msg" in a long toast and
                            // keeps the screen open for another try.
                            if (jo.getString("code").equals("0")) {
                                //继续请求企业的信息
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("btokenid", LoginPreferences.getTempToken());
                                
                                HttpUtils.postContext(at, map, "https://api.service.example/qiyijia/company/info", false, new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // A failed info request is passed on to onResponse with a
                                        // null body, so the screen finishes the same way whether
                                        // the request failed or succeeded.
                                        onResponse(null, id);
                                    }

                                    @Override
                                    public void onResponse(String esponse, int id) {
                                        // When the extra is missing it defaults to true, so a
                                        // caller must pass false explicitly to get the result-code
                                        // path.
                                        boolean isRegister = getIntent().getBooleanExtra("isRegister", true);//标记，判断是否由注册进来的
                                        if (isRegister){
                                            LoginPreferences lc = LoginPreferences.getInstance(CreateCompanyActivity.this);
                                            // The temporary token is saved as the btoken id only
                                            // on this path, after the company is created.
                                            lc.setBtokenId(LoginPreferences.getTempToken());
                                            showToast("已成功创建企业");
                                            startActivity(new Intent(CreateCompanyActivity.this, HomeActivity.class));
                                        }else {
                                            // The caller started for result receives 10086 with no
                                            // data Intent attached.
                                            setResult(10086);
                                        }
                                        finish();
                                    }
                                });
                                
                            } else {
                                ToastHelper.startLongToast(jo.getString("msg"), at);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    
                    }
                });
                break;
        }
    }
}
