/*
 * Shows the user's credit score on a ring progress view and animates the page background colour
 * while a counter climbs to that score. initView binds the views, builds a fixed band model, and
 * then sends two POST requests with the stored login token. The first returns an unread-message
 * count, which picks the title bar variant. The second returns the latest score and its history,
 * which fill the ring and start the animation: progressRunnable and animHandler call each other,
 * stepping displayedScore by one every 20 ms and recolouring the background until it reaches the
 * rounded score. Tapping the interpretation icon passes the score and history to a detail screen.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.CreaditInfo;
import com.brasatia.qiyiplus.bean.Scorelist;
import com.brasatia.qiyiplus.bean.ScorelistInfo;
import com.brasatia.qiyiplus.bean.SesameItemModel;
import com.brasatia.qiyiplus.bean.SesameModel;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.StringCallback;
import com.brasatia.qiyiplus.ui.view.MyCircleProgress;
import com.brasatia.qiyiplus.ui.view.TitleView;
import com.brasatia.qiyiplus.ui.view.ColorHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 首页-信用积分
 */


public class CreditScoreActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private MyCircleProgress circleProgress;//自定义进度条
    private ImageView interpretationIcon;//信用积分详细解读Icon

    private LinearLayout backgroundLayout;//背景
    private LinearLayout largeLayout; //大布局
    private ColorHolder colorHolder;//数值换色
    private List<Scorelist> scoreList;//积分列表数据
    private SesameModel sesameModel;//芝麻分进度条数据
    private ArrayList<SesameItemModel> sesameItems;//芝麻分进度条等级数据

    List<Integer> colorLevels = new ArrayList<Integer>();
    /**
     * Current background drawable. updateBackground leaves it unchanged below 20, so the red
     * drawable stays until the counter reaches 20, and it also keeps its last value for any score
     * above 100.
     */
    int colorRes = R.drawable.color_red;

    /**
     * Decimal string from the server, always parsed with Float.parseFloat and rounded. It stays
     * "0" until a successful score response, so an early tap on the interpretation icon passes
     * "0".
     */
    private String lastScore = "0";//最近分数
    private String yearMonth = "";//传入的年月

    private int segmentCount = 3;//分为三个点
    private int ringOffset = 156;//弧形偏移量
    private int ringSize = 228;  //圆环角度
    private int ringStep = 6;
    /**
     * 228 / 3 is integer division giving 76, so this holds 76.34.
     */
    private float segmentWidth = (ringSize / segmentCount) + 0.34f;
    private int maxScore = 100;
    /**
     * Animation counter. It starts at 0, rises by one per step and is never reset, so the
     * animation climbs from wherever it last stopped.
     */
    private int displayedScore = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_home_credit_score);

    }

    @Override
    public void initView() {
        scoreList = new ArrayList<Scorelist>();
        yearMonth = getIntent().getStringExtra("yearMonth");
        colorHolder = new ColorHolder<>("#11EB4D");//设置初始化颜色值

        titleView = (TitleView) findViewById(R.id.title_scrose);
        circleProgress = (MyCircleProgress) findViewById(R.id.myCircleProgress);
        interpretationIcon = (ImageView) findViewById(R.id.credit_interpretation);

        backgroundLayout = (LinearLayout) findViewById(R.id.layout_baground);
        largeLayout = (LinearLayout) findViewById(R.id.layout_large);

        // Built before the score request returns, so setUserTotal receives 0 from the initial
        // lastScore. The model is not rebuilt when the real score arrives.
        sesameModel = buildSesameModel();//进度条数据

        // Both requests are asynchronous and independent, so their callbacks may finish in either
        // order.
        getData();
        getDataCredit();
        interpretationIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {
    }

    /**
     * 判断当前是否有新闻
     */
    public void getData() {
        String url = "https://api.lender.example/qiyijia/message/unreadnum";
        // 请求参数
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(CreditScoreActivity.this)
                .getBtokenId());

        HttpUtils.postContext(CreditScoreActivity.this, stringHashMap, url, true, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                CreaditInfo creaditInfo = JsonUtils.getModle(response, CreaditInfo.class);
                // Any non-zero code leaves the title bar as the layout defines it.
                if (creaditInfo.getCode() == 0) {
                    // unreadnum must be an integer string. Anything else makes Integer.parseInt
                    // throw inside the callback.
                    if (Integer.parseInt(creaditInfo.getUnreadnum()) > 0) {//有未读消息时显示提醒
                        titleView.setHeadHasBackLineHasRightImageNotes(CreditScoreActivity.this, "信用积分", CreditScoreActivity.this);
                    } else {
                        titleView.setHeadHasBackLineHasRightImageNotesGone(CreditScoreActivity.this, "信用积分", CreditScoreActivity.this);
                    }
                }

            }
        });
    }

    /**
     * 信用积分数据
     */
    public void getDataCredit() {
        String url = "https://api.lender.example/qiyijia/company/score";
        // 请求参数
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("btokenid", LoginPreferences.getInstance(CreditScoreActivity.this)
                .getBtokenId());

        HttpUtils.postContext(CreditScoreActivity.this, stringHashMap, url, false, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                ScorelistInfo scorelistInfo = JsonUtils.getModle(response, ScorelistInfo.class);
                // Only code 0 updates the view. Errors and other codes leave the ring at its
                // initial state with no message.
                if (scorelistInfo.getCode() == 0) {
                    lastScore = scorelistInfo.getLastscore();
                    scoreList = scorelistInfo.getScorelist();
                    // The score is rounded before display and labelling: for example, "72.5"
                    // becomes 73, which returnCreadit labels 优秀.
                    circleProgress.setProgress(Math.round(Float.parseFloat(scorelistInfo.getLastscore())), "100",
                            returnCreadit(Math.round(Float.parseFloat(lastScore))),
                            "因为信用" + "\t所以简单",
                            "评估时间:" + scoreList.get(scoreList.size() - 1).getDate());

                    // Started only after lastScore holds the server value, because the runnable
                    // compares displayedScore against it.
                    animHandler.post(progressRunnable);
                }

            }
        });
    }

    /**
     * Each run adds one and sends a message whose what is the new value. Once displayedScore
     * equals the rounded score, nothing is sent and the loop stops. A target of 73 takes 73 steps,
     * roughly 1.5 s.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (displayedScore < Math.round(Float.parseFloat(lastScore))) {
                displayedScore++;
                animHandler.sendEmptyMessage(displayedScore);
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so it uses the
     * main looper and the UI updates run on the main thread.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateBackground();
            // Reposts the runnable after recolouring. The 20 ms delay sets the animation speed.
            animHandler.postDelayed(progressRunnable, 20);
        }
    };

    /**
     * Uses 20-point bands: 20–39 yellow, 40–59 green, 60–79 blue-grey, 80–100 blue. For example,
     * 45 selects color_green.
     */
    private void updateBackground() {
        if (displayedScore >= 0 && displayedScore < 20) {
            // 保持初始颜色
        } else if (displayedScore >= 20 && displayedScore < 40) {
            colorRes = R.drawable.color_yellow;
        } else if (displayedScore >= 40 && displayedScore < 60) {
            colorRes = R.drawable.color_green;
        } else if (displayedScore >= 60 && displayedScore < 80) {
            colorRes = R.drawable.color_blue_gray;
        } else if (displayedScore >= 80 && displayedScore <= 100) {
            colorRes = R.drawable.color_blue;
        }

        largeLayout.setBackgroundResource(colorRes);
    }

    /**
     * Formats today as yyyy-MM-dd. onClick sends this under the yearMonth extra, so the value
     * includes the day.
     */
    private String getCurrentDate() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 判断返回字符串
     */
    public String returnCreadit(int store) {
        String stringCreadit = "良好";
        if (store >= 0 && store < 20) {
            stringCreadit = "较差";
        } else if (store >= 20 && store < 40) {
            stringCreadit = "一般";
        } else if (store >= 40 && store < 60) {
            stringCreadit = "良好";
        } else if (store >= 60 && store < 80) {
            stringCreadit = "优秀";
        } else if (store >= 80 && store <= 100) {
            stringCreadit = "极好";
        }

        return stringCreadit;
    }


    @Override
    public void onClick(View v) {
        // One Intent is shared by both cases. Unknown ids start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.credit_interpretation://信用积分详细解读
                intent.setClass(this, CreaditScoreInterpretationActivity.class);
                intent.putExtra("store", lastScore);
                intent.putExtra("yearMonth", getCurrentDate());
                // The raw cast requires scoreList to be a real ArrayList whose elements are
                // Parcelable at runtime.
                intent.putParcelableArrayListExtra("listStore", (ArrayList) scoreList);
                startActivity(intent);
                break;
            // This id is not bound in this file. The TitleView setup calls in getData receive this
            // activity as the listener, which is how clicks with this id arrive here.
            case R.id.image_right:
                intent.setClass(this, CreaditNewsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 构建模型对象
     */
    private SesameModel buildSesameModel() {
        SesameModel model = new SesameModel();
        //芝麻分
        model.setUserTotal(Math.round(Float.parseFloat(lastScore)));
        //芝麻分评估报告
        model.setAssess("信用良好");
        //最小值
        model.setTotalMin(350);
        //最大值
        model.setTotalMax(950);
        //最小值下方的文字描述
        model.setFirstText("BETA");
        //芝麻分上方的文字描述
        model.setTopText("因为信用 所以简单");

        //构建芝麻分的评分项
        sesameItems = new ArrayList<SesameItemModel>();
        //设置对应的评分
        SesameItemModel ItemModel350 = new SesameItemModel();
        ItemModel350.setArea("较差");
        ItemModel350.setMin(0);
        ItemModel350.setMax(30);
        sesameItems.add(ItemModel350);

        SesameItemModel ItemModel550 = new SesameItemModel();
        ItemModel550.setArea("一般");
        ItemModel550.setMin(30);
        ItemModel550.setMax(50);
        sesameItems.add(ItemModel550);

        SesameItemModel ItemModel600 = new SesameItemModel();
        ItemModel600.setArea("良好");
        ItemModel600.setMin(50);
        ItemModel600.setMax(70);
        sesameItems.add(ItemModel600);

        SesameItemModel ItemModel650 = new SesameItemModel();
        ItemModel650.setArea("优秀");
        ItemModel650.setMin(70);
        ItemModel650.setMax(90);
        sesameItems.add(ItemModel650);

        SesameItemModel ItemModel700 = new SesameItemModel();
        ItemModel700.setArea("极好");
        ItemModel700.setMin(90);
        ItemModel700.setMax(100);
        sesameItems.add(ItemModel700);


        model.setSesameItemModels(sesameItems);
        return model;
    }


}
