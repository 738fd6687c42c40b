/*
 * Shows one credit-score update. initData copies five string extras, set by the message list, into
 * fields, and initView writes them into the time and content text views. initView therefore relies
 * on initData having run first; otherwise the empty-string defaults are shown.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.ui.view.TitleView;

/**
 * 功能：征信新闻详情
 */

public class CreaditNewsDetailActivity extends BaseActivity {
    //--- 标题栏
    private TitleView titleView;
    //--- 详情标题、时间、内容
    private TextView titleText, timeText, contentText;
    /**
     * Current score and its time. A missing extra is read as null, which string concatenation
     * prints as the word null.
     */
    private String time = "",msgAmount="";
    private  String pmsgId ="";
    private String previousDate = "";
    private String previousMsgAmount = "";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_news_detail);
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.news_detail_title);
        titleText = (TextView) findViewById(R.id.title_detail);
        timeText = (TextView) findViewById(R.id.time);
        contentText = (TextView) findViewById(R.id.content);
        titleView.setHead(this, getResources().getString(R.string.home_credit_score_update));
        timeText.setText(time);
        // TextUtils.isEmpty treats null and empty alike. With no previous message id, only the
        // current score and time are shown; otherwise the previous score and its date are
        // appended.
        if(TextUtils.isEmpty(pmsgId)){
            contentText.setText("你现在的信用评分为"+msgAmount+"分,评估时间"+time+",【持续发薪是评分的关键】");
        }else{
            contentText.setText("你现在的信用评分为"+msgAmount+"分,评估时间"+time
                    +",上次芝麻评分为"+previousMsgAmount+",评估时间"+previousDate
                    +"【持续发薪是评分的关键】");
        }

    }

    @Override
    public void initData() {
        time = getIntent().getStringExtra("time");
        msgAmount = getIntent().getStringExtra("msgamount");
        pmsgId = getIntent().getStringExtra("pmsgid");
        previousDate = getIntent().getStringExtra("pdate");
        previousMsgAmount = getIntent().getStringExtra("pmsgamount");
    }

    @Override
    public void processingLogic() {

    }
}
