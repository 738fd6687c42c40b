/*
 * Shows one HTML report in a WebView and links the page to native code. initLayout reads the
 * report type from the intent, builds a query string from the account book id and login
 * preferences, and loads the matching URL. initView then sets the title from the same type, so
 * initLayout must run first. Page JavaScript reaches the activity through the "appObj" bridge:
 * dataPicker toggles a bottom year-month picker whose confirm button sends the chosen month back
 * to the page, and tokenTimeout clears the token and opens login. Page alerts appear as native
 * dialogs that only their OK button closes.
 */
package com.brasatia.qiyifinance.activity.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.SpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReportWebviewaAty extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;// 左侧按钮
    private ImageButton rightButton;// 右侧按钮
    private TextView titleView;// 标题栏标题
    private WebView webView;
    private LayoutInflater layoutInflater;
    private RelativeLayout contentLayout;//主界面
    private PopupWindow datePopup;//选择时间弹窗
    private View shadowView;//阴影层

    /**
     * Set in initLayout from the frg_webview_type extra; it is -1 when the extra is missing, which
     * falls to the default branch of both switches.
     */
    private int reportType;
    /**
     * Year, a dash and a two-digit month, built in the picker's confirm handler and passed to
     * getDataCallback.
     */
    private String selectedMonth;//日期选择器选中的时间

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        Map<String, String> map = new HashMap<>();
        map.put("accountBookId", SpUtils.get(this, "account_book_id", "0") + "");
        map.put("username", LoginPreferences.getInstance(this).getUserName());
        map.put("showname", LoginPreferences.getInstance(this).getLegalPerson());
        map.put("enterpriseName", LoginPreferences.getInstance(this).getCompanyName());
        map.put("registerNumber", LoginPreferences.getInstance(this).getBusinesslicenseNum());
        map.put("token", LoginPreferences.getInstance(this).getBtokenId());
        map.put("mobileOS", "android");

        // Query string appended to each report URL. It carries the account book id (read with "0"
        // as the fallback argument), four login-preference values, the token, and a fixed
        // mobileOS=android.
        String arg = "?accountBookId=" + SpUtils.get(this, "account_book_id", "0") + "&username=" + LoginPreferences.getInstance(this).getUserName() + "&showname=" + LoginPreferences.getInstance(this).getLegalPerson() + "&enterpriseName=" + LoginPreferences.getInstance(this).getCompanyName() + "&registerNumber=" + LoginPreferences.getInstance(this).getBusinesslicenseNum() + "&token=" + LoginPreferences.getInstance(this).getBtokenId() + "&mobileOS=android";

        setContentView(R.layout.activity_webview_report);
        //获取报表类型
        reportType = this.getIntent().getIntExtra("frg_webview_type", -1);
        webView = (WebView) this.findViewById(R.id.webview_report);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the report pages and for the appObj bridge to be callable.
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //点确定click
                        result.confirm();

                    }
                });
                // Consuming every key, back included, together with setCancelable(false) leaves OK
                // as the way to close the dialog and release the waiting page.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //禁止点击回退键
                        return true;
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            }
        });
        jsBridge = new JsBridge();
        // Page scripts reach this object as appObj; only its @JavascriptInterface methods can be
        // called from JavaScript.
        webView.addJavascriptInterface(jsBridge, "appObj");

        //加载Url
        switch (reportType) {
            case 0:
                webView.loadUrl("http://www.51cto.com/");
                break;
            case 1:
                webView.loadUrl("http://www.51cto.com/");
                break;
            case 2://利润表
                String url2 = "https://finance.example/web/reportH5/index" + arg;
                webView.loadUrl(url2);
                break;
            case 3://收入表
                webView.loadUrl("https://finance.example/web/reportH5/income" + arg);
                break;
            case 4://支出表
                webView.loadUrl("https://finance.example/web/reportH5/expense" + arg);
                break;
            default:
                webView.loadUrl("http://www.51cto.com/");
                break;
        }
    }

    @Override
    public void initView() {
        /**
         * 顶部控件
         */
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        titleView = (TextView) findViewById(R.id.txtv_title);
        // Only types 2 to 4 set a title; the other types keep whatever text the layout supplies.
        switch (reportType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                titleView.setText("利润表");
                break;
            case 3:
                titleView.setText("收入表");
                break;
            case 4:
                titleView.setText("支出表");
                break;
            default:
                break;
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.INVISIBLE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);//背景阴影
        // Must run after layoutInflater and shadowView are assigned above, because the popup setup
        // uses both.
        initDatePicker();
    }

    /**
     * 初始化日期选择弹窗
     */
    private void initDatePicker() {
        View popupWindow_view = layoutInflater.inflate(R.layout.layout_popup_datepicker, null, false);
        // Full-screen and focusable, so taps anywhere on the popup go to its own views and not to
        // the WebView behind it.
        datePopup = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The empty area above the picker closes the popup when tapped.
        popupWindow_view.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePopup.dismiss();
            }
        });
        datePopup.setAnimationStyle(R.style.popup_anim_style);
        // Every dismissal path (space tap, cancel, confirm or a second dataPicker call) ends here,
        // so the shadow is always faded out and hidden.
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = AnimationUtils.loadAnimation(ReportWebviewaAty.this, R.anim.popup_fadeout);
                shadowView.startAnimation(animation);
                shadowView.setVisibility(View.GONE);
            }
        });
        final DatePicker dp = (DatePicker) popupWindow_view.findViewById(R.id.date_picker);
        //隐藏日的选择框，只选年月
        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        Button cancelButton = (Button) popupWindow_view.findViewById(R.id.btn_cancel);
        Button confirmButton = (Button) popupWindow_view.findViewById(R.id.btn_sure);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePopup.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePopup.dismiss();
                selectedMonth = "";
                // DatePicker months are zero-based, so 1 is added; month index 8 becomes 9 and is
                // padded to "-09", while index 10 becomes "-11" with no padding.
                if ((dp.getMonth() + 1) < 10) {
                    selectedMonth = dp.getYear() + "-0" + (dp.getMonth() + 1);
                } else {
                    selectedMonth = dp.getYear() + "-" + (dp.getMonth() + 1);
                }
                // Calls the page's global getDataCallback with the month as a quoted JavaScript
                // string literal.
                webView.loadUrl("javascript:getDataCallback(\"" + selectedMonth + "\")");//加载被回调的javascript
            }
        });
    }

    /**
     * Toggles the picker: a second call while it is showing dismisses it. The work goes through
     * runOnUiThread because bridge methods are invoked on a WebView background thread, not the UI
     * thread.
     */
    public void showTimePop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (datePopup != null) {
                    if (datePopup.isShowing()) {
                        datePopup.dismiss();
                    } else {
                        Animation animation = AnimationUtils.loadAnimation(ReportWebviewaAty.this,
                                R.anim.popup_fadein);
                        shadowView.startAnimation(animation);
                        shadowView.setVisibility(View.VISIBLE);
                        // Anchored to the content layout's window and shown at the bottom edge,
                        // after the shadow starts fading in.
                        datePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's page history first; the activity handles the key
        // normally only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//中断返回事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the left button is handled; the right button is hidden and its clicks match no
            // case.
            case R.id.imgbtn_left://返回
                this.finish();
                break;
        }
    }

    /**
     * 自定义Js 类管理方法 与Js交互
     */
    private JsBridge jsBridge;

    /**
     * The bridge object registered as appObj. Both of its methods are called from page JavaScript,
     * not from native code.
     */
    public class JsBridge {

        //弹出日期选择器
        @JavascriptInterface
        public void dataPicker() {
            showTimePop();
        }

        //登陆过期
        @JavascriptInterface
        public void tokenTimeout() {
            ToastHelper.startShortToast("您已掉线，请重新登录", ReportWebviewaAty.this);
            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
            Intent intent = new Intent(ReportWebviewaAty.this, LoginAty.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除任务栈中该Aty之上的所有Aty
            ActivityStack.finishAll();
            startActivity(intent);
        }
    }
}
