/*
 * Displays an explanation of the credit score: a gauge with the current score and a chart of past
 * scores by month, all taken from the launching intent. initView turns the listStore entries into
 * two parallel lists, month labels and rounded scores, that share the same index. It then passes
 * them, with the year-month text and the raw list, to the chart view.
 */
package com.brasatia.qiyiplus.ui.activity.home;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.Scorelist;
import com.brasatia.qiyiplus.ui.view.IntegralView;
import com.brasatia.qiyiplus.ui.view.SesameCreditView;
import com.brasatia.qiyiplus.ui.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：芝麻分解读界面
 */

public class CreaditScoreInterpretationActivity extends BaseActivity {
    //--- 标题栏
    private TitleView titleView;
    private SesameCreditView sesameCreditView;
    private IntegralView integralView;
    private List<Scorelist> scoreList;
    /**
     * Month labels and whole-number scores, one of each per Scorelist entry at matching indexes.
     */
    private List<String> months;
    private List<Integer> scores;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Score text shown on the gauge; initView replaces it with the store extra.
     */
    private String store = "0";
    private String yearMonth = "";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Android 4.4以上设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.home_activity_creadit_score_interpretation);
    }

    @Override
    public void initView() {
        months = new ArrayList<>();
        scores = new ArrayList<>();
        store = getIntent().getStringExtra("store");
        yearMonth = getIntent().getStringExtra("yearMonth");
        // The listStore extra is required: a null list fails at the size() call below.
        scoreList = getIntent().getParcelableArrayListExtra("listStore");
        for (int i = 0; i < scoreList.size(); i++) {
            // Takes the second dash-separated part as the month label, so a date shaped yyyy-MM-dd
            // gives MM. A date with no dash throws.
            String[] date = scoreList.get(i).getDate().split("-");
            months.add(date[1]);
            // Scores arrive as text and are rounded to the nearest whole number: 687.5 becomes 688
            // and 687.4 becomes 687. A non-numeric score throws NumberFormatException.
            scores.add(Math.round(Float.parseFloat(scoreList.get(i).getScore())));
        }
        titleView = (TitleView) findViewById(R.id.title_interpretation);
        sesameCreditView = (SesameCreditView) findViewById(R.id.sesame);
        integralView = (IntegralView) findViewById(R.id.integralView);
        // The title uses white text and a white back-arrow drawable.
        titleView.setHeadWithLeftBack(this, "信用分解读", this.getResources().getColor(R.color.white), R.drawable.return_white_left);
        sesameCreditView.setmDefaultText(store);
        integralView.addData(scores, months,yearMonth,scoreList);
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }
}
