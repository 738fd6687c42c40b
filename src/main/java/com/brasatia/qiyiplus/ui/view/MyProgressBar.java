/*
 * ProgressBar subclass that records each progress value and prepares a white 18 px text paint,
 * while drawing is left to ProgressBar.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    // 百分比值
    private String text;
    // 文字画笔
    private Paint textPaint;
    // 当前进度值
    private int progressValue;

    public MyProgressBar(Context context) {
        super(context);
        // 初始化画笔
        initPaint();

    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化画笔
        initPaint();
    }



    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Kept alongside the superclass's value, after super.setProgress has stored it.
        this.progressValue=progress;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    // 初始化画笔
    private void initPaint() {
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18);
    }

    // 设置百分进度值
    private void setTextProgress(int progress){
        int percent=(int)((progress*1.0f/getMax())*100);
        text=String.valueOf(percent)+"%";
    }
}
