/*
 * Shows the home screen: a header of account and credit figures, a one-page pager of shortcut
 * tiles, and a list of dynamic messages whose amounts the user can mask or dismiss. Each header
 * figure comes from its own POST carrying the stored btokenid. These requests are fired from
 * onResume, onNewIntent and pull-to-refresh, and their callbacks write into text views and
 * LoginPreferences. The message list is kept index-aligned with hideStates, a persisted list of
 * per-row hide flags. The popup opened from a row's hide icon calls back into hideInter or
 * ignoeInter, and both act on selectedPosition. A once-a-day version check may show a modal update
 * dialog, and two Back presses within three seconds close every activity.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.main.MainAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.b.UrlBuilder;
import com.brasatia.qiyiplus.bean.HomeInfo;
import com.brasatia.qiyiplus.bean.HomeNotesInfo;
import com.brasatia.qiyiplus.bean.PendingRepaymentBean;
import com.brasatia.qiyiplus.bean.ScorelistInfo;
import com.brasatia.qiyiplus.bean.UserInfo;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ApkDownloader;
import com.brasatia.qiyiplus.utils.AppUtils;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.ui.activity.mine.FacilityAty;
import com.brasatia.qiyiplus.ui.activity.mine.PendingRepaymentAndToPayAty;
import com.brasatia.qiyiplus.ui.view.CircleImageView;
import com.brasatia.qiyiplus.ui.view.MyPOPuView;
import com.brasatia.qiyiplus.ui.view.MyTextView;
import com.brasatia.qiyiplus.ui.widget.DynamicPopupWindow;
import com.brasatia.qiyiplus.ui.widget.MyScrollview;
import com.brasatia.qiyiplus.ui.widget.PullRefreshScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, popup hide and ignore actions, scroll-driven
 * scaling and pull refresh. These roles are registered in initView, buildDynamicList and the popup
 * setup in onClick.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, MyPOPuView.HideInterListener,
        MyPOPuView.IgnoreInterListener, MyScrollview.OnAnimationStartListener, PullRefreshScroll.OnRefreshListener {
    /**
     * Screen height in pixels, read once in initView.
     */
    private int screenHeight;

    //轮播图
    private ViewPager pager;
    /**
     * Views for the shortcut pager. initData creates the list and buildPagerViews fills it, so
     * buildPagerViews must run after the list exists, or its add call meets a null list.
     */
    private List<View> pagerViews;
    /**
     * Holds one indicator dot per page. Dots are only added when there are at least two pages.
     */
    private LinearLayout pagerIndicatorLayout;

    //首页-动态信息
    private LinearLayout dynamicLayout;
    /**
     * Messages from the log list request, in display order. Row i of dynamicLayout, the tag i on
     * that row's views and entry i of hideStates all refer to item i.
     */
    private List<HomeNotesInfo.HomeNotesInfonItem> notesItems;
    /**
     * Rebuilt on each tap of a row's hide icon. hideInter and ignoeInter dismiss the latest
     * instance.
     */
    private DynamicPopupWindow popupWindow;
    private View popupView;
    /**
     * Hide icons of the current rows, recreated by each buildDynamicList call.
     */
    private List<ImageView> imageViews;
    /**
     * Index of the row whose hide icon opened the popup. hideInter and ignoeInter act on this row.
     */
    private int selectedPosition;
    private List<HashMap<String, String>> hideStates;// 动态信息是否被隐藏数据集合
    private String yearMonth = "";//信用评分月份
    /**
     * Index 0 is the dot for the current page, index 1 the dot for every other page.
     */
    private int[] imageResId = new int[]{R.drawable.select_on,//
            R.drawable.select_off};
    private CircleImageView headImage;//头像
    private TextView accountBalanceLabel;//账户余额

    private MyTextView amountAvailableText;//可申请信贷款
    private TextView pendingRepaymentText;//待还款金额
    private TextView toPayText;//待发放金额
    private TextView creditScoreText;//信用评分
    private TextView balanceText;//账户余额
    private MyTextView knownMoreText;//了解更多
    private PullRefreshScroll refreshLayout;//刷新下拉控件
    private MyScrollview scrollView;
    /**
     * Remaining and total credit from the stats request, kept as strings to pass to FacilityAty.
     * Both stay empty until that request returns code 0.
     */
    private String trustRemain = "";
    private String trustTotal = "";
    private RadioButton pendingRepaymentButton;//待还款
    private RadioButton toPayButton;//待发放
    private RadioButton creditButton; //线上信用评分

    private LinearLayout creditLayout;/*信用贷布局*/
    private boolean isLoading = false;
    private boolean isDataReady = false;
    private long lastBackPressTime;
    /**
     * Set while a pull refresh is running, so further pulls do not start a second batch of
     * requests. onLoadFinish clears it.
     */
    private boolean refreshing = false;

    /**
     * Fallback end for a pull refresh. onRefresh posts message 0 with a ten-second delay, so the
     * spinner stops even if no request calls back.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onLoadFinish();
        }
    };

    /**
     * Reads the app's versionName from the package manager and returns an empty string if the
     * package lookup fails. checkUpdateFromServer sends the result as the versioncode parameter.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg",e.getMessage());
        }
        return verName;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // On KitKat and later the status bar is made translucent so the layout can draw beneath
        // it; earlier versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_home_qiyijia);
        getWindow().getAttributes();
    }

    @Override
    public void initView() {
        screenHeight = AppUtils.getPhoneScreen(HomeActivity.this).heightPixels;
        headImage = (CircleImageView) findViewById(R.id.head_image);
        accountBalanceLabel = (TextView) findViewById(R.id.account_balance);
        pendingRepaymentText = (TextView) findViewById(R.id.pending_repayment_fraction);
        toPayText = (TextView) findViewById(R.id.to_pay_fraction);
        creditScoreText = (TextView) findViewById(R.id.credit_scoring_fraction);
        balanceText = (TextView) findViewById(R.id.account);
        refreshLayout = (PullRefreshScroll) findViewById(R.id.refresh);
        amountAvailableText = (MyTextView) findViewById(R.id.money_text);
        knownMoreText = (MyTextView) findViewById(R.id.known_more);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerIndicatorLayout = (LinearLayout) findViewById(R.id.pager_item);
        dynamicLayout = (LinearLayout) findViewById(R.id.dynamic);
        creditLayout = (LinearLayout) findViewById(R.id.layout_credit);
        creditButton = (RadioButton) findViewById(R.id.credit);
        scrollView = (MyScrollview) findViewById(R.id.myScroll);
        //待还款和待发放
        pendingRepaymentButton = (RadioButton) findViewById(R.id.pending_repayment);
        toPayButton = (RadioButton) findViewById(R.id.to_pay);

        //滚动监测
        scrollView.setAphAnimationStart(this);


        // buildPagerViews adds to pagerViews, so initData must already have created that list
        // before this call.
        buildPagerViews();
        knownMoreText.setKnownMore("了解更多", AppUtils.Dp2Px(this, 15f), AppUtils.Dp2Px(this, 15f));
        refreshLayout.setRefreshListener(this);
        headImage.setOnClickListener(this);
        knownMoreText.setOnClickListener(this);
        creditButton.setOnClickListener(this);
        pendingRepaymentButton.setOnClickListener(this);
        toPayButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reissues the four header requests. They run independently, so
        // their results can arrive in any order.
        loadUserInfo();
        loadFacilityStats();
        loadCreditScore();
        waitToPlay();

        //获取企业信息
        Map<String, String> map = new HashMap<>();
        map.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.postContext(this, map, "https://api.lending-platform.example/qiyijia/company/info", false, new StringCallback() {


            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject oj = new JSONObject(response);
                    // getJSONObject and getString throw JSONException when a key is missing. That
                    // skips the setters after the missing field, while those before it keep their
                    // new values.
                    JSONObject j2 = oj.getJSONObject("result");
                    LoginPreferences.getInstance(getApplicationContext()).setCompanyName(j2.getString("fullname"));
                    LoginPreferences.getInstance(getApplicationContext()).setBusinesslicenseNum(j2.getString("businesslicensenum"));
                    LoginPreferences.getInstance(getApplicationContext()).setLegalPerson(j2.getString("legalperson"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 轮播部分
     */
    private void buildPagerViews() {
        // Clearing the list and the indicator first lets onNewIntent call this again without
        // duplicating pages or dots.
        if (pagerViews != null && pagerViews.size() > 0) {
            pagerViews.clear();
        }
        if (pagerIndicatorLayout != null && pagerIndicatorLayout.getChildCount() > 0) {
            pagerIndicatorLayout.removeAllViews();
        }
        View view, view_item;
        LinearLayout pager_layout;
        LinearLayout layout;
        ImageView imageview;
        TextView project_text;
        CircleImageView project_image;
        LinearLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams layoutParams2;
        // Builds a single page; the inner loop fills it with four shortcut tiles.
        for (int i = 0; i < 1; i++) {
            view = LayoutInflater.from(this).inflate(R.layout.activity_home_pager, null);
            pager_layout = (LinearLayout) view.findViewById(R.id.linea_layout);

            for (int j = 0; j < 4; j++) {
                view_item = LayoutInflater.from(this).inflate(R.layout.activity_home_pager_item, null);
                layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                // Each tile takes a quarter of the screen width and a height of the width divided
                // by 2.8. On a 1080 px wide screen that gives 270 by 385 px.
                layoutParams2.width = AppUtils.getPhoneScreen(this).widthPixels / 4;
                layoutParams2.height = (int) (AppUtils.getPhoneScreen(this).widthPixels / 2.8);


                layout = (LinearLayout) view_item.findViewById(R.id.layout);
                layout.setLayoutParams(layoutParams2);
                project_image = (CircleImageView) view_item.findViewById(R.id.image);
                project_text = (TextView) view_item.findViewById(R.id.project_name);
                // The tile index picks its icon and caption; index 3 gets the coming-soon icon.
                int item = j;
                switch (item) {
                    case 0:
                        project_image.setBackground(getResources().getDrawable(R.drawable.sarch));
                        project_text.setText(getResources().getString(R.string.home_business_inquiry));

                        break;
                    case 1:
                        project_image.setBackground(getResources().getDrawable(R.drawable.manage));
                        project_text.setText(getResources().getString(R.string.home_financial_management));

                        break;
                    case 2:
                        project_image.setBackground(getResources().getDrawable(R.drawable.survey));
                        project_text.setText(getResources().getString(R.string.home_enterprise_survey));
                        break;
                    case 3:
                        project_image.setBackground(getResources().getDrawable(R.drawable.coming_soon));
                        project_text.setText(getResources().getString(R.string.home_personnel_management));
                        break;
                }


                // The outer item params repeat the quarter width and set the height to (int)(width
                // / 2.8) times four. For a 270 px width that is 96 * 4 = 384 px, because the cast
                // truncates before the multiply.
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.width = AppUtils.getPhoneScreen(this).widthPixels / 4;
                layoutParams.height = (int) (layoutParams.width / 2.8) * 4;
                view_item.setLayoutParams(layoutParams);
                pager_layout.addView(view_item);

                // The tag carries the tile index that the click listener reads back. The id is set
                // to the page index, which is always 0 here.
                view_item.setTag(j);
                view_item.setId(i);
                view_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Positions 0 and 2 open WebViewActivity with a page URL and a title, and
                        // position 1 opens MainAty. Position 3 has no case, so tapping it does
                        // nothing.
                        int position = Integer.parseInt(v.getTag().toString());
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:

                                intent.setClass(HomeActivity.this, WebViewActivity.class);
                                intent.putExtra("url", UrlBuilder.webHostUrl("/app/query/index.html"));
                                intent.putExtra("tit", "企易查");
                                startActivity(intent);

                                break;
                            case 1:
                                intent.setClass(HomeActivity.this, MainAty.class);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(HomeActivity.this, WebViewActivity.class);
                                intent.putExtra("url", UrlBuilder.webHostUrl("/_kan/index.html"));
                                intent.putExtra("tit", "企易勘");
                                startActivity(intent);
                                break;
                        }
                    }
                });
            }

            // The finished page joins pagerViews, and initPager then attaches a fresh adapter over
            // the whole list.
            pagerViews.add(view);
        }

        // With only one page built above, this check skips the indicator dots. With more pages,
        // the first dot would start as selected.
        if (pagerViews.size() > 1) {
            for (int i = 0; i < pagerViews.size(); i++) {
                imageview = new ImageView(this);
                if (i == 0) {
                    imageview.setBackgroundResource(imageResId[0]);
                } else {
                    imageview.setBackgroundResource(imageResId[1]);
                }
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Dots are 20 by 20 px with a 20 px left margin, all in raw pixels rather than dp.
                lp.setMargins(20, 0, 0, 0);
                lp.height = 20;
                lp.width = 20;
                imageview.setLayoutParams(lp);
                pagerIndicatorLayout.addView(imageview);
            }
        }
        initPager();
    }

    //轮播部分
    class HomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerViews == null ? 0 : pagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages stay attached when the pager would destroy them; instantiateItem handles re-adding
         * them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps any position onto the list; for example, position 5 with one page
            // gives index 0. The view is removed from the container first because adding a view
            // that already has a parent throws IllegalStateException.
            int number = position % pagerViews.size();
            if (container != null) {
                container.removeView(pagerViews.get(number));
            }
            container.addView(pagerViews.get(number));

            return pagerViews.get(number);
        }

    }

    //轮播部分
    private void initPager() {
        // Installs a new adapter on every call. On each page change it highlights the dot at the
        // selected position modulo the page count.
        pager.setAdapter(new HomePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The dot loop only runs with two or more pages, the same condition under which
                // buildPagerViews added dots.
                if (pagerViews.size() > 1) {
                    int position = arg0 % pagerViews.size();
                    for (int i = 0; i < pagerViews.size(); i++) {
                        if (i == position) {
                            pagerIndicatorLayout.getChildAt(i).setBackgroundResource(imageResId[0]);
                        } else {
                            pagerIndicatorLayout.getChildAt(i).setBackgroundResource(imageResId[1]);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    //滑动回调
    @Override
    public void setAnimationStart(float aph) {
        // MyScrollview calls this as the user scrolls. aph is passed unchanged to both
        // MyTextViews, which apply it as their scale.
        amountAvailableText.setAmountAvailableScale(aph);
        knownMoreText.setKnownMoreScale(aph);
    }

    //获取用户信息
    private void loadUserInfo() {
        // Any callback ends the refresh state. On code 0 it loads the head image with a default
        // placeholder and stores the real name, username, avatar and login way in
        // LoginPreferences.
        String url = "https://api.lending-platform.example/qiyijia/user/info";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.postContext(this, stringHashMap, url, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onLoadFinish();
            }

            @Override
            public void onResponse(String response, int id) {
                // onLoadFinish runs before parsing, so the refresh indicator stops even if parsing
                // throws.
                onLoadFinish();
                UserInfo userInfo = JsonUtils.getModle(response, UserInfo.class);
                if (userInfo.getCode() == 0) {
                    UserInfo.UserInfoItem userInfoItem = userInfo.getInfo();
                    ImageLoaderUtils.showPic(headImage, userInfoItem.getHeadthumb(), ImageLoaderUtils.initOptions(R.drawable.head_portrait_big));//加载头像
                    LoginPreferences.getInstance(getApplicationContext()).setTruename(userInfoItem.getTruename());
                    LoginPreferences.getInstance(getApplicationContext()).setUserName(userInfoItem.getUsername());
                    LoginPreferences.getInstance(getApplicationContext()).setUserHead(userInfoItem.getHeadthumb());
                    LoginPreferences.getInstance(getApplicationContext());
                    LoginPreferences.setLoginWay(userInfo.getLoginway());
                }
            }
        });
    }


    /**
     * 首页-动态-信息
     */

    @Override
    public void initData() {
        // Loads the saved hide flags, creates the message and pager lists, then requests the
        // message log. The response fills notesItems and records yearMonth for the credit score
        // screen. It also extends hideStates to hold at least one entry per message before
        // buildDynamicList draws the rows.
        hideStates = LoginPreferences.getInstance(getApplicationContext()).getInfo(HomeActivity.this);
        notesItems = new ArrayList<HomeNotesInfo.HomeNotesInfonItem>();
        pagerViews = new ArrayList<View>();

        String url = "https://api.lending-platform.example/qiyijia/message/loglist";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.postContext(this, stringHashMap, url, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onLoadFinish();
            }

            @Override
            public void onResponse(String response, int id) {
                onLoadFinish();
                HomeNotesInfo homeNotesInfo = JsonUtils.getModle(response, HomeNotesInfo.class);
                List<HomeNotesInfo.HomeNotesInfonItem> items = homeNotesInfo.getList();
                // The flags are reread from LoginPreferences when the response arrives, so changes
                // saved after initData started are included.
                hideStates = LoginPreferences.getInstance(getApplicationContext()).getInfo(HomeActivity.this);
                if (homeNotesInfo.getCode() == 0) {
                    HomeActivity.this.yearMonth = homeNotesInfo.getYearmonth();
                    for (int i = 0; i < items.size(); i++) {
                        notesItems.add(items.get(i));
                    }
                    // With no saved flags, one visible entry per message is created and saved,
                    // holding its index and message id.
                    if (hideStates.size() == 0) {
                        for (int j = 0; j < items.size(); j++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("ishide", "false");
                            hashMap.put("position", "" + j);
                            hashMap.put("id", "" + items.get(j).getMsgid());
                            hideStates.add(hashMap);
                        }
                        LoginPreferences.getInstance(getApplicationContext()).saveInfo(HomeActivity.this, hideStates);
                    } else if (hideStates.size() > 0 && hideStates.size() < notesItems.size()) {

                        // items and notesItems hold the same elements at this point because
                        // notesItems was created empty in initData, so index j is valid in both.
                        for (int j = hideStates.size(); j < notesItems.size(); j++) {


                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("ishide", "false");
                            hashMap.put("position", "" + j);
                            hashMap.put("id", "" + items.get(j).getMsgid());
                            hideStates.add(hashMap);
                        }
                        LoginPreferences.getInstance(getApplicationContext()).saveInfo(HomeActivity.this, hideStates);

                    }

                    buildDynamicList();

                }
            }
        });


    }

    /**
     * 获取信誉评分
     */
    private void loadCreditScore() {
        // Shows the last score as text on code 0. A failure leaves the previous value and does not
        // end the refresh state, so a pull refresh then depends on the other requests or on the
        // ten-second timeout.
        String url = "https://api.lending-platform.example/qiyijia/company/score";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.postContext(this, stringHashMap, url, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                ScorelistInfo scorelistInfo = JsonUtils.getModle(response, ScorelistInfo.class);
                if (scorelistInfo.getCode() == 0) {
                    creditScoreText.setText(scorelistInfo.getLastscore());
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls onResume after onNewIntent, so the header requests run again there. This
        // method additionally rebuilds the shortcut pager.
        super.onNewIntent(intent);
        loadUserInfo();
        buildPagerViews();
        loadFacilityStats();
        loadCreditScore();
        waitToPlay();
    }

    /**
     * 查询待还款
     */
    public void waitToPlay() {
        // Fetches the repayment total for the pending-repayment figure. On error the exception
        // message is shown in a toast.
        String url = "https://api.lending-platform.example/qiyijia/qiyidai/repaystats";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        HttpUtils.postContext(this, stringHashMap, url, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onLoadFinish();
                ToastHelper.startShortToast(e.getMessage(), HomeActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                onLoadFinish();
                PendingRepaymentBean pendingRepaymentBean = JsonUtils.getModle(response, PendingRepaymentBean.class);
                if (pendingRepaymentBean.getCode() == 0) {
                    pendingRepaymentText.setText(pendingRepaymentBean.getRepaytotal());
                }
            }
        });
    }

    /**
     * Get the company's balance, credit line and amount to pay.
     */
    private void loadFacilityStats() {
        String url = "https://api.lending-platform.example/qiyijia/company/stats";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        // This is the only request here that passes true as the fourth HttpUtils argument.
        HttpUtils.postContext(this, stringHashMap, url, true, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                onLoadFinish();
                ToastHelper.startShortToast(e.getMessage(), HomeActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                onLoadFinish();
                HomeInfo homeInfo = JsonUtils.getModle(response, HomeInfo.class);
                // On code 0 it fills the balance, the available amount and the amount to be paid.
                // A non-zero code leaves the previous figures on screen.
                if (homeInfo.getCode() == 0) {
                    balanceText.setText(homeInfo.getBalance());
                    amountAvailableText.setAmountAvailable("可申请借款", homeInfo.getTrustremain());
                    trustRemain = homeInfo.getTrustremain();
                    trustTotal = homeInfo.getTrusttotal();
                    toPayText.setText(homeInfo.getCurrentgivetotal());
                }
            }
        });
    }

    /**
     * Builds the dynamic message list.
     */
    private void buildDynamicList() {
        // Rebuilds every row from notesItems after removing the existing rows. Each new row's
        // action text and hide icon carry the row index as a tag, so onClick can find the matching
        // message. The hide flag at the same index decides whether the amount is masked.
        imageViews = new ArrayList<ImageView>();
        if (dynamicLayout != null && dynamicLayout.getChildCount() > 0) {
            dynamicLayout.removeAllViews();
        }
        for (int i = 0; i < notesItems.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_home_dynamic, null);
            TextView immediately_view = (TextView) view.findViewById(R.id.immediately_view);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView text = (TextView) view.findViewById(R.id.text);
            TextView money = (TextView) view.findViewById(R.id.money);
            TextView statistical_time = (TextView) view.findViewById(R.id.statistical_time);
            ImageView hide_display_image = (ImageView) view.findViewById(R.id.hide_display_image);
            ImageView image_left = (ImageView) view.findViewById(R.id.image_left);
            // addtime is parsed as a long for the relative time text, while datetime is shown as
            // received. A non-numeric addtime or msgtype throws NumberFormatException.
            long addTime = Long.parseLong(notesItems.get(i).getAddtime());
            String[] datetime = notesItems.get(i).getDatetime().split(" ");
            time.setText(AppUtils.GetStringFromLong(addTime));

            statistical_time.setText(notesItems.get(i).getDatetime());
            money.setText(notesItems.get(i).getMsgamount());
            text.setText(notesItems.get(i).getMsgtext());
            imageViews.add(hide_display_image);
            immediately_view.setTag(i);
            hide_display_image.setTag(i);
            immediately_view.setOnClickListener(this);
            hide_display_image.setOnClickListener(this);
            // The message type sets the caption and icon. Types outside 1 to 4 keep the server's
            // msgtext and get no icon. For type 2 the amount is rounded, so "87.6" becomes 88.
            int swichItem = Integer.parseInt(notesItems.get(i).getMsgtype());
            switch (swichItem) {
                case 1:
                    text.setText("待发薪金额");
                    image_left.setImageResource(R.drawable.qiandai);
                    break;
                case 2:
                    text.setText("信用评分");
                    image_left.setImageResource(R.drawable.pingfen);
                    money.setText("" + Math.round(Float.parseFloat(notesItems.get(i).getMsgamount())));
                    break;
                case 3:
                    text.setText("授信金额");
                    image_left.setImageResource(R.drawable.shouxin);
                    break;
                case 4:
                    text.setText("待还款金额");
                    image_left.setImageResource(R.drawable.huankuan);
                    break;

            }
            dynamicLayout.addView(view);
            // Rows past the end of hideStates keep their unmasked amount. A flag of "true"
            // replaces the amount with five asterisks.
            if (hideStates.size() > 0) {
                if (i < hideStates.size()) {
                    HashMap<String, String> hashMap = hideStates.get(i);
                    String ishide = hashMap.get("ishide");
                    if (ishide.equals("true")) {
                        money.setText("*****");
                    } else {
                        int swichI = Integer.parseInt(notesItems.get(i).getMsgtype());
                        if (swichI == 2) {
                            money.setText("" + Math.round(Float.parseFloat(notesItems.get(i).getMsgamount())));
                        } else {
                            money.setText(notesItems.get(i).getMsgamount());
                        }

                    }

                }
            }
        }

    }


    /**
     * Starts the once-a-day update check.
     */
    @Override
    public void processingLogic() {
        //检查更新
        checkUpdateDaily();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullRefreshScroll view) {
        // Fires all four header requests and arms the ten-second fallback. Removing any pending
        // message 0 first keeps only one timeout queued.
        if (!refreshing) {
            refreshing = true;
            loadUserInfo();
            loadFacilityStats();
            loadCreditScore();
            waitToPlay();
            loadHandler.removeMessages(0);
            loadHandler.sendEmptyMessageDelayed(0, 10 * 1000);
        }
    }

    /**
     * Called by whichever request callback returns first and by the timeout. The spinner therefore
     * ends on the first result rather than after all four.
     */
    public void onLoadFinish() {
        refreshing = false;
        refreshLayout.finishRefresh();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header buttons and the per-row views created in buildDynamicList.
        // Row views share ids across rows and are told apart by their integer tags.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.immediately_view:
                int position = Integer.parseInt(v.getTag().toString());
                // The row's message type picks the target screen, like the header buttons do.
                // Types 1 and 4 open the pay and repayment lists, type 2 opens the credit score
                // with the shown score and yearMonth, and type 3 opens the credit line screen.
                int msgtype = Integer.parseInt(notesItems.get(position).getMsgtype());
                switch (msgtype) {
                    case 1://待发薪
                        intent.setClass(this, PendingRepaymentAndToPayAty.class);
                        intent.putExtra("loadingType", "waitingToPay");
                        startActivity(intent);
                        break;
                    case 2://信用评分
                        intent.setClass(this, CreditScoreActivity.class);
                        intent.putExtra("creadit", creditScoreText.getText().toString());
                        intent.putExtra("yearMonth", yearMonth);
                        startActivity(intent);
                        break;
                    case 3://授信确认
                        intent.setClass(this, FacilityAty.class);
                        intent.putExtra("trustremain", trustRemain);
                        intent.putExtra("trusttotal", trustTotal);
                        startActivity(intent);
                        break;
                    case 4://待还款
                        intent.setClass(this, PendingRepaymentAndToPayAty.class);
                        intent.putExtra("loadingType", "pendingRepayment");
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.hide_display_image:
                int posi = Integer.parseInt(v.getTag().toString());
                selectedPosition = posi;
                // A new popup view and window are built for each tap, and this activity registers
                // as the listener for both the hide and the ignore action.
                popupView = LayoutInflater.from(this).inflate(R.layout.activity_home_project_dynamic, null);
                MyPOPuView myPOPuView = (MyPOPuView) popupView.findViewById(R.id.myPOPuView);
                myPOPuView.setIgnoeInter(this);
                myPOPuView.setHideInter(this);
                popupWindow = new DynamicPopupWindow(HomeActivity.this, popupView);
                popupWindow.setStype();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int i1 = location[0];
                int y = location[1];
                // 上方空间足够时弹窗显示在上方，否则显示在下方
                int pixels = 0;
                int getHeig = myPOPuView.getHeig() + AppUtils.Dp2Px(this, 20f);
                // getHeig is the popup height plus 20 dp. If the icon's screen y is more than
                // twice that, the popup is raised by one height so it sits above the icon; a 300
                // px total at y 700 gives an offset of -300. Otherwise it drops below the icon and
                // the view is marked as underneath.
                if (y > getHeig * 2) {
                    pixels = getHeig;
                } else {
                    pixels = 0;
                    myPOPuView.setIsUnder(true);
                }
                // showAsDropDown with a gravity argument needs API 19, so older versions centre
                // the popup instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    popupWindow.showAsDropDown(v, 0, -pixels, Gravity.TOP);
                } else {
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;

            case R.id.head_image://用户信息
                intent.setClass(this, UserInfoActivity.class);
                // Uses request code 1; onActivityResult reloads user info when this screen
                // returns.
                startActivityForResult(intent, 1);
                break;
            case R.id.known_more://MyTextView可申请信贷款
                intent.setClass(this, FacilityAty.class);

                intent.putExtra("trustremain", trustRemain);
                intent.putExtra("trusttotal", trustTotal);
                startActivity(intent);
                break;
            case R.id.credit://信用评分
                intent.setClass(this, CreditScoreActivity.class);
                intent.putExtra("creadit", creditScoreText.getText().toString());
                intent.putExtra("yearMonth", yearMonth);
                startActivity(intent);
                break;
            case R.id.pending_repayment://待还款
                Intent intent4 = new Intent(this, PendingRepaymentAndToPayAty.class);
                intent4.putExtra("loadingType", "pendingRepayment");
                startActivity(intent4);
                break;
            case R.id.to_pay://待发放
                Intent intent3 = new Intent(this, PendingRepaymentAndToPayAty.class);
                intent3.putExtra("loadingType", "waitingToPay");
                startActivity(intent3);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the constant 1, so user info is reloaded after every result, whatever
        // the requestCode or resultCode.
        switch (1) {
            case 1:
                loadUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void hideInter() {
        popupWindow.dismiss();
        View view = dynamicLayout.getChildAt(selectedPosition);
        TextView view1 = (TextView) view.findViewById(R.id.immediately_view);
        TextView view2 = (TextView) view.findViewById(R.id.time);
        TextView money = (TextView) view.findViewById(R.id.money);
        TextView view3 = (TextView) view.findViewById(R.id.statistical_time);
        ImageView view4 = (ImageView) view.findViewById(R.id.hide_display_image);
        LoginPreferences.getInstance(this).setPosition(selectedPosition);
        hideStates = LoginPreferences.getInstance(getApplicationContext()).getInfo(HomeActivity.this);
        HashMap<String, String> hashMap = hideStates.get(selectedPosition);
        int position = Integer.parseInt(hashMap.get("position"));
        String ishide = hashMap.get("ishide");
        if (ishide.equals("false")) {
            HashMap<String, String> stringHashMap = new HashMap<String, String>();
            stringHashMap.put("ishide", "true");
            stringHashMap.put("position", "" + selectedPosition);
            hideStates.remove(selectedPosition);
            hideStates.add(selectedPosition, stringHashMap);
            LoginPreferences.getInstance(getApplicationContext()).saveInfo(HomeActivity.this, hideStates);
            money.setText("*****");
        } else if (ishide.equals("true")) {
            HashMap<String, String> stringHashMap = new HashMap<String, String>();
            stringHashMap.put("ishide", "false");
            stringHashMap.put("position", "" + selectedPosition);
            hideStates.remove(selectedPosition);
            hideStates.add(selectedPosition, stringHashMap);
            LoginPreferences.getInstance(getApplicationContext()).saveInfo(HomeActivity.this, hideStates);
            if (Integer.parseInt(notesItems.get(selectedPosition).getMsgtype()) == 2) {
                money.setText("" + Math.round(Float.parseFloat(notesItems.get(selectedPosition).getMsgamount())));
            } else {
                money.setText(notesItems.get(selectedPosition).getMsgamount());
            }
            LoginPreferences.getInstance(this).setHideOrShow(true);
        }
    }

    @Override
    public void ignoeInter() {
        popupWindow.dismiss();
        String url = "https://api.lending-platform.example/qiyijia/message/hidemsg";
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(this).getBtokenId());
        stringHashMap.put("msgid", notesItems.get(selectedPosition).getMsgid());
        HttpUtils.postContext(this, stringHashMap, url, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.startShortToast(e.getMessage(), HomeActivity.this);
            }

            @Override
            public void onResponse(String response, int id) {
                // The response body is not read; reaching onResponse is enough to drop the entry.
                // Removing the item, its row and its flag at the same index keeps hideStates
                // aligned with notesItems. For example, removing row 1 of 3 shifts the flag of the
                // old row 2 down to index 1. The rebuild then renumbers the row tags.
                notesItems.remove(selectedPosition);
                dynamicLayout.removeViewAt(selectedPosition);
                hideStates.remove(selectedPosition);
                LoginPreferences.getInstance(getApplicationContext()).saveInfo(HomeActivity.this, hideStates);
                buildDynamicList();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {//3秒内再按一次才退出
                ToastHelper.startShortToast("再按一次退出程序", HomeActivity.this);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ActivityStack.finishAll();
                flag = true;
            }
        } else {
            //其他情况别处理了
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 时间戳转换成字符窜
     */
    public String getDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    // 主页检查
    private void checkUpdateDaily() {
        // A stored time of 0 means no check has been recorded. The server is asked whenever the
        // stored date differs from today's, so a check recorded at 23:50 allows another at 00:10.
        // The time is only stored when the user declines a non-forced update, so otherwise the
        // check repeats on every call.
        long timestamp = LoginPreferences.getInstance(this).getLastCheckUpdateTime();
        long currentTimestamp = System.currentTimeMillis();
        if (timestamp == 0 || !getDate(timestamp).equals(getDate(currentTimestamp))) {
            checkUpdateFromServer(HomeActivity.this);
        }
    }

    /**
     * Filled from the update response before showUpdateDialog reads them.
     */
    public String updateContent;
    public String apkDownloadUrl;
    public String forceUpdateFlag; // 是否强制升级 1 = 强制升级；其他=提示升级

    /**
     * Sends the platform and the version name. The dialog appears only when code is "0" and
     * isupdate is "1". Parse failures and network errors produce no feedback. The method always
     * returns null, because the result arrives through the callback.
     */
    public String checkUpdateFromServer(final Context context) {
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        stringHashMap.put("type", "android");
        stringHashMap.put("versioncode", getVerName(context));
        String url = UrlBuilder.requestUrl("/qiyijia/appversion/updateinfo");
        HttpUtils.postContext(context, stringHashMap, url, false, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    JSONObject jsonOb;
                    try {
                        jsonOb = new JSONObject(response);
                        if (jsonOb.getString("code").equals("0") && jsonOb.getString("isupdate").equals("1")) {
                            updateContent = jsonOb.getString("content");
                            apkDownloadUrl = jsonOb.getString("appdownloadurl");
                            forceUpdateFlag = jsonOb.getString("isForceUpdate");
                            showUpdateDialog(context);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }


        });
        return null;

    }

    /**
     * Shows a modal dialog that neither an outside tap nor Back can dismiss. Download starts an
     * ApkDownloader unless one is already running. Cancel finishes only this activity when the
     * force flag is "1"; otherwise it stores the current time, so checkUpdateDaily skips the rest
     * of today.
     */
    public void showUpdateDialog(final Context context) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("更新提示")
                .setMessage(updateContent)
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (!ApkDownloader.isDownloading(context)) {
                            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
                            new ApkDownloader(context, apkDownloadUrl, "企易＋", "版本升级").execute();
                        } else {
                            Toast.makeText(context, "已在下载中", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        if (forceUpdateFlag != null && forceUpdateFlag.equals("1")) {
                            HomeActivity.this.finish();
                        } else {
                            long currentTimestamp = System.currentTimeMillis();
                            LoginPreferences.getInstance(HomeActivity.this).setLastCheckUpdateTime(currentTimestamp);
                        }
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false); //false表示点了外面dialog不消失
        alertDialog.setCancelable(false); //false表示点了外面dialog不消失 点击返回键也back不了
        alertDialog.show();
    }

}
