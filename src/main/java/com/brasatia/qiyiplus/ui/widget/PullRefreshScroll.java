/*
 * A LinearLayout that puts a refresh header above its content, hidden by a negative top margin.
 * The content is expected as child 1, a ListView or a ScrollView. A downward drag is intercepted
 * when that child is at its top, and the header then moves by 0.3 of the finger delta. On release,
 * a positive margin starts a refresh: a Scroller brings the margin to 0, the time is saved, and
 * OnRefreshListener is called. Otherwise the header slides back. Touches are ignored until
 * finishRefresh resets the status.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.brasatia.qiyiplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新view
 *
 */
public class PullRefreshScroll extends LinearLayout {

    private int lastTouchY;// 滑动最后一个点的y坐标
    private SharedPreferences prefs;// 用来存取上次刷新时间
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");// 时间格式
    private String pullText;// 下拉松开文字
    private String releaseText;// 释放刷新文字
    private String lastRefreshTime;// 上次刷新时间文字
    /**
     * NORMAL and DRAGGING allow touches; REFRESHING makes onTouchEvent ignore them.
     */
    private Status status = Status.NORMAL;
    private View headerView;
    private ImageView indicatorView;// 箭头图片
    private ProgressBar progressBar;
    private TextView hintText;// 刷新文字
    private TextView timeText;// 刷新时间文字
    private OnRefreshListener refreshListener;
    /**
     * Given in dp here and converted to pixels once in initViews. At density 2, -50 × 2 + 0.5 =
     * -99.5 truncates to -99.
     */
    private int hiddenTopMargin = -50;
    enum Status {
        NORMAL, DRAGGING, REFRESHING
    }
    private Context context;

    public PullRefreshScroll(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PullRefreshScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        hiddenTopMargin = getPixelByDip(context, hiddenTopMargin);
        scroller = new Scroller(context);
        headerView = LayoutInflater.from(context).inflate(
                R.layout.home_refresh_top_item, null);
        indicatorView = (ImageView) headerView.findViewById(R.id.indicator);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress);
        hintText = (TextView) headerView.findViewById(R.id.refresh_hint);
        timeText = (TextView) headerView.findViewById(R.id.refresh_time);

        // 添加header view
        android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, -hiddenTopMargin);
        lp.topMargin = hiddenTopMargin;
        lp.gravity = Gravity.CENTER;
        addView(headerView, lp);
        pullText = "下拉可准备执行刷新";
        releaseText = "释放后执行刷新";
    }

    @Override
    public void computeScroll() {
        // Each frame, the margin is set from the Scroller's current Y, never below
        // hiddenTopMargin. postInvalidate brings another computeScroll until the Scroller is done.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                    .getLayoutParams();
            int newTopMargin = Math.max(currY, hiddenTopMargin);
            lp.topMargin = newTopMargin;
            headerView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    private Scroller scroller;

    /*
     * listview处理触摸事件， 判断是否往下拉
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Raw screen Y is used, so moving the header does not shift the measured coordinates.
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;// 按下时,记率最后一个y坐标
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastTouchY;// 滑动中的y坐标-最后一个y坐标
                lastTouchY = y;
                // A downward move of more than 5 px while the child is at its top is intercepted;
                // the rest of the gesture then goes to onTouchEvent.
                if (deltaY > 5.0f && isChildAtTop()) {// 如果ListView的第一项可见，即表示ListView在顶端。
                    Log.i("PULLREFRESH", "canScroll");
                    return true;// 消费，表示子组件不处理条目，只能处理第一项(顶部的headerView)
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDragged = false;
        // While refreshing, false is returned and the header does not move.
        if (!(status == Status.REFRESHING)) {
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaY = y - lastTouchY;// 拉动距离，正值为下拉，负责为上拉
                    moveHeader(deltaY);
                    lastTouchY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    handleRelease();// 处理释放手势
                    break;
            }
            // Returning true for ACTION_DOWN is what keeps later events of the gesture coming
            // here.
            isDragged = true;
        }
        return isDragged;
    }

    /*
     * 手势释放，处理刷新逻辑；
     */
    private void handleRelease() {
        // 如果headerView的topMargin大于0则进行刷新
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        // A positive top margin means the whole header was pulled into view, which is the refresh
        // threshold.
        if (lp.topMargin > 0) {
            status = Status.REFRESHING;
            Log.i("PULLREFRESH", "fling ----->REFRESHING");
            startRefresh();
        } else {// 拉动还不足于出现headerView,不刷新。
            Log.i("PULLREFRESH", "fling ----->NORMAL");
            status = Status.NORMAL;
            returnToInitState();
        }

    }

    /*
     * 手势释放还原初始状态
     */
    private void returnToInitState() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        int top = lp.topMargin;
        Log.i("PULLREFRESH", "returnInitState top = " + top);
        // computeScroll keeps the result from going below hiddenTopMargin.
        scroller.startScroll(0, top, 0, hiddenTopMargin);
        invalidate();
    }

    /*
     * 开启下拉刷新初始，调用回调函数
     */
    private void startRefresh() {
        Log.i("PULLREFRESH", " ---> refresh()");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        int top = lp.topMargin;
        indicatorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        // dy is -top, so the scroll ends at margin 0. For example, a top of 40 moves by -40,
        // leaving the header fully shown during the refresh.
        scroller.startScroll(0, top, 0, 0 - top);// header view 滚动到topMargin为0的位置
        invalidate();
        // Reads prefs, which moveHeader loads.
        saveRefreshTime();// 保存刷新时间
        if (null != refreshListener) {
            refreshListener.onRefresh(PullRefreshScroll.this);
        }
    }

    /**
     * 下拉移动
     *
     */
    private void moveHeader(int deltaY) {
        status = Status.DRAGGING;// 处于拖动态
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        // The compound assignment truncates to int: a margin of -99 moved by 3 px gives -98.1,
        // which becomes -98. At a positive margin, 5 + 0.9 becomes 5, so slow moves there can
        // stall.
        lp.topMargin += deltaY * 0.3f;
        headerView.setLayoutParams(lp);
        headerView.invalidate();
        invalidate();

        prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        lastRefreshTime = prefs.getString("time", "");
        if (null != lastRefreshTime) {
            setRefreshTime(lastRefreshTime);
        }

        // 根据偏移量显示提示文字
        timeText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        indicatorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // A margin above 0 shows the release text and the up arrow.
        if (lp.topMargin > 0) {// 若header view全部拉出,则为释放态
            hintText.setText(releaseText);
            indicatorView.setImageResource(R.drawable.refresh_arrow_up);
        } else {// 否则为下拉态
            hintText.setText(pullText);
            indicatorView.setImageResource(R.drawable.refresh_arrow_down);
        }
    }

    /**
     * 设置刷新时间
     *
     *
     */
    public void setRefreshTime(String lastRefreshTime) {
        timeText.setText("上次更新:" + lastRefreshTime);
    }

    /**
     * 设置刷新监听器
     *
     *
     */
    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    //前当期更新时间
    private void setRefreshText(String refreshText) {
        Log.i("PULLREFRESH", "------>setRefreshText");
        timeText.setText(refreshText);
    }

    /**
     * 保存刷新时间
     */
    private void saveRefreshTime() {
        String refreshText = dateFormat.format(new Date());
        // commit writes the preference synchronously before the text updates.
        prefs.edit().putString("time", refreshText).commit();
        refreshText = "当前更新:" + refreshText;
        setRefreshText(refreshText);
    }

    /**
     * 完成刷新事件，下拉控件回还原；
     */
    public void finishRefresh() {
        Log.i("PULLREFRESH", "------->finishRefresh()");
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        int topMargin = lp.topMargin;
        indicatorView.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // headerView 恢复到初始的隐藏位置
        scroller.startScroll(0, topMargin, 0, hiddenTopMargin);
        invalidate();
        status = Status.NORMAL;
    }

    // 判断内部列表是否滚动到初始位置
    private boolean isChildAtTop() {
        boolean canScroll = false;
        // Index 0 is the header, so the content must be child 1.
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                View firstChild = ((ListView) childView).getChildAt(0);
                int top = firstChild == null ? ((ListView) childView).getListPaddingTop()
                        : firstChild.getTop();
                int pad = ((ListView) childView).getListPaddingTop();
                int firstVisiblePosition = ((ListView) childView)
                        .getFirstVisiblePosition();
                // At top means the first child lies within 3 px of the list's top padding and is
                // position 0. An empty list uses the padding itself and so counts as at top.
                canScroll = Math.abs(top - pad) < 3 && firstVisiblePosition == 0;
            } else if (childView instanceof ScrollView) {
                // Child types other than ListView and ScrollView never allow a pull.
                canScroll = ((ScrollView) childView).getScrollY() == 0;
            }
        }
        return canScroll;
    }

    // 刷新监听器
    public interface OnRefreshListener {
        void onRefresh(PullRefreshScroll view);
    }


    public static int getPixelByDip(Context context, int dip) {
        // dip值转换为像素值
        float density = context.getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 rounds positive results, so 50 dip at density 1.5 gives 75.5, which becomes
        // 75. Negative results truncate toward zero.
        return (int) (dip * density + 0.5F);
    }
}
